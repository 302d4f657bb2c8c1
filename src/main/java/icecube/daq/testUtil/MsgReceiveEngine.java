/*
 * Receives length-prefixed messages from a selectable channel, driven by a state machine context
 * whose transition methods are found by reflection and called by name. A selector event reaches
 * processSelect, which reads into headerBuffer or dataBuffer according to the current state name.
 * Completed reads raise signals through transition, which makes the context call this class's
 * enter/exit hooks. Those hooks check sequence numbers and contents, count statistics and start
 * timers. processTimer must be polled to end the Process and Disposing states; the traffic
 * application is told when a run stops or fails.
 */
package icecube.daq.testUtil;

import icecube.daq.common.DAQdataChannelMBean;
import icecube.daq.common.LocalStateInfo;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MsgReceiveEngine
{
  /**
   * Maps each transition name to its reflected method on the context; transition looks up signal
   * names here.
   */
  private HashMap _transition_map = new HashMap();
  /**
   * Signals waiting to run; calls made while a transition is in progress only add to this queue.
   */
  private LinkedList _transition_queue = new LinkedList();
  public int illegalTransitions = 0;
  public int engineErrors       = 0;

  private BufferUtil bufferUtil = new BufferUtil();

  private static int INT_SIZE = 4;

  private static final int DEFAULT_DATA_BUFFER_BLEN = 4096;
  /**
   * Instance initializers run in source order, so bufferUtil must stay declared above this field
   * and above bufferSize.
   */
  private final int DEFAULT_DATA_BUFFER_SIZE =
    bufferUtil.requiredRawBufferBlen(DEFAULT_DATA_BUFFER_BLEN);
  private static final int DEFAULT_PROCESS_TIME_MSEC = 100;
  private static final int DEFAULT_DISPOSE_TIME_MSEC = 400;

  // state machine engine
  private MsgReceiveEngineContext sm;
  // state machine state
  private LocalStateInfo          stateInfo;
  // state machine data
  private DAQdataChannelMBean     dataChannel    = null;
  private ReadableByteChannel     channel        = null;
  private ByteBuffer              dataBuffer;
  private ByteBuffer              headerBuffer;
  private int                     processTimeMsec = DEFAULT_PROCESS_TIME_MSEC;
  private int                     disposeTimeMsec = DEFAULT_DISPOSE_TIME_MSEC;
  private int                     bufferSize     = DEFAULT_DATA_BUFFER_SIZE;
  /**
   * Cleared on entering Idle, so each run takes its expected sequence number from the first
   * message it checks.
   */
  private boolean                 seqNumberValid;
  public int                      seqNumber;
  private TrafficCompletionNotification trafficApplication = null;
  // flag set to tell engine the last message has been received
  private boolean                 receivedLastMsg;

  // start time for process checking
  private long                    startTimeMsec;

  // statistics data
  protected long                  bytesReceived;
  protected long                  recordsReceived;

  // selection data
  Selector                        selector;
  SelectionKey                    selectionKey;

  private Log log = LogFactory.getLog(MsgReceiveEngine.class);

  private long byteCnt  = 0;
  private long recCnt   = 0;
  private long lastRecCnt  = 0;

  private long debugTarget;
  private long debugTimer;
  private static final int DEBUG_MSEC_INTERVAL = 10000;

  /**
   * Ends in the Idle state when the data channel supplies a channel usable as a
   * ReadableByteChannel, and in the error state otherwise.
   */
  public MsgReceiveEngine(DAQdataChannelMBean dc, Selector sel,
                          TrafficCompletionNotification trafficApp)
  {
    selectionKey = null;

    /*
     * get list of available transitions, this is simply a list of methods
     *  which are neither getState or getOwner
     */
    try
    {
      /*
       * Construct the transition map by getting a list of methods associated
       * with the state machine context class and saving the transitions in
       * a hash map. This will be used later when transitions occur.
       */
      Class context = MsgReceiveEngineContext.class;
      Method[] transitions = context.getDeclaredMethods();
      for (int i=0; i < transitions.length; i++) {
        String name = transitions[i].getName();
        // Keeps every other declared method, including any helper the context declares, so any
        // name not excluded here can be raised as a signal.
        if (name.compareTo("getState") != 0 &&
            name.compareTo("getOwner") != 0)
          _transition_map.put(name, transitions[i]);
      }
    }
    catch (Exception x)
    {
    }

    // initialize variables
    dataChannel    = dc;
    selector       = sel;
    stateInfo      = new LocalStateInfo();

    trafficApplication = trafficApp;

    seqNumber      = 0;

    headerBuffer   = ByteBuffer.allocate(INT_SIZE);
    dataBuffer     = ByteBuffer.allocate(bufferSize);

    sm             = new MsgReceiveEngineContext(this);

    debugTimer     = System.currentTimeMillis();
    debugTarget    = System.currentTimeMillis() + DEBUG_MSEC_INTERVAL;

    // configure the channel
    if (dc.getSelectableChannel() != null)
    {
      try
      {
        // A channel that is not a ReadableByteChannel makes this cast throw, which routes the
        // engine to the error state.
        channel = (ReadableByteChannel) dataChannel.getSelectableChannel();
      }
      catch (Exception e)
      {
        transition("ErrorSig");
        return;
      }

      transition("IdleSig");
    }
    else
    {
      transition("ErrorSig");
    }
  }

  synchronized void transition(String trans_name)
  {
    _transition_queue.add(trans_name);

    // An empty transition name means no transition is running; otherwise the outer call, further
    // up the same thread's stack, drains this signal after its current one finishes.
    if (sm.getTransition().compareTo("") == 0)
    {
      Object[] args = new Object[0];

      // Runs queued signals in order. For example, enterRecvDone raising RestartSig during DoneSig
      // is run only after DoneSig completes.
      while (!_transition_queue.isEmpty())
      {
        String name       = (String) _transition_queue.remove(0);
        Method transition = (Method) _transition_map.get(name);

        try
        {
          // An unknown signal name gives a null method here, so the call fails and is only logged;
          // the loop goes on with the next queued signal.
          transition.invoke(sm,args);
        }
        catch (Exception x)
        {
          log.warn("Exception during state machine transition : "+
                    name+
                    "previous state: "+
                    stateInfo.getLastState()+
                    " present state: "+
                    stateInfo.getCurrentState());
          x.printStackTrace();
        }
      }
    }
  }

  // Helper functions
  protected void illegalTransition()
  {
    ++illegalTransitions;
  }

  /**
   * These hooks record the state into stateInfo; presentState and the state-name checks in
   * processTimer and processSelect read it back.
   */
  protected void setComponentState(String stateMachine,
                                   String owner,
                                   String trans)
  {
    stateInfo.setCurrentState(stateMachine,owner,trans);
  }

  protected void pushComponentState(String stateMachine,
                                    String owner,
                                    String trans)
  {
    stateInfo.pushStackState(stateMachine,owner,trans);
  }

  protected void popComponentState(String trans)
  {
    stateInfo.popStackState(trans);
  }

  protected void enterIdle()
  {
    receivedLastMsg = false;
    // The sequence check and the last-message flag start over for each run.
    seqNumberValid = false;
    headerBuffer.clear();
  }

  protected void exitIdle()
  {
    // reset counters
    bytesReceived = 0;
    // Only the per-run counters are reset; byteCnt and recCnt keep adding up across runs for the
    // error log.
    recordsReceived = 0;
  }

  protected void enterRecvHeader()
  {
    // Prepares to read exactly the 4-byte length prefix; a header may arrive over several select
    // events.
    headerBuffer.position(0);
    headerBuffer.limit(INT_SIZE);
    try
    {
      // The engine is attached to the key, so the code handling the selector can pass the key back
      // to processSelect.
      selectionKey = ((SelectableChannel) channel).register(selector,
                                                            SelectionKey.OP_READ,
                                                            this);
    }
    catch (Exception e)
    {
      log.warn("Exception when registering channel: "+e);
      transition("ErrorSig");
    }
 }

  protected void exitRecvHeader()
  {
  }

  protected void enterRecvBody()
  {
    headerBuffer.position(0);
    // Rewinding first leaves the body unfinished, so exitRecvBody checks no earlier message when
    // the length is refused.
    dataBuffer.position(0);
    // The length counts the prefix itself. For example, a value of 12 means 8 more bytes follow.
    int length = headerBuffer.getInt(0);
    if (length < INT_SIZE)
    {
      transition("ErrorSig");
      return;
    }
    // The buffer grows to fit a longer message and never shrinks.
    if (dataBuffer.capacity() < length)
    {
      dataBuffer = ByteBuffer.allocate(length);
    }
    // Copies the prefix into the buffer's first 4 bytes; reads then fill the rest up to the limit.
    // For a length of 12, that is positions 4 to 11.
    dataBuffer.putInt(length);
    dataBuffer.limit(length);
  }

  protected void exitRecvBody()
  {
    // Stops read events on the data channel until the next header or dispose registration.
    selectionKey.cancel();

    // A body left unfinished (an error or a stop) is no message: nothing to check or count.
    if (dataBuffer.hasRemaining())
    {
      return;
    }

    if (!seqNumberValid)
    {
      // The first message sets the expected value, so it always passes the check below. For
      // example, if it carries 7, the next message must carry 8.
      seqNumber = bufferUtil.getSequenceNumber(dataBuffer);
      seqNumberValid = true;
    }

    if (seqNumber != bufferUtil.getSequenceNumber(dataBuffer))
    {
      transition("ErrorSig");
      return;
    }
    else
    {
      ++seqNumber;
    }

    if (!bufferUtil.verifyBufferContents(dataBuffer))
    {
      transition("ErrorSig");
      return;
    }
    // The flag is read later by enterRecvDone to choose between stopping and receiving another
    // message.
    if (bufferUtil.isLastMessage(dataBuffer))
    {
      receivedLastMsg = true;
    }

    // update statistics
    byteCnt += dataBuffer.getInt(0);
    // Adds the full message length, prefix included, so a 12-byte message adds 12.
    dataChannel.incBytesProcessed(dataBuffer.getInt(0));
    bytesReceived += dataBuffer.getInt(0);
  }

  protected void enterProcess()
  {
    ++recCnt;
    dataChannel.incRecordsProcessed(1);
    recordsReceived += 1;

    // The time Process is entered; processTimer measures processTimeMsec from here.
    startTimeMsec = System.currentTimeMillis();
  }

  protected void exitProcess()
  {
  }

  protected void enterRecvDone()
  {
    // After the last message the application is told traffic stopped and the engine idles;
    // otherwise RestartSig continues the run.
    if (receivedLastMsg)
    {
      trafficApplication.trafficStopNotification ("");
      transition("IdleSig");
    }
    else
    {
      transition("RestartSig");
    }
  }

  protected void exitRecvDone()
  {
  }

  protected void enterDisposing()
  {
    // set a timer here
    startTimeMsec = System.currentTimeMillis();

    try
    {
      // Registers for reads again so incoming data can be drained and discarded until
      // disposeTimeMsec passes.
      selectionKey = ((SelectableChannel) channel).register(selector,
                                                            SelectionKey.OP_READ,
                                                            this);
    }
    catch (Exception e)
    {
      log.warn("Exception when registering channel for dispose: "+e);
      transition("ErrorSig");
    }
  }

  protected void exitDisposing()
  {
    // Ends the read registration and reports the stop to the traffic application.
    selectionKey.cancel();
    trafficApplication.trafficStopNotification ("");
  }

  protected void enterError()
  {
    // Logs the cumulative counts, which enterIdle does not reset.
    log.fatal("Entering error state: byteCnt: "+byteCnt+ " recCnt: "+recCnt);
    trafficApplication.trafficErrorNotification ("");
  }

  protected void exitError()
  {
  }

  // engine manipulation
  public void setBufferSize(int size)
  {
    // Calls made in any state other than Idle are ignored.
    if (stateInfo.getCurrentState().compareTo("Idle") == 0)
    {
      bufferSize = size;
    }
  }

  public int getBufferSize()
  {
    return bufferSize;
  }

  public void setProcessTime(int msec)
  {
    // Calls made in any state other than Idle are ignored.
    if (stateInfo.getCurrentState().compareTo("Idle") == 0)
    {
      processTimeMsec = msec;
    }
  }

  public int getProcessTime()
  {
    return processTimeMsec;
  }

  public void injectError()
  {
    transition("ErrorSig");
  }

  public void stopEngine()
    throws Exception
  {
    transition("IdleSig");
  }

  public void startEngine()
    throws Exception
  {
    transition("StartHeaderSig");
  }

  protected void startDisposing()
    throws Exception
  {
    transition("DisposeSig");
  }

  // operational methods

  public String presentState()
  {
    return stateInfo.getCurrentState();
  }

  // Timeout processing: emulates message processing time
  public void processTimer()
  {
     // check message processing
    if (stateInfo.getCurrentState().compareTo("Process") == 0)
    {
      // Timing depends on how often this is polled. With the default 100 ms, the first poll at or
      // after 100 ms raises DoneSig.
      if ((System.currentTimeMillis() - startTimeMsec) >= processTimeMsec)
         transition("DoneSig");
    }
    // check dispose
    else if (stateInfo.getCurrentState().compareTo("Disposing") == 0)
    {
        // After 400 ms by default, the engine leaves Disposing through IdleSig, which runs
        // exitDisposing.
        if ((System.currentTimeMillis() - startTimeMsec)  >= disposeTimeMsec)
            transition("IdleSig");
    }
  }

  // handle select() return on data channel
  public void processSelect(SelectionKey selKey)
  {
     // The stored key is the one the read steps below cancel.
     selectionKey = selKey;

     // collect header
     if (stateInfo.getCurrentState().compareTo("RecvHeader") == 0)
     {
        try
        {
          // End of stream: the sender has closed, so no header will come.
          if (channel.read(headerBuffer) < 0)
          {
            transition("ErrorSig");
          }
        }
        catch (Exception e)
        {
          log.fatal("Exception during receive in RecvHeader: buffer pos: " +
                    headerBuffer.position() + ", buffer limit: " +
                    headerBuffer.limit() + ", exception: " + e);
          transition("ErrorSig");
        }

        // Only when all 4 prefix bytes are in does the body phase start; a partial header waits
        // for the next event.
        if (!headerBuffer.hasRemaining())
        {
          transition("StartBodySig");
        }
     }
     // collect body
     else if (stateInfo.getCurrentState().compareTo("RecvBody") == 0)
     {
        try
        {
          // A negative count means the sender closed the stream, so the body can never complete.
          if (channel.read(dataBuffer) < 0)
          {
            transition("ErrorSig");
          }
        }
        catch (Exception e)
        {
          log.fatal("Exception during receive in RecvBody: buffer pos: " +
                    dataBuffer.position() + ", buffer limit: " +
                    dataBuffer.limit() + ", exception: " + e);
          transition("ErrorSig");
        }

        if (dataBuffer.hasRemaining() == false)
        {
          // Read events are stopped as soon as the body is complete, before processing begins.
          selectionKey.cancel();
          transition("StartProcessSig");
        }
     }
     // purge received data
     else if (stateInfo.getCurrentState().compareTo("Disposing") == 0)
     {
        try
        {
          // Reopens the whole buffer and overwrites it on each event, so disposed bytes are never
          // counted or checked.
          dataBuffer.position(0);
          dataBuffer.limit(dataBuffer.capacity());
          channel.read(dataBuffer);
        }
        catch (Exception e)
        {
          log.warn("Exception when disposing: "+e);
          transition("ErrorSig");
        }
     }
     else
     {
        // An event that arrives in a state that does not read cancels its registration.
        selectionKey.cancel();
     }
   }
}
