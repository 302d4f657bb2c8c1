// Stand-in for the SMC runtime library (statemap): only the members the generated contexts use.
package statemap;

/**
 * Thrown when a context is asked for its state while it has none.
 */
public class StateUndefinedException extends RuntimeException
{
    public StateUndefinedException()
    {
        super();
    }
}
