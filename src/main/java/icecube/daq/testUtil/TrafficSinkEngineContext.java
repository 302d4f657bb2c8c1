/*
 * Runs a six-state lifecycle machine for a TrafficSinkEngine owner, on top of the statemap
 * FSMContext base. A caller sends a signal through one of the synchronized signal methods, and the
 * context hands it to the current state object. That state either runs a transition or falls back
 * to its Default handler. A transition runs the old state's Exit, clears the state, reports
 * machine, target and signal to the owner through setComponentState, then sets the target and runs
 * its Entry. The state objects are shared static singletons, so each machine's data lives in the
 * context and its owner.
 */
package icecube.daq.testUtil;

import java.io.PrintStream;

import statemap.FSMContext;
import statemap.State;
import statemap.StateUndefinedException;
import statemap.TransitionUndefinedException;

/**
 * Holds the owner and the current state, and turns each signal call into a call on that state; all
 * owner callbacks run on the thread that sent the signal, inside the context's monitor.
 */
public final class TrafficSinkEngineContext
    extends FSMContext
{
    /**
     * Every Entry, Exit, setComponentState and illegalTransition callback goes to this object;
     * being transient, Java serialization skips it.
     */
    private transient TrafficSinkEngine _owner;

    /**
     * Create an instance of TrafficSinkEngine finite state
     * machine in the start state.
     *
     * @param owner the state engine owner.
     */
    public TrafficSinkEngineContext(TrafficSinkEngine owner)
    {
        super();

        _owner = owner;

        // The state is set before Entry runs, so the owner's enterIdle callback already sees Idle
        // as current, and it runs before this constructor returns.
        setState(TrafficSinkEngineSM.Idle);
        TrafficSinkEngineSM.Idle.Entry(this);

        return;
    }

    /**
     * Perform state machine operations associated with
     * DestroySig transition.
     */
    public synchronized void DestroySig()
    {
        // The signal name is recorded so the base Default handler can put it in its exception
        // message and getTransition can report it while the state handles the signal.
        _transition = "DestroySig";
        // Only Idle accepts DestroySig, moving to Destroyed; every other state sends it to its
        // Default handler, which calls illegalTransition and keeps the state.
        getState().DestroySig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * DisposeSig transition.
     */
    public synchronized void DisposeSig()
    {
        _transition = "DisposeSig";
        // Only Idle accepts DisposeSig, moving to Disposing; elsewhere it ends in
        // illegalTransition.
        getState().DisposeSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * DoneSig transition.
     */
    public synchronized void DoneSig()
    {
        _transition = "DoneSig";
        // Only Stopping accepts DoneSig, returning to Idle.
        getState().DoneSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * ErrorSig transition.
     */
    public synchronized void ErrorSig()
    {
        _transition = "ErrorSig";
        // Running, Disposing and Stopping move to Error on this signal; Idle, Error and Destroyed
        // reject it.
        getState().ErrorSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * IdleSig transition.
     */
    public synchronized void IdleSig()
    {
        _transition = "IdleSig";
        // In Idle this is a loop that skips Exit and Entry; in Disposing it moves to Idle and runs
        // enterIdle.
        getState().IdleSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * InitializeSig transition.
     */
    public synchronized void InitializeSig()
    {
        _transition = "InitializeSig";
        // Running and Error both return to Idle on this signal.
        getState().InitializeSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * StartSig transition.
     */
    public synchronized void StartSig()
    {
        _transition = "StartSig";
        // Only Idle accepts StartSig, moving to Running.
        getState().StartSig(this);
        _transition = "";

        return;
    }

    /**
     * Perform state machine operations associated with
     * StopSig transition.
     */
    public synchronized void StopSig()
    {
        _transition = "StopSig";
        // Only Running accepts StopSig, moving to Stopping.
        getState().StopSig(this);
        _transition = "";

        return;
    }

    /**
     * Return current state.
     *
     * @return TrafficSinkEngineState current state.
     */
    protected TrafficSinkEngineState getState()
        throws StateUndefinedException
    {
        // The state is null from clearState until setState inside a transition, so a signal sent
        // from an owner callback on the same thread re-enters these synchronized methods and fails
        // here.
        if (_state == null)
        {
            throw new StateUndefinedException();
        }
        return (TrafficSinkEngineState)_state;
    }

    /**
     * Return the owner of this finite state machine.
     *
     * @return TrafficSinkEngine owner.
     */
    protected TrafficSinkEngine getOwner()
    {
        return _owner;
    }

    /**
     * Base for all states: Entry and Exit do nothing, and every signal falls through to Default
     * unless a state overrides it.
     */
    protected static abstract class TrafficSinkEngineState extends State
    {
        protected TrafficSinkEngineState(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(TrafficSinkEngineContext context) {}

        protected void Exit(TrafficSinkEngineContext context) {}

        /**
         * Each signal handler here is the fallback for a state that does not accept that signal.
         */
        protected void DestroySig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void DisposeSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void DoneSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void ErrorSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void IdleSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void InitializeSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void StartSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        protected void StopSig(TrafficSinkEngineContext context)
        {
            Default(context);
        }

        /**
         * Every concrete state below overrides Default, so this throwing version is reached only
         * through a state that does not override it.
         */
        protected void Default(TrafficSinkEngineContext context)
        {
            if (context.getDebugFlag())
            {
            PrintStream out = context.getDebugStream();
            out.println("TRANSITION   : Default");
            }
            // The message joins the state name and the recorded signal, so a signal that reaches
            // this handler with no override names both the current state and that signal.
            throw
            new TransitionUndefinedException("State: " +
                context.getState().getName() +
                ", Transition: " +
                context.getTransition());
        }
    }

    /**
     * Singleton state objects shared by every context; the ids 0 to 5 follow the row order of
     * VALID_SIGNAL_SETS and VALID_STATE_SETS.
     */
    static abstract class TrafficSinkEngineSM
    {
        /**
         * The id -1 instance is never made current by the code here, and it keeps the throwing
         * base Default.
         */
        static private TrafficSinkEngineSM_Default Default = new TrafficSinkEngineSM_Default("TrafficSinkEngineSM.Default", -1);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Idle Idle = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Idle("TrafficSinkEngineSM.Idle", 0);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Running Running = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Running("TrafficSinkEngineSM.Running", 1);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Disposing Disposing = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Disposing("TrafficSinkEngineSM.Disposing", 2);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Error Error = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Error("TrafficSinkEngineSM.Error", 3);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Stopping Stopping = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Stopping("TrafficSinkEngineSM.Stopping", 4);
        static TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Destroyed Destroyed = new TrafficSinkEngineSM_Default.TrafficSinkEngineSM_Destroyed("TrafficSinkEngineSM.Destroyed", 5);
    }

    /**
     * Common parent of the concrete states; it adds nothing to the base, so each nested class
     * overrides only the signals its state accepts.
     */
    protected static class TrafficSinkEngineSM_Default
        extends TrafficSinkEngineState
    {
        protected TrafficSinkEngineSM_Default(String name, int id)
        {
            super(name, id);
        }

        /**
         * Starting state; it accepts StartSig, DestroySig, DisposeSig and IdleSig.
         */
        private static final class TrafficSinkEngineSM_Idle
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Idle(String name, int id)
            {
                super(name, id);
            }

            /**
             * Runs at construction and on each move into Idle, from Running or Error on
             * InitializeSig, Disposing on IdleSig and Stopping on DoneSig, but not on the IdleSig
             * loop.
             */
            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterIdle();
            }

            protected void Exit(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.exitIdle();
            }

            /**
             * Handles any signal Idle does not override; for example StopSig in Idle reaches the
             * base StopSig, then this method, which reports target "nil" and calls
             * illegalTransition.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Idle.Default()");
                }
                // Kept so the same state can be restored, because this is not a real transition
                // and no Exit or Entry runs.
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    // Runs while the state is cleared, so this callback must not send signals back
                    // into the context.
                    ctxt.illegalTransition();
                }
                finally
                {
                    // Done in finally so the machine stays in its old state even if
                    // setComponentState or illegalTransition throws.
                    context.setState(endState);
                }

                return;
            }

            protected void DestroySig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Idle.DestroySig()");
                }
                // Exit must run before clearState, because it is reached through getState, which
                // throws once the state is null.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // The owner is told the target name before the machine enters it, while no
                    // state is current.
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Destroyed",
                    "DestroySig");
                }
                finally
                {
                    // In finally, so the move to Destroyed and its Entry happen even if
                    // setComponentState throws; Entry is called on the new state through getState.
                    context.setState(TrafficSinkEngineSM.Destroyed);
                    context.getState().Entry(context);
                }

                return;
            }

            protected void DisposeSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Idle.DisposeSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Disposing",
                    "DisposeSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Disposing);
                    context.getState().Entry(context);
                }

                return;
            }

            protected void IdleSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Idle.IdleSig()");
                }
                // Loop transition: the owner still gets a setComponentState report naming Idle,
                // but enterIdle and exitIdle are not called again.
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Idle",
                    "IdleSig");
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            protected void StartSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Idle.StartSig()");
                }
                // Leaving Idle runs exitIdle before the report and enterRunning after it.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Running",
                    "StartSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Running);
                    context.getState().Entry(context);
                }

                return;
            }
        }
        /**
         * Accepts ErrorSig, StopSig and InitializeSig; anything else ends in illegalTransition
         * with Running kept.
         */
        private static final class TrafficSinkEngineSM_Running
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Running(String name, int id)
            {
                super(name, id);
            }

            /**
             * Called only from Idle's StartSig transition.
             */
            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterRunning();
            }

            protected void Exit(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.exitRunning();
            }

            /**
             * Same handling as Idle's Default, with Running restored after illegalTransition.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Running.Default()");
                }
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * exitRunning runs before the machine moves to Error and enterError runs.
             */
            protected void ErrorSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Running.ErrorSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Error",
                    "ErrorSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Goes straight back to Idle without passing through Stopping, running exitRunning
             * then enterIdle.
             */
            protected void InitializeSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Running.InitializeSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Idle",
                    "InitializeSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Moves to Stopping, where only DoneSig or ErrorSig lead on.
             */
            protected void StopSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Running.StopSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Stopping",
                    "StopSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Stopping);
                    context.getState().Entry(context);
                }

                return;
            }
        }
        /**
         * Reached only from Idle on DisposeSig; leaves on ErrorSig or IdleSig.
         */
        private static final class TrafficSinkEngineSM_Disposing
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Disposing(String name, int id)
            {
                super(name, id);
            }

            /**
             * Called only from Idle's DisposeSig transition.
             */
            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterDisposing();
            }

            protected void Exit(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.exitDisposing();
            }

            /**
             * Same handling as Idle's Default, with Disposing restored.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Disposing.Default()");
                }
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * exitDisposing runs before the move to Error and enterError.
             */
            protected void ErrorSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Disposing.ErrorSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Error",
                    "ErrorSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Unlike the loop in Idle, this is a real transition, so exitDisposing and enterIdle
             * both run.
             */
            protected void IdleSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Disposing.IdleSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Idle",
                    "IdleSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }
        }
        /**
         * Reached from Running, Disposing or Stopping; InitializeSig is the only way out.
         */
        private static final class TrafficSinkEngineSM_Error
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Error(String name, int id)
            {
                super(name, id);
            }

            /**
             * Runs after the old state's Exit callback and the setComponentState report naming
             * "Error".
             */
            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterError();
            }

            protected void Exit(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.exitError();
            }

            /**
             * Same handling as Idle's Default, with Error restored.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Error.Default()");
                }
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Returns to Idle, running exitError then enterIdle.
             */
            protected void InitializeSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Error.InitializeSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Idle",
                    "InitializeSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }
        }
        /**
         * Reached only from Running on StopSig; DoneSig returns to Idle and ErrorSig goes to
         * Error.
         */
        private static final class TrafficSinkEngineSM_Stopping
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Stopping(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterStopping();
            }

            protected void Exit(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.exitStopping();
            }

            /**
             * Same handling as Idle's Default, with Stopping restored.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Stopping.Default()");
                }
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Moves to Idle, running exitStopping then enterIdle.
             */
            protected void DoneSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Stopping.DoneSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Idle",
                    "DoneSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Moves to Error, running exitStopping then enterError.
             */
            protected void ErrorSig(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Stopping.ErrorSig()");
                }
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "Error",
                    "ErrorSig");
                }
                finally
                {
                    context.setState(TrafficSinkEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }
        }
        /**
         * Terminal state: it overrides no signal and keeps the no-op base Exit, so every later
         * signal ends in illegalTransition.
         */
        private static final class TrafficSinkEngineSM_Destroyed
            extends TrafficSinkEngineSM_Default
        {
            private TrafficSinkEngineSM_Destroyed(String name, int id)
            {
                super(name, id);
            }

            /**
             * Called only from Idle's DestroySig transition.
             */
            protected void Entry(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                ctxt.enterDestroyed();
            }

            /**
             * Reports target "nil", calls illegalTransition and restores Destroyed, so the machine
             * never leaves this state.
             */
            protected void Default(TrafficSinkEngineContext context)
            {
                TrafficSinkEngine ctxt = context.getOwner();
                if (context.getDebugFlag())
                {
                PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : TrafficSinkEngineSM.Destroyed.Default()");
                }
                TrafficSinkEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("TrafficSinkEngineSM",
                    "nil",
                    "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }
        }
    }
}
