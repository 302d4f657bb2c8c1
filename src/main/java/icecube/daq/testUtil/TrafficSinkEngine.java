/*
 * Drives a set of receive engines from one state machine and one selector. Signal names are looked
 * up by reflection among the methods of TrafficSinkEngineContext, whose actions call back into the
 * enter and exit methods here. Public calls only queue a signal; the select loop runs one per
 * pass, then every engine's timer, then the ready keys. The engines answer through the two
 * notification methods, which count stops or raise ErrorSig. stoppedEngines is zeroed on leaving
 * Idle and compared with the engine count in Stopping and Disposing.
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
 * Traffic application for a set of MsgReceiveEngines, one per channel, all served by one select
 * loop on a thread of its own. The signals of the public calls run on that thread too, so the
 * message engines are only ever reached from it.
 */
public class TrafficSinkEngine implements TrafficCompletionNotification
{
	/**
	 * Maps a signal name to a context method. An unknown name yields null, and invoking it throws
	 * a NullPointerException that transition() logs.
	 */
	private HashMap _transition_map = new HashMap();
	private LinkedList _transition_queue = new LinkedList();
	/**
	 * Public so that EngineAssert can read it by reflection.
	 */
	public int illegalTransitions = 0;

	/**
	 * Bounds each select, so queued signals and timers are looked at at least every 10 ms even
	 * when no channel is ready.
	 */
	private static final int SELECT_TIMEOUT_MSEC = 10;

	private TrafficSinkEngineContext sm;
	private LocalStateInfo stateInfo = new LocalStateInfo();
	private MsgReceiveEngine[] engines;
	private Selector selector;
	/**
	 * Signals of the public calls, waiting for the select thread.
	 */
	private LinkedList pendingSignals = new LinkedList();
	/**
	 * Engines that have received their last message, or ended disposing, since Idle.
	 */
	private int stoppedEngines = 0;
	/**
	 * Set by enterDestroyed; the loop finishes its current pass and then closes the selector.
	 */
	private volatile boolean destroyed = false;
	Thread selectThread;
	private Log log = LogFactory.getLog(TrafficSinkEngine.class);

	/**
	 * Creates one MsgReceiveEngine per channel and starts the select thread.
	 */
	public TrafficSinkEngine(DAQdataChannelMBean[] channels) throws IOException
	{
		// build valid transition map
		Method[] transitions = TrafficSinkEngineContext.class.getDeclaredMethods();
		for (int i = 0; i < transitions.length; i++) {
			String name = transitions[i].getName();
			if(name.compareTo("getState") != 0 &&
				name.compareTo("getOwner") != 0) {
				_transition_map.put(name, transitions[i]);
			}
		}
		selector = Selector.open();
		engines = new MsgReceiveEngine[channels.length];
		for (int i = 0; i < channels.length; i++) {
			// Every engine gets the same selector, which is why one loop serves every channel.
			engines[i] = new MsgReceiveEngine(channels[i], selector, this);
		}
		this.sm = new TrafficSinkEngineContext(this);
		// Runs on the constructing thread before the select thread exists, so nothing can race the
		// first transition.
		transition(TrafficSinkEngineSigInterface.SIG_IDLESIG);
		selectThread = new Thread(this::selectLoop, "TrafficSinkEngine");
		selectThread.start();
	}

