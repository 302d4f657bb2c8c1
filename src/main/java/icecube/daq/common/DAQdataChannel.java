/*
 * Wraps a channel with running byte and record totals. The engines add to them from their select
 * thread while other threads read them, so every access goes through this object's lock.
 */
package icecube.daq.common;

import java.io.IOException;
import java.nio.channels.SelectableChannel;

/**
 * One selectable channel and the bytes and records processed on it. The channel is put in
 * non-blocking mode, since the engines register it with a Selector. The counts are added to by
 * the engine's thread and read by others.
 */
public class DAQdataChannel implements DAQdataChannelMBean
{
	private SelectableChannel channel;
	private long bytesProcessed = 0;
	private long recordsProcessed = 0;

	public DAQdataChannel(SelectableChannel channel) throws IOException
	{
		channel.configureBlocking(false);
		this.channel = channel;
	}

	public SelectableChannel getSelectableChannel()
	{
		return channel;
	}

	/**
	 * Increments are int but the totals are long, so a long run does not wrap at
	 * Integer.MAX_VALUE.
	 */
	public synchronized void incBytesProcessed(int bytes)
	{
		bytesProcessed += bytes;
	}

	public synchronized void incRecordsProcessed(int records)
	{
		recordsProcessed += records;
	}

	public synchronized long getBytesProcessed()
	{
		return bytesProcessed;
	}

	public synchronized long getRecordsProcessed()
	{
		return recordsProcessed;
	}
}
