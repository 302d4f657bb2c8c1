/*
 * Drives a five-state machine (Idle, TransMsg, Process, TransDone, Error) for a MsgTransmitEngine
 * owner, using the statemap FSMContext and State runtime. A caller fires a signal method on the
 * context, which records the signal name and hands the call to the current state object. That
 * state either moves to another state or sends the signal to its own Default handler. A move runs
 * the old state's Exit, reports the target to the owner through setComponentState, then installs
 * the new state and runs its Entry, so the owner sees exit, report and entry callbacks in that
 * order. The state objects are shared static singletons with no fields of their own, so all
 * per-machine data is reached through the context passed to each handler.
 */
package icecube.daq.testUtil;

import java.io.PrintStream;

import statemap.FSMContext;
import statemap.State;
import statemap.StateUndefinedException;
import statemap.TransitionUndefinedException;

/**
 * Holds one owner's current state and the signal being handled, both kept in fields inherited from
 * FSMContext. Each public signal method is synchronized on this context, so signals sent to the
 * same machine from several threads are handled one at a time.
 */
public  final  class MsgTransmitEngineContext extends FSMContext
{
   /**
    * Receives every entry, exit, report and illegal-transition callback. Java serialization skips
    * this field because it is marked transient.
    */
   private transient MsgTransmitEngine _owner;
   //#=======================================================================
   //# Constructors
   //#=======================================================================
   public MsgTransmitEngineContext(MsgTransmitEngine owner)
   {
      _owner = owner;
      // The machine starts in Idle. Entry is called explicitly after setState, as in every
      // transition below, so the owner's enterIdle runs during construction, before any signal
      // arrives.
      setState(MsgTransmitEngineSM.Idle);
      MsgTransmitEngineSM.Idle.Entry(this);
   }


   public synchronized void DoneSig()
   {
      // The recorded name is what getTransition returns while the handler runs, and the base
      // Default builds its exception message from it.
      _transition = "DoneSig";
      // Only Process handles DoneSig, moving to TransDone; every other state sends it to its
      // Default.
      getState().DoneSig(this);
      // Reset after the handler returns, so getTransition gives an empty name between signals.
      _transition = "";
      return;
   }

   public synchronized void ErrorSig()
   {
      _transition = "ErrorSig";
      // TransMsg, Process and TransDone move to Error on ErrorSig; Idle and Error send it to their
      // Default, so a repeated ErrorSig leaves Error current.
      getState().ErrorSig(this);
      _transition = "";
      return;
   }

   public synchronized void IdleSig()
   {
      _transition = "IdleSig";
      // Every state handles IdleSig. From Idle it is internal, with no exit or entry; from the
      // other four it exits that state and enters Idle.
      getState().IdleSig(this);
      _transition = "";
      return;
   }

   public synchronized void RestartSig()
   {
      _transition = "RestartSig";
      // Only TransDone handles RestartSig, moving back to TransMsg; elsewhere it goes to Default.
      getState().RestartSig(this);
      _transition = "";
      return;
   }

   public synchronized void StartProcessSig()
   {
      _transition = "StartProcessSig";
      // Only TransMsg handles StartProcessSig, moving to Process; elsewhere it goes to Default.
      getState().StartProcessSig(this);
      _transition = "";
      return;
   }

   public synchronized void StartSig()
   {
      _transition = "StartSig";
      // Only Idle handles StartSig, moving to TransMsg; elsewhere it goes to Default.
      getState().StartSig(this);
      _transition = "";
      return;
   }

   protected MsgTransmitEngineState getState()
      throws StateUndefinedException
   {
      // _state is null only between clearState and setState inside a transition, which is while
      // the owner's setComponentState or illegalTransition runs. A signal fired from one of those
      // callbacks on the same thread gets past the reentrant lock and throws here.
      if (_state == null)
      {
         throw
            new StateUndefinedException();
      }

      // The cast holds because this class only ever passes MsgTransmitEngineState objects to
      // setState.
      return (
         (MsgTransmitEngineState) _state);
   }

   protected MsgTransmitEngine getOwner()
   {
      // Each state handler calls this to reach the owner's enter, exit, setComponentState and
      // illegalTransition methods.
      return (_owner);
   }

