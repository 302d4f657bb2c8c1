/*
 * Checks that a nil state leaves current and last alone, that a push records the state it leaves
 * as last, and that a pop makes the pushed-over state current again.
 */
package icecube.daq.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalStateInfoTest
{
    @Test
    public void nilKeepsTheStateAndPopRestoresThePushedOne()
    {
        LocalStateInfo info = new LocalStateInfo();
        info.setCurrentState("SM", "Idle", "IdleSig");
        info.setCurrentState("SM", "Running", "StartSig");
        info.setCurrentState("SM", "nil", "Default");
        assertEquals("Running", info.getCurrentState());
        assertEquals("Idle", info.getLastState());

        info.pushStackState("SM", "Nested", "PushSig");
        assertEquals("Nested", info.getCurrentState());
        assertEquals("Running", info.getLastState());
        // The pop also makes Nested the last state, which is not asserted.
        info.popStackState("PopSig");
        assertEquals("Running", info.getCurrentState());
    }
}
