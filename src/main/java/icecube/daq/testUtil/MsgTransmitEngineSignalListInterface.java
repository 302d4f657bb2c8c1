package icecube.daq.testUtil;

/**
 * Declaration of the signal sets in a finite state machine.
 */
public interface MsgTransmitEngineSignalListInterface
    extends MsgTransmitEngineSigInterface, MsgTransmitEngineStateInterface
{
    /**
     * Row i lists the signals accepted in the state with id i (Idle 0 through Error 4), plus
     * Default. The empty last row ends the table. These rows must match the signal methods each
     * state overrides in MsgTransmitEngineContext.
     */
    public static final String  VALID_SIGNAL_SETS[][] =
    {
         {SIG_IDLESIG, SIG_STARTSIG, SIG_DEFAULT}                   // Idle
        ,{SIG_ERRORSIG, SIG_STARTPROCESSSIG,SIG_IDLESIG, SIG_DEFAULT}  // TransMsg
        ,{SIG_ERRORSIG, SIG_DONESIG,SIG_IDLESIG, SIG_DEFAULT}    // Process
        ,{SIG_RESTARTSIG, SIG_ERRORSIG,SIG_IDLESIG, SIG_DEFAULT}   // Trans Done
        ,{SIG_IDLESIG, SIG_DEFAULT}                                    // Error
        ,{}                                         //  <end of signal sets>
    };

    /**
     * The row order must match VALID_SIGNAL_SETS and the state ids. A new state needs a row in
     * both tables, placed before the empty terminator.
     */
    public static final String  VALID_STATE_SETS[][] =
    {
         {"MsgTransmitEngineSM", "Idle"}
        ,{"MsgTransmitEngineSM", "TransMsg"}
        ,{"MsgTransmitEngineSM", "Process"}
        ,{"MsgTransmitEngineSM", "TransDone"}
        ,{"MsgTransmitEngineSM", "Error"}
        ,{}                                          //  <end of state sets>
    };
}
