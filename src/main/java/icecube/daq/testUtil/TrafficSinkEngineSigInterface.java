/*
 * Signal names as string constants, each equal to the text the context records for the matching
 * signal method; Default names the fallback handler.
 */
package icecube.daq.testUtil;

public interface TrafficSinkEngineSigInterface
{
    // Signal Name Strings
    String SIG_IDLESIG = "IdleSig";
    String SIG_STARTSIG = "StartSig";
    String SIG_DESTROYSIG = "DestroySig";
    String SIG_DISPOSESIG = "DisposeSig";
    String SIG_DEFAULT = "Default";
    String SIG_ERRORSIG = "ErrorSig";
    String SIG_STOPSIG = "StopSig";
    String SIG_INITIALIZESIG = "InitializeSig";
    String SIG_DONESIG = "DoneSig";
}
