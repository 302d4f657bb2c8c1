package icecube.daq.testUtil;

/**
 * What the message engines report to: the traffic application that runs them.
 */
public interface TrafficCompletionNotification
{
	/**
	 * An engine has finished: last message sent or received, or dispose time over.
	 */
	void trafficStopNotification(String msg);

	/**
	 * An engine has entered Error.
	 */
	void trafficErrorNotification(String msg);
}
