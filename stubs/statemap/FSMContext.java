// Stand-in for the SMC runtime library (statemap): only the members the generated contexts use.
package statemap;

import java.io.PrintStream;

/**
 * Base of the generated state-machine contexts. It holds the current state and the name of the
 * transition in progress, which is "" when none is.
 */
public abstract class FSMContext
{
    protected State _state = null;
    protected String _transition = "";
    private boolean _debugFlag = false;
    private PrintStream _debugStream = System.err;

    public FSMContext()
    {
    }

    public void setState(State state)
    {
        _state = state;
    }

    public void clearState()
    {
        _state = null;
    }

    public String getTransition()
    {
        return _transition;
    }

    /**
     * Always false in this stub because nothing sets it, while SMC's FSMContext has setDebugFlag.
     */
    public boolean getDebugFlag()
    {
        return _debugFlag;
    }

    public PrintStream getDebugStream()
    {
        return _debugStream;
    }
}
