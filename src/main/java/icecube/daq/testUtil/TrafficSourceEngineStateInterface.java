/*
 * Names of the five states, matching the target names the context passes to setComponentState.
 */
package icecube.daq.testUtil;

public interface TrafficSourceEngineStateInterface
{
	static final String STATE_IDLE = "Idle";
	static final String STATE_RUNNING = "Running";
	static final String STATE_ERROR = "Error";
	static final String STATE_STOPPING = "Stopping";
	static final String STATE_DESTROYED = "Destroyed";
}