	/**
	 * Same as MsgReceiveEngine.transition(): signals raised from inside an action are queued and
	 * run once the transition in progress has finished.
	 */
	synchronized void transition(String trans_name)
	{
		_transition_queue.add(trans_name);
		// A non-empty transition name means a transition is under way on this thread (the lock is
		// reentrant), so the new signal only waits in the queue. Example: StopSig enters Stopping,
		// enterStopping calls transition(DoneSig), and DoneSig runs after StopSig returns.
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
					// The failed signal is dropped and the loop goes on with the next queued one.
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
		// Uses a lock of its own, so a public caller never waits for a transition running under
		// this object's lock.
		synchronized (pendingSignals) {
			pendingSignals.add(trans_name);
		}
		// Makes a blocked select return at once instead of after up to 10 ms.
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
				if (!pendingSignals.isEmpty()) trans_name = (String) pendingSignals.removeFirst();
			}
			if (trans_name != null) transition(trans_name);
			for (int i = 0; i < engines.length; i++) {
				engines[i].processTimer();
			}
			Iterator keys = selector.selectedKeys().iterator();
			while (keys.hasNext()) {
				SelectionKey key = (SelectionKey) keys.next();
				// Removed by hand: the selector only adds to its selected-key set, and a key left
				// in it would be handled again on the next pass.
				keys.remove();
				// A timer or an earlier key in this pass may have cancelled this key, so invalid
				// keys are skipped.
				if (key.isValid()) ((MsgReceiveEngine) key.attachment()).processSelect(key);
			}
		}
		try {
			// Closing the selector deregisters the keys but leaves the channels open.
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
	 * Stops the engines that are not in Error; with initialize, brings those in Error back to
	 * Idle too, which only InitializeSig does.
	 */
	private void stopEngines(boolean initialize)
	{
		try {
			for (int i = 0; i < engines.length; i++) {
				if (engines[i].presentState().compareTo(MsgReceiveEngineStateInterface.STATE_ERROR) != 0) {
					// An exception from one engine ends the loop, so the engines after it are
					// neither stopped nor initialized.
					engines[i].stopEngine();
				}
				else if (initialize) {
					engines[i].transition(MsgReceiveEngineSigInterface.SIG_INITIALIZESIG);
				}
			}
		}
		catch (Exception e) {
			log.warn("Exception when stopping engines: " + e);
		}
	}

	/* SM Action methods */

	protected void enterIdle()
	{
		stopEngines(true);
	}

	protected void exitIdle()
	{
		// Zeroed on leaving Idle, so both Running and Disposing start counting from none.
		stoppedEngines = 0;
	}

	protected void enterRunning()
	{
		try {
			for (int i = 0; i < engines.length; i++) {
				engines[i].startEngine();
			}
		}
		catch (Exception e) {
			log.warn("Exception when starting engines: " + e);
		}
	}

	protected void exitRunning()
	{
	}

	/**
	 * Each engine reads and throws away what comes on its channel for its dispose time.
	 */
	protected void enterDisposing()
	{
		try {
			for (int i = 0; i < engines.length; i++) {
				engines[i].startDisposing();
			}
		}
		catch (Exception e) {
			log.warn("Exception when starting to dispose: " + e);
		}
	}

	protected void exitDisposing()
	{
	}

	/**
	 * Done at once when every engine has already received its last message.
	 */
	protected void enterStopping()
	{
		// Example: with 2 engines that both reported before StopSig, the count is already 2 and
		// DoneSig is queued. Otherwise trafficStopNotification raises it when the count reaches 2.
		if (stoppedEngines == engines.length) transition(TrafficSinkEngineSigInterface.SIG_DONESIG);
	}

	protected void exitStopping()
	{
	}

	protected void enterError()
	{
		stopEngines(false);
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

	/**
	 * Once every engine has stopped, Stopping ends with DoneSig and Disposing with IdleSig.
	 */
	public void trafficStopNotification(String msg)
	{
		stoppedEngines++;
		// The test is equality, not at-least, so only the notification that completes the count
		// acts; in any other state it does nothing.
		if (stoppedEngines == engines.length) {
			if (presentState().compareTo(TrafficSinkEngineStateInterface.STATE_STOPPING) == 0) {
				transition(TrafficSinkEngineSigInterface.SIG_DONESIG);
			}
			else if (presentState().compareTo(TrafficSinkEngineStateInterface.STATE_DISPOSING) == 0) {
				transition(TrafficSinkEngineSigInterface.SIG_IDLESIG);
			}
		}
	}

	public void trafficErrorNotification(String msg)
	{
		// One failing engine sends the whole set to Error, whose entry stops the rest.
		transition(TrafficSinkEngineSigInterface.SIG_ERRORSIG);
	}

	/* Interface methods */

	public void startEngine()
	{
		signal(TrafficSinkEngineSigInterface.SIG_STARTSIG);
	}

	/**
	 * Returns to Idle once every engine has received its last message.
	 */
	public void stopEngine()
	{
		signal(TrafficSinkEngineSigInterface.SIG_STOPSIG);
	}

	public void startDisposing()
	{
		signal(TrafficSinkEngineSigInterface.SIG_DISPOSESIG);
	}

	public void initializeEngine()
	{
		signal(TrafficSinkEngineSigInterface.SIG_INITIALIZESIG);
	}

	public void destroyEngine()
	{
		signal(TrafficSinkEngineSigInterface.SIG_DESTROYSIG);
	}

	/**
	 * Return string corresponding to present state from state engine.
	 */
	public String presentState()
	{
		return stateInfo.getCurrentState();
	}
}
