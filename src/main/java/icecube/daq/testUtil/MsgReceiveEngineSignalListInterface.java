package icecube.daq.testUtil;

/**
 * Both tables have seven data rows followed by an empty row that ends the table. Add or remove
 * rows in both together, so the counts still match.
 */
public interface MsgReceiveEngineSignalListInterface extends MsgReceiveEngineSigInterface, MsgReceiveEngineStateInterface
{
  /**
   * A listing of valid signal sets. Reflects possible state changes by pairs 
   * of states. Needed for signal dispatch during unit / code testing. Needs
   * to be identical to what is represented in the SMC source file.
   */
  public static final String VALID_SIGNAL_SETS[][] = { 
      {  SIG_IDLESIG,        SIG_STARTHEADERSIG,     SIG_DISPOSESIG,     SIG_DEFAULT },
      {  SIG_ERRORSIG,       SIG_STARTBODYSIG,       SIG_IDLESIG,        SIG_DEFAULT },
      {  SIG_ERRORSIG,       SIG_STARTPROCESSSIG,    SIG_IDLESIG,        SIG_DEFAULT },
      {  SIG_ERRORSIG,       SIG_DONESIG,            SIG_IDLESIG,        SIG_DEFAULT },
      {  SIG_RESTARTSIG,     SIG_ERRORSIG,           SIG_IDLESIG,        SIG_DEFAULT },
      {  SIG_ERRORSIG,       SIG_IDLESIG,            SIG_DEFAULT },
      {  SIG_INITIALIZESIG,  SIG_DEFAULT },
      {  }
  };

  /**
   * A listing of valid state sets. Reflects all valid possible states in the 
   * SM. Needed for testing. Needs
   * to be identical to what is represented in the SMC source file.
   */
  public static final String VALID_STATE_SETS[][] = { 
              {    "MsgReceiveEngineSM",    STATE_IDLE          },
              {    "MsgReceiveEngineSM",    STATE_RECVHEADER    },
              {    "MsgReceiveEngineSM",    STATE_RECVBODY      },
              {    "MsgReceiveEngineSM",    STATE_PROCESS       },
              {    "MsgReceiveEngineSM",    STATE_RECVDONE      },
              {    "MsgReceiveEngineSM",    STATE_DISPOSING     },
              {    "MsgReceiveEngineSM",    STATE_ERROR         },
              {    }
  };
}
