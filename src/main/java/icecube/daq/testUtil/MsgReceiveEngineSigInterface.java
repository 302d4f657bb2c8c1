package icecube.daq.testUtil;

/**
 * Each value must equal a declared method name of MsgReceiveEngineContext, because
 * MsgReceiveEngine.transition() looks the string up in a map keyed by those names.
 */
public interface MsgReceiveEngineSigInterface
{
	// SM signals
	public static final String SIG_IDLESIG = "IdleSig";
	public static final String SIG_STARTHEADERSIG = "StartHeaderSig";
	public static final String SIG_DISPOSESIG = "DisposeSig";
	public static final String SIG_DEFAULT = "Default";
	public static final String SIG_ERRORSIG = "ErrorSig";
	public static final String SIG_STARTBODYSIG = "StartBodySig";
	public static final String SIG_STARTPROCESSSIG = "StartProcessSig";
	public static final String SIG_DONESIG = "DoneSig";
	public static final String SIG_RESTARTSIG = "RestartSig";
	public static final String SIG_INITIALIZESIG = "InitializeSig";
}
