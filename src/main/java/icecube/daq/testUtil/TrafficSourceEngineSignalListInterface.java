/*
 * Groups the signal and state name constants into tables whose rows follow the state order Idle,
 * Running, Error, Stopping, Destroyed, each ending with an empty row.
 */
package icecube.daq.testUtil;

public interface TrafficSourceEngineSignalListInterface
extends TrafficSourceEngineSigInterface, TrafficSourceEngineStateInterface
{
	/**
	 * Each row lists the signals that one state overrides, Default included.
	 */
	static final String[][] VALID_SIGNAL_SETS =
	{
		{
			SIG_IDLESIG,
			SIG_STARTSIG,
			SIG_DESTROYSIG,
			SIG_DEFAULT,
		},
		{
			SIG_ERRORSIG,
			SIG_STOPSIG,
			SIG_INITIALIZESIG,
			SIG_DEFAULT,
		},
		{
			SIG_INITIALIZESIG,
			SIG_DEFAULT,
		},
		{
			SIG_DONESIG,
			SIG_INITIALIZESIG,
			SIG_ERRORSIG,
			SIG_DEFAULT,
		},
		{
			SIG_DEFAULT,
		},
		{},
	};

	/**
	 * Rows match VALID_SIGNAL_SETS by index, each giving the machine name and then the state name.
	 */
	static final String[][] VALID_STATE_SETS =
	{
		{
			"TrafficSourceEngineSM",
			STATE_IDLE,
		},
		{
			"TrafficSourceEngineSM",
			STATE_RUNNING,
		},
		{
			"TrafficSourceEngineSM",
			STATE_ERROR,
		},
		{
			"TrafficSourceEngineSM",
			STATE_STOPPING,
		},
		{
			"TrafficSourceEngineSM",
			STATE_DESTROYED,
		},
		{},
	};

}
