// Stand-in for the SMC runtime library (statemap): only the members the generated contexts use.
package statemap;

/**
 * Base of the generated state classes: a state has a name (and an id, which nothing here reads).
 */
public abstract class State
{
    private String _name;

    /**
     * The id is dropped here, while SMC's State keeps it for getId.
     */
    protected State(String name, int id)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