   /**
    * Base for all state objects. Every signal handler falls back to Default, and Entry and Exit do
    * nothing unless a state overrides them.
    */
   protected static abstract class MsgTransmitEngineState extends State
   {
      //#====================================================================
      //# Constructors
      //#====================================================================
      protected MsgTransmitEngineState(String name, int id)
      {
         // The name is what getName reports, and what the debug trace and the exception text show.
         super (name, id);
      }

      //#====================================================================
      //# Default Actions
      //#====================================================================
      protected void Entry(MsgTransmitEngineContext context) {}

      protected void Exit(MsgTransmitEngineContext context) {}

      //#====================================================================
      //# Transition Actions
      //#====================================================================
      protected void DoneSig(MsgTransmitEngineContext context)
      {
         // A concrete state overrides only the signals it accepts. Every other signal ends here
         // and goes to Default, which each of the five states below overrides.
         Default(context);
      }

      protected void ErrorSig(MsgTransmitEngineContext context)
      {
         Default(context);
      }

      protected void IdleSig(MsgTransmitEngineContext context)
      {
         Default(context);
      }

      protected void RestartSig(MsgTransmitEngineContext context)
      {
         Default(context);
      }

      protected void StartProcessSig(MsgTransmitEngineContext context)
      {
         Default(context);
      }

      protected void StartSig(MsgTransmitEngineContext context)
      {
         Default(context);
      }

      //#====================================================================
      //# Utility Methods
      //#====================================================================
      protected void Default(MsgTransmitEngineContext context)
      {
         // The debug flag and stream come from FSMContext, and the trace line is printed before
         // the exception is built.
         if (context.getDebugFlag() == true)
         {
            PrintStream stream = context.getDebugStream();

            stream.println("TRANSITION   : Default");
         }

         // Throws instead of changing state, so the current state stays in place. Only a state
         // that does not override Default reaches this version.
         throw
            new TransitionUndefinedException(
            "State: " +
            context.getState().getName() +
            ", Transition: " +
            context.getTransition());
      }
   }

   /**
    * Holds one shared instance per state, with ids 0 to 4 in state order and -1 for Default.
    * Because these are static, every context uses the same objects, so state classes must not keep
    * per-machine fields.
    */
   abstract static class MsgTransmitEngineSM
   {
      static MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Idle Idle = new MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Idle("MsgTransmitEngineSM.Idle", 0);
      static MsgTransmitEngineSM_Default.MsgTransmitEngineSM_TransMsg TransMsg = new MsgTransmitEngineSM_Default.MsgTransmitEngineSM_TransMsg("MsgTransmitEngineSM.TransMsg", 1);
      static MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Process Process = new MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Process("MsgTransmitEngineSM.Process", 2);
      static MsgTransmitEngineSM_Default.MsgTransmitEngineSM_TransDone TransDone = new MsgTransmitEngineSM_Default.MsgTransmitEngineSM_TransDone("MsgTransmitEngineSM.TransDone", 3);
      static MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Error Error = new MsgTransmitEngineSM_Default.MsgTransmitEngineSM_Error("MsgTransmitEngineSM.Error", 4);
      private static MsgTransmitEngineSM_Default Default = new MsgTransmitEngineSM_Default("MsgTransmitEngineSM.Default", -1);
   }

   /**
    * Sits between the abstract base and the concrete states and adds no handlers. Each concrete
    * state therefore keeps the base fallbacks for every signal it does not override.
    */
   protected static class MsgTransmitEngineSM_Default
   extends MsgTransmitEngineState
   {
      //#==================================================================
      //# Constructors
      //#==================================================================
      protected MsgTransmitEngineSM_Default(String name, int id)
      {
         super(name, id);
      }

      /**
       * Idle treats IdleSig as an internal transition and moves to TransMsg on StartSig. Any other
       * signal goes to Default.
       */
      private static final class MsgTransmitEngineSM_Idle
      extends MsgTransmitEngineSM_Default
      {
         //#===============================================================
         //# Constructors
         //#===============================================================
         private MsgTransmitEngineSM_Idle(String name, int id)
         {
            super(name, id);
         }

         protected void Entry(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            // Entry runs after the context already points at Idle, so Idle is the current state
            // during enterIdle.
            ctxt.enterIdle();
            return;
         }

         protected void Exit(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.exitIdle();
            return;
         }

         //#===============================================================
         //# Transition Actions
         //#===============================================================
         protected void Default(MsgTransmitEngineContext context)
         {
            // Handles DoneSig, ErrorSig, RestartSig and StartProcessSig while in Idle. The owner
            // is told the target is "nil", then its illegalTransition runs, and neither exitIdle
            // nor enterIdle is called.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Idle.Default()");
            }

            // The current state is saved so the same object can be put back afterwards. Clearing
            // it first means there is no current state while the owner callbacks run.
            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "nil", "Default");
               ctxt.illegalTransition();
            }
            finally
            {
               // Restoring in finally puts the machine back in its state even if setComponentState
               // or illegalTransition throws, and the exception still reaches the caller.
               context.setState(endState);
            }

