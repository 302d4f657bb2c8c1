package icecube.daq.testUtil;

import icecube.daq.common.DAQdataChannelMBean;
import icecube.daq.common.LocalStateInfo;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transmission engine for messages (DAQBuffers). Acts as a message event source
 * for verification / testing applications.
 * 
 * 
 * 
 */

/**
 * enterIdle()
 * exitIdle()
 * enterTransMsg()
 * exitTransMsg()
 * enterProcess()
 * exitProcess()
 * enterTransDone()
 * exitTransDone()
 * enterError()
 * exitError()
 * setBufferSize(int size)
 * setBufferType(int type)
 * setProcessTime(int msec)
 * stopEngine()
 * startEngine()
 * setComponentState(String, String, String)
 * illegalTransition()
 */
public class MsgTransmitEngine
{

	/**
	 * Maps signal name to context Method and is filled once in the constructor. If reflection
	 * fails it stays empty, and every transition then logs an exception.
	 */
	private HashMap _transition_map = new HashMap();
	/**
	 * Holds signals raised from inside an action until the transition in progress has finished.
	 */
	private LinkedList _transition_queue = new LinkedList();
	public int illegalTransitions = 0;
    public int engineErrors = 0;


	/* static members */
	private static final int DEFAULT_BUFFER_BLEN = 4096;
    private static final int DEFAULT_HEADER_BLEN = 32;
	/**
	 * 4096 - 32 = 4064 bytes of body.
	 */
	private static final int DEFAULT_BODY_BLEN = DEFAULT_BUFFER_BLEN - DEFAULT_HEADER_BLEN;
	private static final int DEFAULT_BUFFER_TYPE = 0;
	private static final int DEFAULT_PROCESS_TIME_MSEC = 200;

	private MsgTransmitEngineContext sm;
	private LocalStateInfo stateInfo;
	private BufferUtil bufferUtil = new BufferUtil();
	private DAQdataChannelMBean dataChannel = null;
	private WritableByteChannel channel = null;
	private ByteBuffer buffer;
	private int processTimeMsec = DEFAULT_PROCESS_TIME_MSEC;
	private int bufferSize = DEFAULT_BUFFER_BLEN;
    private int bufferType = 3;
	private int seqNumber;
	private TrafficCompletionNotification trafficApplication = null;
	private boolean lastMsgAndStop;
	private boolean sendLastMsg;
	private long startTimeMsec;
    Selector selector;
    SelectionKey selectionKey = null;
	protected long bytesSent;
	protected long recordsSent;
	private Log log  = LogFactory.getLog(MsgTransmitEngine.class);
	private long  byteCnt = 0; 
	private long  recCnt = 0; 
	private long  lastRecCnt = 0; 

	private long  debugTarget ;
	private long  debugTimer ;
	private static final int DEBUG_MSEC_INTERVAL = 10000;
	/**
	 * Creates a message transmit engine.
	 * 
	 */
	public MsgTransmitEngine( DAQdataChannelMBean dc, Selector sel, TrafficCompletionNotification trafficApp)
	{
        // build valid transition map
        try {
        Class context = MsgTransmitEngineContext.class;
        Method[] transitions = context.getDeclaredMethods();
        String name;
        for (int i = 0; i < transitions.length; i++) {
            name = transitions[i].getName();
            // getState and getOwner are excluded so they can never be fired as signals. Every
            // other declared method becomes one.
            if(name.compareTo("getState") != 0 && 
                name.compareTo("getOwner") != 0) {
                _transition_map.put(name, transitions[i]);
            }
        }
        }
        catch (Exception ex) {}
		dataChannel = dc;
        selector = sel;
        stateInfo = new LocalStateInfo();
        trafficApplication = trafficApp;
		// The context is built after the map and stateInfo because the constructor fires a
		// transition straight away.
		this.sm = new MsgTransmitEngineContext( this );
  	    debugTimer = System.currentTimeMillis();
	    debugTarget = System.currentTimeMillis()+DEBUG_MSEC_INTERVAL;

        // A data channel with no selectable channel sends the engine directly to Error.
        if(dc.getSelectableChannel()!=null) {
		    this.channel = (WritableByteChannel) this.dataChannel.getSelectableChannel();
		    transition(MsgTransmitEngineSigInterface.SIG_IDLESIG);
        }
        else {
            transition(MsgTransmitEngineSigInterface.SIG_ERRORSIG);
        }
	}


