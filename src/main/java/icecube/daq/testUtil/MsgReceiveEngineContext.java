/*
 * Drives a message-receive engine through a fixed set of states (Idle, RecvHeader, RecvBody,
 * Process, RecvDone, Disposing, Error) by turning signal calls into state changes. Callers invoke
 * a signal method on the context, which records the signal name and hands it to the current state
 * object. That state either moves to a new state or treats the signal as illegal. A move runs the
 * old state's exit action on the owner, reports the change through setComponentState, then
 * installs the new state and runs its entry action. The state objects are static singletons, so
 * the per-machine data lives only in the context (current state, current transition name) and in
 * the owning MsgReceiveEngine.
 */
package icecube.daq.testUtil;

/**
 * The machine's context, built on statemap.FSMContext, which supplies the current-state slot, the
 * transition name, the debug flag and stream, and setState/clearState. Each public signal method
 * is synchronized on this context, so two signals on one context never interleave across threads.
 */
public final class MsgReceiveEngineContext
    extends statemap.FSMContext
{
//---------------------------------------------------------------
// Member methods
//

    public  MsgReceiveEngineContext(MsgReceiveEngine owner)
    {
        super();

        // The owner must be stored before the entry action below, because Idle.Entry reaches the
        // owner through getOwner().
        _owner = owner;
        // Idle is the starting state; setState installs it without running any entry or exit
        // action.
        setState(MsgReceiveEngineSM.Idle);
        // Runs the Idle entry action by hand, so owner.enterIdle() is called during construction,
        // and the owner must already accept that call.
        MsgReceiveEngineSM.Idle.Entry(this);

        return;
    }

    /**
     * Each signal method follows one pattern: it names the transition, dispatches to the current
     * state, then clears the name. Only Idle reacts to DisposeSig, moving to Disposing; in every
     * other state it is illegal.
     */
    public synchronized  void DisposeSig()
    {
        // The stored name is what getTransition() returns, so an undefined-transition message can
        // report which signal was refused.
        _transition = "DisposeSig";
        // getState() throws StateUndefinedException if no state is installed, for example when a
        // state's action calls back into a signal while a transition is still in progress.
        getState().DisposeSig(this);
        // The name is cleared only after a normal return; if the handler throws, this line is
        // skipped and the name stays set until the next signal replaces it.
        _transition = "";
        return;
    }

    /**
     * Only Process handles DoneSig, moving to RecvDone; every other state treats it as an illegal
     * transition.
     */
    public synchronized  void DoneSig()
    {
        _transition = "DoneSig";
        getState().DoneSig(this);
        _transition = "";
        return;
    }

    /**
     * RecvHeader, RecvBody, Process, RecvDone and Disposing move to Error on this signal, while
     * Idle and Error themselves treat it as illegal.
     */
    public synchronized  void ErrorSig()
    {
        _transition = "ErrorSig";
        getState().ErrorSig(this);
        _transition = "";
        return;
    }

    /**
     * Every state except Error accepts IdleSig and returns to Idle; in Idle it is an internal
     * transition that runs no exit or entry action, and in Error it is illegal.
     */
    public synchronized  void IdleSig()
    {
        _transition = "IdleSig";
        getState().IdleSig(this);
        _transition = "";
        return;
    }

    /**
     * Only the Error state handles InitializeSig, taking the machine back to Idle; this is the
     * only way out of Error.
     */
    public synchronized  void InitializeSig()
    {
        _transition = "InitializeSig";
        getState().InitializeSig(this);
        _transition = "";
        return;
    }

    /**
     * Only RecvDone handles RestartSig, going straight back to RecvHeader to receive another
     * message without passing through Idle.
     */
    public synchronized  void RestartSig()
    {
        _transition = "RestartSig";
        getState().RestartSig(this);
        _transition = "";
        return;
    }

    /**
     * Only RecvHeader handles StartBodySig, moving to RecvBody.
     */
    public synchronized  void StartBodySig()
    {
        _transition = "StartBodySig";
        getState().StartBodySig(this);
        _transition = "";
        return;
    }

    /**
     * Only Idle handles StartHeaderSig, moving to RecvHeader; this begins the normal receive path
     * Idle, RecvHeader, RecvBody, Process, RecvDone.
     */
    public synchronized  void StartHeaderSig()
    {
        _transition = "StartHeaderSig";
        getState().StartHeaderSig(this);
        _transition = "";
        return;
    }

    /**
     * Only RecvBody handles StartProcessSig, moving to Process.
     */
    public synchronized  void StartProcessSig()
    {
        _transition = "StartProcessSig";
        getState().StartProcessSig(this);
        _transition = "";
        return;
    }

    /**
     * Returns the current state cast to this machine's state type; the slot is null between
     * clearState() and setState() inside a transition.
     */
    protected MsgReceiveEngineState getState()
        throws statemap.StateUndefinedException
    {
        // Example: during Idle.StartHeaderSig the owner's setComponentState runs with the state
        // cleared, so a signal sent from inside that call lands here and throws instead of
        // dispatching.
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        return((MsgReceiveEngineState) _state);
    }

    /**
     * Gives state objects access to the engine so their actions can call enterX/exitX,
     * setComponentState and illegalTransition on it.
     */
    protected MsgReceiveEngine getOwner()
    {
        return(_owner);
    }

//---------------------------------------------------------------
// Member data
//

   transient private MsgReceiveEngine _owner;

//---------------------------------------------------------------
// Inner classes
//

    protected abstract static class MsgReceiveEngineState
        extends statemap.State
    {
    //-----------------------------------------------------------
    // Member methods
    //

        protected  MsgReceiveEngineState(String name, int id)
        {
            // The name and id are held by statemap.State; the name appears in debug and error
            // text.
            super(name, id);
        }

        /**
         * Entry and exit do nothing by default; each concrete state overrides both to call its
         * matching enter/exit method on the owner.
         */
        protected void Entry(MsgReceiveEngineContext context) {}
        protected void Exit(MsgReceiveEngineContext context) {}

        /**
         * Every signal falls through to Default unless a state overrides it, so a state only has
         * to define the signals it accepts.
         */
        protected void DisposeSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void DoneSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void ErrorSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void IdleSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void InitializeSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void RestartSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void StartBodySig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void StartHeaderSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        protected void StartProcessSig(MsgReceiveEngineContext context)
        {
            Default(context);
        }

        /**
         * Base fallback that throws TransitionUndefinedException. Concrete states override
         * Default, so this is reached only by a state object that does not, such as the one with
         * id -1.
         */
        protected void Default(MsgReceiveEngineContext context)
        {
            // The debug line is printed only when the context's debug flag is set, before the
            // exception is raised.
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println("TRANSITION   : Default");
            }

            // Example: a state named "MsgReceiveEngineSM.Idle" refusing DoneSig would yield
            // "State: MsgReceiveEngineSM.Idle, Transition: DoneSig".
            throw(
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }

//---------------------------------------------------------------
// Statics
//

    abstract static class MsgReceiveEngineSM
    {
    //-----------------------------------------------------------
    // Member data
    //

        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Idle Idle = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Idle("MsgReceiveEngineSM.Idle", 0);
        /**
         * Each state is one static instance shared by every context, with ids 0 to 6 in
         * declaration order; the objects keep no per-context data, so sharing them across machines
         * is sound.
         */
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvHeader RecvHeader = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvHeader("MsgReceiveEngineSM.RecvHeader", 1);
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvBody RecvBody = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvBody("MsgReceiveEngineSM.RecvBody", 2);
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Process Process = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Process("MsgReceiveEngineSM.Process", 3);
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvDone RecvDone = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_RecvDone("MsgReceiveEngineSM.RecvDone", 4);
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Disposing Disposing = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Disposing("MsgReceiveEngineSM.Disposing", 5);
        static MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Error Error = new MsgReceiveEngineSM_Default.MsgReceiveEngineSM_Error("MsgReceiveEngineSM.Error", 6);

        /**
         * Id -1 sets this instance apart from the real states; it keeps the base Default, which
         * throws rather than calling illegalTransition.
         */
        private static MsgReceiveEngineSM_Default Default = new MsgReceiveEngineSM_Default("MsgReceiveEngineSM.Default", -1);
    }

    /**
     * Common parent of all concrete states; it adds nothing to MsgReceiveEngineState and only
     * groups the state classes.
     */
    protected static class MsgReceiveEngineSM_Default
        extends MsgReceiveEngineContext.MsgReceiveEngineState
    {
        protected  MsgReceiveEngineSM_Default(String name, int id)
        {
            super(name, id);
        }

        /**
         * Idle waits for a new message; it accepts DisposeSig, IdleSig and StartHeaderSig.
         */
        private final static class MsgReceiveEngineSM_Idle
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_Idle(String name, int id)
            {
                super(name, id);
            }

            /**
             * Calls enterIdle on the owner each time the machine enters Idle, including the first
             * time, from the constructor.
             */
            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterIdle();

                return;
            }

            /**
             * Runs only on transitions that leave Idle; the internal IdleSig does not call it.
             */
            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitIdle();

                return;
            }

            /**
             * Handles every signal Idle does not accept: it reports a "nil" target through
             * setComponentState, calls illegalTransition, and stays in Idle without running exit
             * or entry actions.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Idle.Default()");
            }

                // The current state is saved so it can be put back after clearState, leaving the
                // machine exactly where it was.
                MsgReceiveEngineState endState = context.getState();
                // Clearing the state marks a transition in progress, so a signal sent from the
                // owner calls below throws in getState().
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    // If illegalTransition throws, the finally block still restores the saved
                    // state and the exception reaches the caller of the signal method.
                    ctxt.illegalTransition();
                }
                finally
                {
                    // Restoring in finally means a failing owner call never leaves the machine
                    // with no state.
                    context.setState(endState);
                }

                return;
            }

            /**
             * Leaves Idle for Disposing: exitIdle runs first, then setComponentState, then the
             * Disposing entry action.
             */
            protected void DisposeSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Idle.DisposeSig()");
            }

                // Exit runs before clearState because it needs getState() to find the state being
                // left.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    // Reports the move as (machine, target state, signal), here
                    // ("MsgReceiveEngineSM", "Disposing", "DisposeSig").
                    ctxt.setComponentState("MsgReceiveEngineSM", "Disposing", "DisposeSig");
                }
                finally
                {
                    // Installing the target and running its entry action sit in finally, so even
                    // if setComponentState throws the machine still reaches Disposing and
                    // enterDisposing runs.
                    context.setState(MsgReceiveEngineSM.Disposing);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Internal transition: the state does not change and neither exitIdle nor enterIdle
             * runs; only setComponentState is told about the signal.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Idle.IdleSig()");
            }

                // As in Default, the saved state is put back in finally, so the machine stays in
                // Idle.
                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Starts receiving a message. Example: exitIdle(), then
             * setComponentState("MsgReceiveEngineSM", "RecvHeader", "StartHeaderSig"), then the
             * state becomes RecvHeader and enterRecvHeader() runs.
             */
            protected void StartHeaderSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Idle.StartHeaderSig()");
            }

                // Same order as every state-changing transition: exit the old state, clear,
                // report, set the new state, enter it.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "RecvHeader", "StartHeaderSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.RecvHeader);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * RecvHeader reads a message header; it accepts ErrorSig, IdleSig and StartBodySig and
         * refuses the rest through its Default.
         */
        private final static class MsgReceiveEngineSM_RecvHeader
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_RecvHeader(String name, int id)
            {
                super(name, id);
            }

            /**
             * Calls enterRecvHeader on arrival, whether the machine came from Idle on
             * StartHeaderSig or from RecvDone on RestartSig.
             */
            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterRecvHeader();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitRecvHeader();
                return;
            }

            /**
             * Unaccepted signals in RecvHeader are reported through illegalTransition and leave
             * the machine in RecvHeader.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvHeader.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * A failure while reading the header: exitRecvHeader runs, then the machine moves to
             * Error and enterError runs.
             */
            protected void ErrorSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvHeader.ErrorSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Error", "ErrorSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Abandons the header and returns to Idle; unlike Idle's own IdleSig, this runs both
             * exitRecvHeader and enterIdle.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvHeader.IdleSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Header done; moves on to RecvBody, calling exitRecvHeader and then enterRecvBody.
             */
            protected void StartBodySig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvHeader.StartBodySig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "RecvBody", "StartBodySig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.RecvBody);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * RecvBody reads a message body; it accepts ErrorSig, IdleSig and StartProcessSig.
         */
        private final static class MsgReceiveEngineSM_RecvBody
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_RecvBody(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterRecvBody();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitRecvBody();
                return;
            }

            /**
             * Signals RecvBody does not accept are refused through illegalTransition and leave the
             * state unchanged.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvBody.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * A failure while reading the body: exitRecvBody, report, then Error and enterError.
             */
            protected void ErrorSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvBody.ErrorSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Error", "ErrorSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Returns from RecvBody to Idle, running exitRecvBody and then enterIdle.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvBody.IdleSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Body complete; moves to Process, calling exitRecvBody and then enterProcess.
             */
            protected void StartProcessSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvBody.StartProcessSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Process", "StartProcessSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Process);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * Process handles a fully received message; it accepts DoneSig, ErrorSig and IdleSig.
         */
        private final static class MsgReceiveEngineSM_Process
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_Process(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterProcess();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitProcess();
                return;
            }

            /**
             * Signals Process does not accept, such as a second StartProcessSig, call
             * illegalTransition and the machine stays in Process.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Process.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Processing finished; moves to RecvDone, running exitProcess and then enterRecvDone.
             */
            protected void DoneSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Process.DoneSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "RecvDone", "DoneSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.RecvDone);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * A failure during processing: exitProcess, report, then Error and enterError.
             */
            protected void ErrorSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Process.ErrorSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Error", "ErrorSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Returns from Process to Idle, running exitProcess and then enterIdle.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Process.IdleSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * RecvDone follows a processed message; it accepts ErrorSig, IdleSig and RestartSig.
         */
        private final static class MsgReceiveEngineSM_RecvDone
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_RecvDone(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterRecvDone();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitRecvDone();
                return;
            }

            /**
             * Signals RecvDone does not accept are refused through illegalTransition without
             * changing state.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvDone.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Moves from RecvDone to Error, running exitRecvDone and then enterError.
             */
            protected void ErrorSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvDone.ErrorSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Error", "ErrorSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Returns from RecvDone to Idle, running exitRecvDone and then enterIdle.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvDone.IdleSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Goes straight back to RecvHeader for the next message, running exitRecvDone and then
             * enterRecvHeader.
             */
            protected void RestartSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.RecvDone.RestartSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "RecvHeader", "RestartSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.RecvHeader);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * Disposing is entered only from Idle on DisposeSig; it accepts ErrorSig and IdleSig.
         */
        private final static class MsgReceiveEngineSM_Disposing
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_Disposing(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterDisposing();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitDisposing();
                return;
            }

            /**
             * Signals Disposing does not accept are refused through illegalTransition and leave
             * the machine in Disposing.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Disposing.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Moves from Disposing to Error, running exitDisposing and then enterError.
             */
            protected void ErrorSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Disposing.ErrorSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Error", "ErrorSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Error);
                    context.getState().Entry(context);
                }

                return;
            }

            /**
             * Leaves Disposing for Idle, running exitDisposing and then enterIdle.
             */
            protected void IdleSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Disposing.IdleSig()");
            }

                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "IdleSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }
        }

        /**
         * Error is reached from every state except Idle; it accepts only InitializeSig, so even
         * IdleSig goes to its Default.
         */
        private final static class MsgReceiveEngineSM_Error
            extends MsgReceiveEngineContext.MsgReceiveEngineSM_Default
        {
            private  MsgReceiveEngineSM_Error(String name, int id)
            {
                super(name, id);
            }

            protected void Entry(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.enterError();

                return;
            }

            protected void Exit(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();

                ctxt.exitError();
                return;
            }

            /**
             * Every signal except InitializeSig lands here, calls illegalTransition and keeps the
             * machine in Error.
             */
            protected void Default(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Error.Default()");
            }

                MsgReceiveEngineState endState = context.getState();
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "nil", "Default");
                    ctxt.illegalTransition();
                }
                finally
                {
                    context.setState(endState);
                }

                return;
            }

            /**
             * Recovery from Error: exitError, then setComponentState("MsgReceiveEngineSM", "Idle",
             * "InitializeSig"), then Idle and enterIdle.
             */
            protected void InitializeSig(MsgReceiveEngineContext context)
            {
                MsgReceiveEngine ctxt = context.getOwner();
            if (context.getDebugFlag())
            {
                java.io.PrintStream out = context.getDebugStream();
                out.println(
                    "TRANSITION   : MsgReceiveEngineSM.Error.InitializeSig()");
            }

                // Exit and entry run here as for any state change, so the owner gets exitError
                // followed by enterIdle.
                context.getState().Exit(context);
                context.clearState();
                try
                {
                    ctxt.setComponentState("MsgReceiveEngineSM", "Idle", "InitializeSig");
                }
                finally
                {
                    context.setState(MsgReceiveEngineSM.Idle);
                    context.getState().Entry(context);
                }

                return;
            }
        }
    }
}
