/*
 * Runs a five-state machine (Idle, Running, Error, Stopping, Destroyed) for a TrafficSourceEngine
 * owner. Each public signal method records its own name and passes the context to the current
 * state object, which either moves to another state or reports an illegal signal back to the
 * owner. The state objects are static singletons shared by every context and get the context as an
 * argument on each call, so the current state and the owner live in this context and its statemap
 * superclass. A move runs the old state's Exit hook, reports the target through the owner's
 * setComponentState, then installs the new state and runs its Entry hook. Entry and Exit call the
 * owner's matching enter and exit methods.
 */
package icecube.daq.testUtil;

import java.io.PrintStream;

import statemap.FSMContext;

public final class TrafficSourceEngineContext
extends FSMContext
{
	/**
	 * Marked transient, so Java serialization leaves it out; every state hook reaches the engine
	 * only through getOwner().
	 */
	private transient TrafficSourceEngine _owner;

	/**
	 * The owner must be stored before Idle's Entry runs, because that Entry calls
	 * owner.enterIdle(); a null owner fails there with NullPointerException, so the owner's
	 * enterIdle runs before this constructor returns.
	 */
	public TrafficSourceEngineContext(TrafficSourceEngine owner)
	{
		_owner = owner;
		// Entry is called explicitly after setState here, just as every transition below calls it
		// after installing its target.
		setState(TrafficSourceEngineSM.Idle);
		TrafficSourceEngineSM.Idle.Entry(this);

	}

	/**
	 * Every signal method uses the same pattern: store the signal name so a Default handler can
	 * quote it, dispatch to the current state, then blank the name. Being synchronized, one
	 * context handles one signal at a time across threads. Only Idle accepts DestroySig; in any
	 * other state it reaches that state's Default.
	 */
	public synchronized void DestroySig()
	{
		_transition = "DestroySig";
		getState().DestroySig(this);
		_transition = "";
		return;
	}

	/**
	 * Only Stopping accepts DoneSig, moving to Idle; every other state sends it to Default.
	 */
	public synchronized void DoneSig()
	{
		_transition = "DoneSig";
		getState().DoneSig(this);
		_transition = "";
		return;
	}

	/**
	 * Running and Stopping move to Error on this signal; Idle, Error and Destroyed send it to
	 * Default.
	 */
	public synchronized void ErrorSig()
	{
		_transition = "ErrorSig";
		getState().ErrorSig(this);
		_transition = "";
		return;
	}

	/**
	 * Only Idle accepts it, as a loopback that stays in Idle without running Exit or Entry.
	 */
	public synchronized void IdleSig()
	{
		_transition = "IdleSig";
		getState().IdleSig(this);
		_transition = "";
		return;
	}

	/**
	 * Running, Error and Stopping return to Idle on this signal; Idle and Destroyed treat it as
	 * illegal.
	 */
	public synchronized void InitializeSig()
	{
		_transition = "InitializeSig";
		getState().InitializeSig(this);
		_transition = "";
		return;
	}

	/**
	 * Only Idle accepts it, moving to Running.
	 */
	public synchronized void StartSig()
	{
		_transition = "StartSig";
		getState().StartSig(this);
		_transition = "";
		return;
	}

	/**
	 * Only Running accepts it, moving to Stopping.
	 */
	public synchronized void StopSig()
	{
		_transition = "StopSig";
		getState().StopSig(this);
		_transition = "";
		return;
	}

	/**
	 * _state is null between clearState() and setState() inside a transition, so a signal sent
	 * from an owner callback during that window on the same thread (synchronized is reentrant)
	 * ends here with StateUndefinedException instead of being dispatched.
	 */
	protected TrafficSourceEngineState getState()
	throws statemap.StateUndefinedException
	{
		if (_state == null)
		{
			throw(
				new statemap.StateUndefinedException());
		}

		return((TrafficSourceEngineState) _state);
	}

	protected TrafficSourceEngine getOwner()
	{
		return (_owner);
	}

	/**
	 * Static singletons for each state, with ids 0 to 4 in the same order as the rows of
	 * VALID_SIGNAL_SETS and VALID_STATE_SETS. Default, id -1, is private and is not installed as a
	 * current state anywhere in this class.
	 */
	abstract static class TrafficSourceEngineSM
	{
		static TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Idle Idle =
					new TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Idle("TrafficSourceEngineSM.Idle", 0);
		static TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Running Running =
					new TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Running("TrafficSourceEngineSM.Running", 1);
		static TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Error Error =
					new TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Error("TrafficSourceEngineSM.Error", 2);
		static TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Stopping Stopping =
					new TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Stopping("TrafficSourceEngineSM.Stopping", 3);
		static TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Destroyed Destroyed =
					new TrafficSourceEngineSM_Default.TrafficSourceEngineSM_Destroyed("TrafficSourceEngineSM.Destroyed", 4);

		private static TrafficSourceEngineSM_Default Default =
					new TrafficSourceEngineSM_Default("TrafficSourceEngineSM.Default", -1);
	}

	/**
	 * Base for all states: Entry and Exit do nothing, and each signal calls Default, so a state
	 * overrides only the signals it accepts.
	 */
	protected abstract static class TrafficSourceEngineState
	extends statemap.State
	{
		protected TrafficSourceEngineState(
			final String name,
			final int id)
		{
			super(name, id);
		}

		protected void Entry(TrafficSourceEngineContext context) {}
		protected void Exit(TrafficSourceEngineContext context) {}

		protected void DestroySig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void DoneSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void ErrorSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void IdleSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void InitializeSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void StartSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		protected void StopSig(TrafficSourceEngineContext context)
		{
			Default(context);

			return;
		}

		/**
		 * Reached only from a state that does not override Default. It throws
		 * TransitionUndefinedException naming the current state and the signal stored in the
		 * context. All five concrete states override Default, so their refused signals go to the
		 * owner instead of throwing here.
		 */
		protected void Default(TrafficSourceEngineContext context)
		{
			if (context.getDebugFlag())
			{
				PrintStream str = context.getDebugStream();
				str.println("TRANSITION   : Default");
			}

			throw (
				new statemap.TransitionUndefinedException(
				"State: " +
				context.getState().getName() +
				", Transition: " +
				context.getTransition()));
		}
	}

	/**
	 * Common parent of the five concrete states, adding nothing to the base, so a signal a state
	 * does not override falls through to that state's own Default.
	 */
	protected static class TrafficSourceEngineSM_Default
	extends TrafficSourceEngineState
	{
		protected TrafficSourceEngineSM_Default(
			final String name,
			final int id)
		{
			super(name, id);
		}

		private static final class TrafficSourceEngineSM_Idle
		extends TrafficSourceEngineSM_Default
		{
			private TrafficSourceEngineSM_Idle(
				final String name,
				final int id)
			{
				super(name, id);
			}

			/**
			 * Runs on construction and each time a transition lands in Idle.
			 */
			protected void Entry(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.enterIdle();
			}

			protected void Exit(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.exitIdle();
			}

			/**
			 * Loopback for any signal Idle does not accept: the current state is saved and cleared
			 * while the owner gets a "nil" target and illegalTransition() runs. It is restored in
			 * finally, so the machine stays in Idle even if those calls throw. Exit and Entry are
			 * not run.
			 */
			protected void Default(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Idle.Default()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "nil", "Default");
					ctxt.illegalTransition();
				}
				finally
				{
					context.setState(endState);
				}

				return;
			}

			/**
			 * Full transition: Exit runs while Idle is still current, and the state is cleared
			 * while the owner records the target. The finally block installs Destroyed and runs
			 * its Entry even if setComponentState throws. Destroyed accepts no signals, so every
			 * later signal reaches its Default.
			 */
			protected void DestroySig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Idle.DestroySig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Destroyed", "DestroySig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Destroyed);
					context.getState().Entry(context);
				}

				return;
			}

			/**
			 * Internal loopback: Idle is reported as the target, but the saved state is restored
			 * without calling exitIdle or enterIdle.
			 */
			protected void IdleSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Idle.IdleSig()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Idle", "IdleSig");
				}
				finally
				{
					context.setState(endState);
				}

				return;
			}

			/**
			 * Idle to Running, in the order exitIdle, setComponentState, enterRunning.
			 */
			protected void StartSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Idle.StartSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Running", "StartSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Running);
					context.getState().Entry(context);
				}

				return;
			}
		}

		private static final class TrafficSourceEngineSM_Running
		extends TrafficSourceEngineSM_Default
		{
			private TrafficSourceEngineSM_Running(
				final String name,
				final int id)
			{
				super(name, id);
			}

			protected void Entry(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.enterRunning();
			}

			protected void Exit(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.exitRunning();
			}

			/**
			 * Same loopback as Idle's Default; a refused signal leaves the machine in Running.
			 */
			protected void Default(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Running.Default()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "nil", "Default");
					ctxt.illegalTransition();
				}
				finally
				{
					context.setState(endState);
				}

				return;
			}

			/**
			 * Running to Error, in the order exitRunning, setComponentState, enterError.
			 */
			protected void ErrorSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Running.ErrorSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Error", "ErrorSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Error);
					context.getState().Entry(context);
				}

				return;
			}

			/**
			 * Running back to Idle, so enterIdle runs again just as it does on construction.
			 */
			protected void InitializeSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Running.InitializeSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Idle", "InitializeSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Idle);
					context.getState().Entry(context);
				}

				return;
			}

			/**
			 * Running to Stopping; from there only DoneSig, ErrorSig or InitializeSig move the
			 * machine on.
			 */
			protected void StopSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Running.StopSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Stopping", "StopSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Stopping);
					context.getState().Entry(context);
				}

				return;
			}
		}

		private static final class TrafficSourceEngineSM_Error
		extends TrafficSourceEngineSM_Default
		{
			private TrafficSourceEngineSM_Error(
				final String name,
				final int id)
			{
				super(name, id);
			}

			protected void Entry(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.enterError();
			}

			protected void Exit(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.exitError();
			}

			/**
			 * Same loopback as the other Default handlers; a refused signal leaves the machine in
			 * Error.
			 */
			protected void Default(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Error.Default()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "nil", "Default");
					ctxt.illegalTransition();
				}
				finally
				{
					context.setState(endState);
				}

				return;
			}

			/**
			 * The only way out of Error; every other signal is refused by Default and the machine
			 * stays in Error.
			 */
			protected void InitializeSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Error.InitializeSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Idle", "InitializeSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Idle);
					context.getState().Entry(context);
				}

				return;
			}
		}

		private static final class TrafficSourceEngineSM_Stopping
		extends TrafficSourceEngineSM_Default
		{
			private TrafficSourceEngineSM_Stopping(
				final String name,
				final int id)
			{
				super(name, id);
			}

			protected void Entry(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.enterStopping();
			}

			protected void Exit(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.exitStopping();
			}

			/**
			 * Loopback; StartSig, StopSig, IdleSig or DestroySig sent while stopping are refused
			 * and the machine stays in Stopping.
			 */
			protected void Default(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Stopping.Default()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "nil", "Default");
					ctxt.illegalTransition();
				}
				finally
				{
					context.setState(endState);
				}

				return;
			}

			/**
			 * Normal end of a stop: back to Idle through exitStopping, then enterIdle.
			 */
			protected void DoneSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Stopping.DoneSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Idle", "DoneSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Idle);
					context.getState().Entry(context);
				}

				return;
			}

			/**
			 * Stopping to Error, so exitStopping runs before enterError.
			 */
			protected void ErrorSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Stopping.ErrorSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Error", "ErrorSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Error);
					context.getState().Entry(context);
				}

				return;
			}

			/**
			 * Same target and hooks as DoneSig, but the owner sees InitializeSig as the transition
			 * name.
			 */
			protected void InitializeSig(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Stopping.InitializeSig()");
				}

				context.getState().Exit(context);
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "Idle", "InitializeSig");
				}
				finally
				{
					context.setState(TrafficSourceEngineSM.Idle);
					context.getState().Entry(context);
				}

				return;
			}
		}

		private static final class TrafficSourceEngineSM_Destroyed
		extends TrafficSourceEngineSM_Default
		{
			private TrafficSourceEngineSM_Destroyed(
				final String name,
				final int id)
			{
				super(name, id);
			}

			/**
			 * There is no Exit override because no transition leaves Destroyed.
			 */
			protected void Entry(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();
				ctxt.enterDestroyed();
			}

			/**
			 * Every signal sent in Destroyed ends here, including DestroySig, so a second destroy
			 * is reported through illegalTransition() and enterDestroyed does not run again.
			 */
			protected void Default(TrafficSourceEngineContext context)
			{
				TrafficSourceEngine ctxt = context.getOwner();

				if (context.getDebugFlag())
				{
					PrintStream str = context.getDebugStream();
					str.println("TRANSITION   : TrafficSourceEngineSM.Destroyed.Default()");
				}

				TrafficSourceEngineState endState = context.getState();
				context.clearState();

				try
				{
					ctxt.setComponentState("TrafficSourceEngineSM", "nil", "Default");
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