    /**
     * Nested calls made from action methods only enqueue and return, and the outermost call drains
     * the queue in FIFO order. An unknown name yields a null Method, and the exception is logged
     * while the remaining queue is still processed.
     */
    synchronized void transition(String trans_name)
    {
        _transition_queue.add(trans_name);
        // only dispatch when no transition is in progress
        if(sm.getTransition().compareTo("") == 0)
        {
        Method transition;
        Object[] args = {};
            while(_transition_queue.isEmpty() == false) {
                trans_name = (String) _transition_queue.remove(0);
                transition = (Method) 
                    _transition_map.get(trans_name);
                try {
                transition.invoke(sm,args);
                }
                catch (Exception x) {
                    log.warn("Exception during state machine transition : " +
                        trans_name + "previous state: " + stateInfo.getLastState() +
                        " present state: " + stateInfo.getCurrentState()
                        );
                    x.printStackTrace();
                }
            }
        }
    }

	/**
	 * For recording illegal transitions.
	 * 
	 */
	protected void illegalTransition()
	{
		this.illegalTransitions++;
	}
	/**
	 * For logging component state.
	 * 
	 */
	protected void setComponentState(String stateMachine, String state, String transition)
	{
		stateInfo.setCurrentState(stateMachine, state, transition);
	}
	/**
	 * For logging component state.
	 * 
	 */
	protected void pushComponentState(String stateMachine, String state, String transition)
	{
		stateInfo.pushStackState(stateMachine, state, transition);
	}

	/**
	 * For logging component state.
	 * 
	 */
	protected void popComponentState(String transition)
	{
		stateInfo.popStackState(transition);
	}

	
	/* SM Action methods */
	
	protected void enterIdle()
	{
	}

	/**
	 * The buffer is rebuilt on every start, so size and type changes made while idle take effect
	 * here.
	 */
	protected void exitIdle()
	{
		// initialize various bookkeeping entities
		lastMsgAndStop = false;
		sendLastMsg = false;
		seqNumber = 0;
		bytesSent = 0;
		recordsSent = 0;

		// create / fill the DAQ buffer which will be used in this engine 
		buffer = ByteBuffer.allocate(bufferUtil.requiredRawBufferBlen(bufferSize));
		try {
		
		bufferUtil.createAndFillBuffer(buffer, 
				bufferUtil.availableBodyBlen(buffer),
				seqNumber,
                bufferType);
		}
		catch (Exception e) {
		    log.warn("Exception when creating buffer: " + e);
        }
	}

	
	protected void enterTransMsg()
	{
        try {
            selectionKey = ((SelectableChannel)channel).register(selector,SelectionKey.OP_WRITE,this);
        }
        catch (Exception e) {
		    log.warn("Exception when registering channel: " + e);
            transition(MsgTransmitEngineSigInterface.SIG_ERRORSIG);
        }
        // rewind buffer
		buffer.position(0);
		// The first int of the buffer holds the message length in bytes, which bounds the write to
		// one message.
		buffer.limit(buffer.getInt(0));

        // set buffer limit and sequence / length number
		// add sequence number here,
		bufferUtil.setSequenceNumber(buffer, seqNumber);
        // Stamping happens before the increment, so the first message carries sequence 0.
        seqNumber++;
		// A stop request is applied to the message being sent now. enterTransDone() acts on
		// lastMsgAndStop once that message completes.
		if(sendLastMsg) 
		{
			bufferUtil.setLastMsgFlag(buffer);
			lastMsgAndStop = true;	
		}
		try{
		    channel.write(buffer);
        }
        catch (Exception e) {
		    log.warn("Exception during initial write in TransMsg: " + 
                "buffer pos: " + buffer.position() +
                ", buffer limit: " + buffer.limit() +
                ", exception: " + e
                    );
            transition(MsgTransmitEngineSigInterface.SIG_ERRORSIG);
		}
	}

	protected void exitTransMsg()
	{
        // This cancels the key registered by enterTransMsg(), which stops further write readiness
        // for this message.
        selectionKey.cancel();
		// Counts the full message length from the header, not the per-call write results.
		byteCnt += buffer.getInt(0);
		dataChannel.incBytesProcessed( buffer.getInt(0) );
		bytesSent += buffer.getInt(0);
	}

	protected void enterProcess()
	{
			recCnt++;
		dataChannel.incRecordsProcessed(1);
		recordsSent +=1;
		// This is the reference time for processTimer().
		startTimeMsec = System.currentTimeMillis();
	}