            return;
         }

         protected void IdleSig(MsgTransmitEngineContext context)
         {
            // Internal transition: the owner is told "Idle" but neither exitIdle nor enterIdle
            // runs, unlike IdleSig from the other four states.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Idle.IdleSig()");
            }

            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Idle", "IdleSig");
            }
            finally
            {
               context.setState(endState);
            }

            return;
         }

         protected void StartSig(MsgTransmitEngineContext context)
         {
            // Example from Idle: exitIdle runs, the owner gets ("MsgTransmitEngineSM", "TransMsg",
            // "StartSig"), then the context switches to TransMsg and enterTransMsg runs.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Idle.StartSig()");
            }

            // Exit must run while the old state is still current, before clearState; after
            // clearing, getState would throw.
            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "TransMsg", "StartSig");
            }
            finally
            {
               // Done in finally, so the move to TransMsg and its Entry happen even if
               // setComponentState throws. Any such exception then propagates after enterTransMsg
               // has run.
               context.setState(MsgTransmitEngineSM.TransMsg);
               context.getState().Entry(context);
            }

            return;
         }
      }

      /**
       * TransMsg moves to Process on StartProcessSig, to Error on ErrorSig and back to Idle on
       * IdleSig. StartSig, DoneSig and RestartSig go to Default.
       */
      private static final class MsgTransmitEngineSM_TransMsg
      extends MsgTransmitEngineSM_Default
      {
         //#===============================================================
         //# Constructors
         //#===============================================================
         private MsgTransmitEngineSM_TransMsg(String name, int id)
         {
            super(name, id);
         }

         protected void Entry(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.enterTransMsg();
            return;
         }

         protected void Exit(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.exitTransMsg();
            return;
         }

         //#===============================================================
         //# Transition Actions
         //#===============================================================
         protected void Default(MsgTransmitEngineContext context)
         {
            // Same pattern as Idle's Default. TransMsg stays current, and exitTransMsg and
            // enterTransMsg do not run.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransMsg.Default()");
            }

            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "nil", "Default");
               ctxt.illegalTransition();
            }
            finally
            {
               context.setState(endState);
            }

            return;
         }

         protected void ErrorSig(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransMsg.ErrorSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Error", "ErrorSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Error);
               context.getState().Entry(context);
            }

            return;
         }

         protected void IdleSig(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransMsg.IdleSig()");
            }

            // Unlike IdleSig in Idle, this is a full move: exitTransMsg runs, then the owner gets
            // "Idle", then enterIdle runs.
            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Idle", "IdleSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Idle);
               context.getState().Entry(context);
            }

            return;
         }

         protected void StartProcessSig(MsgTransmitEngineContext context)
         {
            // This is the only route into Process, so a machine reaches Process only from
            // TransMsg.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransMsg.StartProcessSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Process", "StartProcessSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Process);
               context.getState().Entry(context);
            }

            return;
         }
      }

      /**
       * Process moves to TransDone on DoneSig, to Error on ErrorSig and to Idle on IdleSig.
       * StartSig, StartProcessSig and RestartSig go to Default.
       */
      private static final class MsgTransmitEngineSM_Process
      extends MsgTransmitEngineSM_Default
      {
         //#===============================================================
         //# Constructors
         //#===============================================================
         private MsgTransmitEngineSM_Process(String name, int id)
         {
            super(name, id);
         }

         protected void Entry(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.enterProcess();
            return;
         }

         protected void Exit(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.exitProcess();
            return;
         }

         //#===============================================================
         //# Transition Actions
         //#===============================================================
         protected void Default(MsgTransmitEngineContext context)
         {
            // Unaccepted signals report "nil" and call illegalTransition, leaving Process current
            // without exit or entry.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Process.Default()");
            }

            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "nil", "Default");
               ctxt.illegalTransition();
            }
            finally
            {
               context.setState(endState);
            }

            return;
         }

         protected void DoneSig(MsgTransmitEngineContext context)
         {
            // This is the only route into TransDone: exitProcess runs, the owner gets "TransDone"
            // with "DoneSig", then enterTransDone runs.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Process.DoneSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "TransDone", "DoneSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.TransDone);
               context.getState().Entry(context);
            }

            return;
         }

         protected void ErrorSig(MsgTransmitEngineContext context)
         {
            // exitProcess runs before the owner is told "Error", and enterError runs last, after
            // the switch.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Process.ErrorSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Error", "ErrorSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Error);
               context.getState().Entry(context);
            }

            return;
         }

         protected void IdleSig(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Process.IdleSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Idle", "IdleSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Idle);
               context.getState().Entry(context);
            }

            return;
         }
      }

      /**
       * TransDone loops back to TransMsg on RestartSig, moves to Error on ErrorSig and to Idle on
       * IdleSig. The other signals go to Default.
       */
      private static final class MsgTransmitEngineSM_TransDone
      extends MsgTransmitEngineSM_Default
      {
         //#===============================================================
         //# Constructors
         //#===============================================================
         private MsgTransmitEngineSM_TransDone(String name, int id)
         {
            super(name, id);
         }

         protected void Entry(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.enterTransDone();
            return;
         }

         protected void Exit(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.exitTransDone();
            return;
         }

         //#===============================================================
         //# Transition Actions
         //#===============================================================
         protected void Default(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransDone.Default()");
            }

            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "nil", "Default");
               ctxt.illegalTransition();
            }
            finally
            {
               context.setState(endState);
            }

            return;
         }

         protected void ErrorSig(MsgTransmitEngineContext context)
         {
            // Moving to Error from here runs exitTransDone, reports "Error" with "ErrorSig", then
            // runs enterError.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransDone.ErrorSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Error", "ErrorSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Error);
               context.getState().Entry(context);
            }

            return;
         }

         protected void IdleSig(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransDone.IdleSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Idle", "IdleSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Idle);
               context.getState().Entry(context);
            }

            return;
         }

         protected void RestartSig(MsgTransmitEngineContext context)
         {
            // Example cycle: Idle, then StartSig to TransMsg, StartProcessSig to Process, DoneSig
            // to TransDone, and RestartSig back to TransMsg. On this last step exitTransDone runs,
            // the owner gets "TransMsg" with "RestartSig", then enterTransMsg runs.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.TransDone.RestartSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "TransMsg", "RestartSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.TransMsg);
               context.getState().Entry(context);
            }

            return;
         }
      }

      /**
       * Only IdleSig leaves Error, moving to Idle. Every other signal goes to Default and leaves
       * Error current.
       */
      private static final class MsgTransmitEngineSM_Error
      extends MsgTransmitEngineSM_Default
      {
         //#===============================================================
         //# Constructors
         //#===============================================================
         private MsgTransmitEngineSM_Error(String name, int id)
         {
            super(name, id);
         }

         protected void Entry(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.enterError();
            return;
         }

         protected void Exit(MsgTransmitEngineContext context)
         {
            MsgTransmitEngine ctxt = context.getOwner();

            ctxt.exitError();
            return;
         }

         //#===============================================================
         //# Transition Actions
         //#===============================================================
         protected void Default(MsgTransmitEngineContext context)
         {
            // An unaccepted signal in Error reports "nil", calls illegalTransition and restores
            // Error without running exitError.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Error.Default()");
            }

            MsgTransmitEngineState endState = context.getState();

            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "nil", "Default");
               ctxt.illegalTransition();
            }
            finally
            {
               context.setState(endState);
            }

            return;
         }

         protected void IdleSig(MsgTransmitEngineContext context)
         {
            // This is the only way out of Error: exitError runs, the owner is told "Idle", then
            // enterIdle runs.
            MsgTransmitEngine ctxt = context.getOwner();

            if (context.getDebugFlag() == true)
            {
               PrintStream stream = context.getDebugStream();

               stream.println("TRANSITION   : MsgTransmitEngineSM.Error.IdleSig()");
            }

            context.getState().Exit(context);
            context.clearState();

            try
            {
               ctxt.setComponentState("MsgTransmitEngineSM", "Idle", "IdleSig");
            }
            finally
            {
               context.setState(MsgTransmitEngineSM.Idle);
               context.getState().Entry(context);
            }

            return;
         }
      }
   }
}
