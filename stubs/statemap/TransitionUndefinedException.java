// Stand-in for the SMC runtime library (statemap): only the members the generated contexts use.
package statemap;

/**
 * Thrown when a state has no handler for a transition.
 */
public class TransitionUndefinedException extends RuntimeException
{
    public TransitionUndefinedException(String reason)
    {
        super(reason);
    }
}