	protected void exitProcess()
	{
	}

	
	protected void enterTransDone()
	{

		// sendLastAndStop will set the flag, and the next transmission will set 
		// the last msg bit. The component interface will handle the request to 
		// stop.
		if(lastMsgAndStop) 
		{
            trafficApplication.trafficStopNotification("");
			transition(MsgTransmitEngineSigInterface.SIG_IDLESIG);
		}
		else
		{	
			transition(MsgTransmitEngineSigInterface.SIG_RESTARTSIG);
		}
	}

	protected void exitTransDone()
	{
	}

	protected void enterError()
	{
        log.fatal("Entering error state: " + 
                "byteCnt: " + byteCnt + 
                " recCnt: " + recCnt); 
        trafficApplication.trafficErrorNotification("");
	}

	protected void exitError()
	{
	}

	/* Interface methods */
	
	/**
	 * Set buffer size to send.
	 * 
	 */
	public void setBufferSize(int size)
	{
		// Ignored unless the engine is Idle. The value is applied at the next exitIdle().
		if(stateInfo.getCurrentState().compareTo(MsgTransmitEngineStateInterface.STATE_IDLE) == 0) bufferSize = size;
		
	}

	/**
	 * Return buffer size to send.
	 * 
	 */
	public int getBufferSize()
	{
        return bufferSize;
	}

	/**
	 * Set buffer type value.
	 * 
	 */
	public void setBufferType(int type)
	{
		if(stateInfo.getCurrentState().compareTo(MsgTransmitEngineStateInterface.STATE_IDLE) == 0) bufferType = type;
	}

	/**
	 * Get buffer type value.
	 * 
	 */
	public int getBufferType()
	{
		return bufferType;
	}

	/**
	 * Set number of msec. to spend in process state. Simulates time spent processing data.
	 * 
	 */
	public void setProcessTime(int msec)
	{
		if(stateInfo.getCurrentState().compareTo(MsgTransmitEngineStateInterface.STATE_IDLE) == 0) processTimeMsec = msec; 
	}

	/**
	 * Return number of msec. set to spend in process state.
	 * 
	 */
	public int getProcessTime()
	{
		return processTimeMsec; 
	}
	/**
	 * Sets flag so the next message is sent as the last one, which will
	 * initiate a controlled stop.
	 * 
	 */
	public void sendLastAndStop()
	{
		// Read by the next enterTransMsg(), so the stop is not immediate.
		sendLastMsg = true;
	}
	/**
	 * Injects an error, used for testing.
	 * 
	 */
	public void injectError()
	{
			transition(MsgTransmitEngineSigInterface.SIG_ERRORSIG);
	}
	

	/**
	 * Stop the engine.
	 * 
	 */
	public void stopEngine()
	{
		transition(MsgTransmitEngineSigInterface.SIG_IDLESIG);
	}

	/**
	 * Start the engine.
	 * 
	 */
	public void startEngine()
	{
			transition(MsgTransmitEngineSigInterface.SIG_STARTSIG);
	}

	/**
	 * Return string corresponding to present state from state engine.
	 * 
	 */
	public String presentState()
	{
		return this.stateInfo.getCurrentState();
	}
    
	/**
	 * Meant to be polled. With the default of 200 ms, DoneSig fires on the first poll at least 200
	 * ms after entering Process.
	 */
	public void processTimer()
	{
        if(stateInfo.getCurrentState().compareTo(MsgTransmitEngineStateInterface.STATE_PROCESS) == 0 &&
            (System.currentTimeMillis() - startTimeMsec) >= processTimeMsec) {
            transition(MsgTransmitEngineSigInterface.SIG_DONESIG);
        }
    }

	/**
	 * Readiness outside TransMsg is cancelled. Otherwise each call writes what remains, and only a
	 * later call that finds nothing left fires StartProcessSig.
	 */
	public void processSelect(SelectionKey selKey)
	{
        selectionKey = selKey;
        if(stateInfo.getCurrentState().compareTo(MsgTransmitEngineStateInterface.STATE_TRANSMSG) != 0) {
        /* spurious */
            selectionKey.cancel();
        }
        else if (buffer.hasRemaining()) {
            try {
            channel.write(buffer);
        }
        catch (Exception e) {
		    log.fatal("Exception during follow on write in TransMsg: " + 
                "buffer pos: " + buffer.position() +
                ", buffer limit: " + buffer.limit() +
                ", exception: " + e
                    );
            transition(MsgTransmitEngineSigInterface.SIG_ERRORSIG);
        }
        }
        else {
            transition(MsgTransmitEngineSigInterface.SIG_STARTPROCESSSIG);
        }
    }

}
