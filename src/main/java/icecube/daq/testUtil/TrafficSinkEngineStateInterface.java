/*
 * State names as string constants; each equals the target name the context passes to
 * setComponentState when it moves into that state.
 */
package icecube.daq.testUtil;

public interface TrafficSinkEngineStateInterface
{
    // State Name Strings
    String STATE_IDLE = "Idle";
    String STATE_RUNNING = "Running";
    String STATE_DISPOSING = "Disposing";
    String STATE_ERROR = "Error";
    String STATE_STOPPING = "Stopping";
    String STATE_DESTROYED = "Destroyed";
}
