package icecube.daq.testUtil;

/**
 * Declaration of the signal names in a finite state machine.
 */
public interface MsgTransmitEngineSigInterface
{
    /** IdleSig signal name. */
    static final String SIG_IDLESIG = "IdleSig";

    /** StartSig signal name. */
    static final String SIG_STARTSIG = "StartSig";

    /** Default signal name. */
    static final String SIG_DEFAULT = "Default";

    /** ErrorSig signal name. */
    static final String SIG_ERRORSIG = "ErrorSig";

    /** StartProcessSig signal name. */
    static final String SIG_STARTPROCESSSIG = "StartProcessSig";

    /** DoneSig signal name. */
    static final String SIG_DONESIG = "DoneSig";

    /** RestartSig signal name. */
    static final String SIG_RESTARTSIG = "RestartSig";
}
