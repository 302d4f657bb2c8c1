/*
 * Holds the state names of the MsgReceiveEngine state machine as string constants, which
 * VALID_STATE_SETS pairs with the machine name "MsgReceiveEngineSM" for testing.
 */
package icecube.daq.testUtil;

/**
 * States for the MsgReceiveEngine state machine. 
 * 
 */
public interface MsgReceiveEngineStateInterface
{
	// SM states
	public static final String STATE_IDLE = "Idle";
	public static final String STATE_RECVHEADER = "RecvHeader";
	public static final String STATE_RECVBODY = "RecvBody";
	public static final String STATE_PROCESS = "Process";
	public static final String STATE_RECVDONE = "RecvDone";
	public static final String STATE_DISPOSING = "Disposing";
	public static final String STATE_ERROR = "Error";
}
