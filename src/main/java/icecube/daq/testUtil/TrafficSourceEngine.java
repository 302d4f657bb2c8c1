/*
 * Drives a set of transmit engines the way TrafficSinkEngine drives receive engines: reflected
 * signal names, one queued signal per select pass, then timers, then ready keys. Stopping works
 * differently. StopSig has every engine send a last message, each engine reports its stop, and
 * once all have, DoneSig is raised. Error stops every engine, and there is no disposing path.
 */
package icecube.daq.testUtil;

import icecube.daq.common.DAQdataChannelMBean;
import icecube.daq.common.LocalStateInfo;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Traffic application for a set of MsgTransmitEngines, one per channel, all served by one select
 * loop on a thread of its own. The signals of the public calls run on that thread too, so the
 * message engines are only ever reached from it.
 */
public class TrafficSourceEngine implements TrafficCompletionNotification
{
	/**
	 * Filled from the context's declared methods, skipping getState and getOwner; a name not in it
	 * fails at invoke and is only logged.
	 */
	private HashMap _transition_map = new HashMap();
	private LinkedList _transition_queue = new LinkedList();
	/**
	 * Public so that EngineAssert can read it by reflection; it goes up once for each rejected
	 * signal.
	 */
	public int illegalTransitions = 0;

	private static final int SELECT_TIMEOUT_MSEC = 10;

	private TrafficSourceEngineContext sm;
	private LocalStateInfo stateInfo = new LocalStateInfo();
	private MsgTransmitEngine[] engines;
	private Selector selector;
	/**
	 * Signals of the public calls, waiting for the select thread.
	 */
	private LinkedList pendingSignals = new LinkedList();
	/**
	 * Zeroed on entering Stopping, not on leaving Idle, and raised by every stop notification.
	 */
	private int stoppedEngines = 0;
	/**
	 * Set on the select thread by enterDestroyed and read at the top of each pass.
	 */
	private volatile boolean destroyed = false;
	Thread selectThread;
	private Log log = LogFactory.getLog(TrafficSourceEngine.class);

	/**
	 * Creates one MsgTransmitEngine per channel and starts the select thread.
	 */
	public TrafficSourceEngine(DAQdataChannelMBean[] channels) throws IOException
	{
		// build valid transition map
		Method[] transitions = TrafficSourceEngineContext.class.getDeclaredMethods();
		for (int i = 0; i < transitions.length; i++) {
			String name = transitions[i].getName();
			if(name.compareTo("getState") != 0 &&
				name.compareTo("getOwner") != 0) {
				_transition_map.put(name, transitions[i]);
			}
		}
		selector = Selector.open();
		engines = new MsgTransmitEngine[channels.length];
		for (int i = 0; i < channels.length; i++) {
			engines[i] = new MsgTransmitEngine(channels[i], selector, this);
		}
		this.sm = new TrafficSourceEngineContext(this);
		// Runs before the select thread starts, so the first transition has no competitor.
		transition(TrafficSourceEngineSigInterface.SIG_IDLESIG);
		selectThread = new Thread(this::selectLoop, "TrafficSourceEngine");
		selectThread.start();
	}

