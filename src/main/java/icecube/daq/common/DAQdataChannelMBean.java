/*
 * Implemented by DAQdataChannel; the engines reach both the channel and its counters through this
 * type.
 */
package icecube.daq.common;

import java.nio.channels.SelectableChannel;

/**
 * A data channel handed to the test-traffic engines, and the counts they keep on it.
 */
public interface DAQdataChannelMBean
{
	SelectableChannel getSelectableChannel();

	void incBytesProcessed(int bytes);

	void incRecordsProcessed(int records);

	long getBytesProcessed();

	long getRecordsProcessed();
}
