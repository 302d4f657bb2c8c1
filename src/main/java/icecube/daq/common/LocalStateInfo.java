/*
 * A context reports each state it enters through setCurrentState. Push and pop keep nested states
 * on a stack, so a pop restores the state saved by the matching push, and every member locks the
 * object.
 */
package icecube.daq.common;

import java.util.LinkedList;

/**
 * Records the current and the last state of a state machine, as reported by its context. Read
 * from other threads than the one that sets it.
 */
public class LocalStateInfo
{
	/**
	 * The target that a context passes for a Default (illegal) transition: no state change.
	 */
	private static final String NO_STATE = "nil";

	private String currentState = "";
	private String lastState = "";
	private LinkedList stateStack = new LinkedList();

	/**
	 * Makes state the current state and the one before it the last state. "nil" keeps both.
	 */
	public synchronized void setCurrentState(String stateMachine, String state, String transition)
	{
		// A null state throws NullPointerException here. Example: Idle, then Running, then nil
		// leaves current Running and last Idle.
		if (state.compareTo(NO_STATE) != 0)
		{
			lastState = currentState;
			currentState = state;
		}
	}

	/**
	 * Keeps the current state on the stack and makes state current.
	 */
	public synchronized void pushStackState(String stateMachine, String state, String transition)
	{
		stateStack.addLast(currentState);
		setCurrentState(stateMachine, state, transition);
	}

	/**
	 * Makes the state kept by the last push current again.
	 */
	public synchronized void popStackState(String transition)
	{
		lastState = currentState;
		// A pop with no matching push makes removeLast throw NoSuchElementException.
		currentState = (String) stateStack.removeLast();
	}

	public synchronized String getCurrentState()
	{
		return currentState;
	}

	public synchronized String getLastState()
	{
		return lastState;
	}
}
