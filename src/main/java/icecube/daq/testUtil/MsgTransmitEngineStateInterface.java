package icecube.daq.testUtil;

/**
 * Declaration of the state names in a finite state machine.
 */
public interface MsgTransmitEngineStateInterface
{
    /** Idle state name. */
    static final   String    STATE_IDLE      = "Idle";

    /** Transmitting message state name. */
    static final   String    STATE_TRANSMSG  = "TransMsg";

    /** Process message state name. */
    static final   String    STATE_PROCESS   = "Process";

    /** Done transmitting state name. */
    static final   String    STATE_TRANSDONE = "TransDone";

    /** Error state name. */
    static final   String    STATE_ERROR     = "Error";
}
