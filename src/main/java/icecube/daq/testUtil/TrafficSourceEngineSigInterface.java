/*
 * String names of the machine's signals; each value equals the name the context stores for that
 * signal, and Default marks a refused one.
 */
package icecube.daq.testUtil;

public interface TrafficSourceEngineSigInterface
{
	static final String SIG_IDLESIG = "IdleSig";
	static final String SIG_STARTSIG = "StartSig";
	static final String SIG_DESTROYSIG = "DestroySig";
	static final String SIG_DEFAULT = "Default";
	static final String SIG_ERRORSIG = "ErrorSig";
	static final String SIG_STOPSIG = "StopSig";
	static final String SIG_INITIALIZESIG = "InitializeSig";
	static final String SIG_DONESIG = "DoneSig";
}
