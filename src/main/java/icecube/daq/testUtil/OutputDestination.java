package icecube.daq.testUtil;

import java.nio.channels.SelectableChannel;

/**
 * Output endpoint that can be started, stopped, checked for running, and selected on.
 */
public interface OutputDestination
{
    void startProcessing();

    void stopProcessing();

    /**
     * Is this component currently running?
     *
     * @return <tt>true</tt> if this component is running
     */
    boolean isRunning();

    SelectableChannel getSinkChannel();
    int getSourceID();
}
