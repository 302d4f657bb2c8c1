/*
 * Lists each state's accepted signals and its machine/state name pair. Row i in both tables
 * matches the state with id i in the context, 0 Idle through 5 Destroyed, and a final empty row
 * follows.
 */
package icecube.daq.testUtil;

/**
 * Each signal row holds exactly the signals that state's class overrides, plus Default; for
 * example row 1, Running, holds ErrorSig, StopSig and InitializeSig.
 */
public interface TrafficSinkEngineSignalListInterface
    extends TrafficSinkEngineSigInterface, TrafficSinkEngineStateInterface
{
    // Valid Signal Lists by State
    String[][] VALID_SIGNAL_SETS = {
    { SIG_IDLESIG, SIG_STARTSIG,
      SIG_DESTROYSIG, SIG_DISPOSESIG, SIG_DEFAULT, },
    { SIG_ERRORSIG, SIG_STOPSIG,
      SIG_INITIALIZESIG, SIG_DEFAULT, },
    { SIG_ERRORSIG, SIG_IDLESIG,
      SIG_DEFAULT, },
    { SIG_INITIALIZESIG, SIG_DEFAULT, },
    { SIG_DONESIG, SIG_ERRORSIG,
      SIG_DEFAULT, },
    { SIG_DEFAULT, },
    { },
    };

    // Valid State Lists
    String[][] VALID_STATE_SETS = {
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_IDLE, },
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_RUNNING, },
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_DISPOSING, },
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_ERROR, },
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_STOPPING, },
    { "TrafficSinkEngineSM", TrafficSinkEngineStateInterface.STATE_DESTROYED, },
    { },
    };
}