	/**
	 * Same as MsgTransmitEngine.transition(): signals raised from inside an action are queued and
	 * run once the transition in progress has finished.
	 */
	synchronized void transition(String trans_name)
	{
		_transition_queue.add(trans_name);
		// Inside an action this test fails and the signal waits; the outer call's loop then runs
		// it once the action's transition has returned.
		if(sm.getTransition().compareTo("") == 0)
		{
			Object[] args = {};
			while(_transition_queue.isEmpty() == false) {
				trans_name = (String) _transition_queue.remove(0);
				try {
					((Method) _transition_map.get(trans_name)).invoke(sm, args);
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
	 * Hands a signal to the select thread, which runs one per select: a key cancelled by one
	 * signal has then left the selector before the next signal registers its channel again.
	 */
	private void signal(String trans_name)
	{
		synchronized (pendingSignals) {
			pendingSignals.add(trans_name);
		}
		// Cuts short the select in progress so that the signal is handled promptly.
		selector.wakeup();
	}

	/**
	 * Timers run after the select and before the ready keys, so that a select comes between a
	 * key cancelled while handling ready keys and the timer that registers the channel again.
	 */
	private void selectLoop()
	{
		while (!destroyed) {
			try {
				selector.select(SELECT_TIMEOUT_MSEC);
			}
			catch (IOException e) {
				log.warn("Exception during select: " + e);
			}
			String trans_name = null;
			synchronized (pendingSignals) {
				// One signal per pass: a stop and a destroy queued together run on two consecutive
				// passes.
				if (!pendingSignals.isEmpty()) trans_name = (String) pendingSignals.removeFirst();
			}
			if (trans_name != null) transition(trans_name);
			for (int i = 0; i < engines.length; i++) {
				engines[i].processTimer();
			}
			Iterator keys = selector.selectedKeys().iterator();
			while (keys.hasNext()) {
				SelectionKey key = (SelectionKey) keys.next();
				keys.remove();
				// The cast holds because only MsgTransmitEngines were given this selector; keys
				// cancelled earlier in this pass are skipped.
				if (key.isValid()) ((MsgTransmitEngine) key.attachment()).processSelect(key);
			}
		}
		try {
			selector.close();
		}
		catch (IOException e) {
			log.warn("Exception when closing selector: " + e);
		}
	}

	/**
	 * For recording illegal transitions.
	 */
	protected void illegalTransition()
	{
		this.illegalTransitions++;
	}

	/**
	 * For logging component state.
	 */
	protected void setComponentState(String stateMachine, String state, String transition)
	{
		stateInfo.setCurrentState(stateMachine, state, transition);
	}

	/**
	 * Brings every MsgTransmitEngine back to Idle.
	 */
	private void stopEngines()
	{
		for (int i = 0; i < engines.length; i++) {
			// Every engine is stopped, those in Error too, unlike in the sink. An exception leaves
			// this method and reaches transition(), which logs it, and the engines after the
			// failing one stay as they were.
			engines[i].stopEngine();
		}
	}

	/* SM Action methods */

	protected void enterIdle()
	{
		stopEngines();
	}

	protected void exitIdle()
	{
	}

	protected void enterRunning()
	{
		for (int i = 0; i < engines.length; i++) {
			engines[i].startEngine();
		}
	}

	protected void exitRunning()
	{
	}

	/**
	 * Each engine sends one more message, flagged last, and then reports its stop.
	 */
	protected void enterStopping()
	{
		// Example: with 2 engines, each sendLastAndStop leads to one notification, and the second
		// one brings the count to 2 and queues DoneSig.
		stoppedEngines = 0;
		for (int i = 0; i < engines.length; i++) {
			engines[i].sendLastAndStop();
		}
	}

	protected void exitStopping()
	{
	}

	protected void enterError()
	{
		stopEngines();
	}

	protected void exitError()
	{
	}

	/**
	 * Ends the select loop, which then closes the selector.
	 */
	protected void enterDestroyed()
	{
		destroyed = true;
	}

	/* TrafficCompletionNotification */

	public void trafficStopNotification(String msg)
	{
		stoppedEngines++;
		// No state check, unlike in the sink: a notification counts whatever state the machine is
		// in.
		if (stoppedEngines == engines.length) transition(TrafficSourceEngineSigInterface.SIG_DONESIG);
	}

	public void trafficErrorNotification(String msg)
	{
		// An error in any engine moves the whole set to Error, whose entry stops every engine.
		transition(TrafficSourceEngineSigInterface.SIG_ERRORSIG);
	}

	/* Interface methods */

	public void startEngine()
	{
		signal(TrafficSourceEngineSigInterface.SIG_STARTSIG);
	}

	/**
	 * Ends the stream on every channel with a message flagged last, then returns to Idle.
	 */
	public void stopEngine()
	{
		signal(TrafficSourceEngineSigInterface.SIG_STOPSIG);
	}

	public void initializeEngine()
	{
		signal(TrafficSourceEngineSigInterface.SIG_INITIALIZESIG);
	}

	public void destroyEngine()
	{
		signal(TrafficSourceEngineSigInterface.SIG_DESTROYSIG);
	}

	/**
	 * Return string corresponding to present state from state engine.
	 */
	public String presentState()
	{
		// Can be read from any thread, since LocalStateInfo locks every access.
		return stateInfo.getCurrentState();
	}
}
