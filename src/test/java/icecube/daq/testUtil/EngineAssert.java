/*
 * Test helpers. waitFor polls a condition against a 5 s deadline, and assertRejectsIllegalSignal
 * drives any engine by reflection, so one check serves all their state tables.
 */
package icecube.daq.testUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Checks shared by the engine tests.
 */
class EngineAssert
{
    /**
     * Waits until done holds, polling every 5 ms, or fails after 5 s.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * Sends the engine, in its present state, a signal that is missing from that state's row of
     * signalSets, and checks that it counts as illegal and leaves the state as it was. All four
     * engines have presentState(), transition(String) and illegalTransitions.
     */
    static void assertRejectsIllegalSignal(Object engine, String[][] signalSets,
                                           String[][] stateSets) throws Exception
    {
        Class type = engine.getClass();
        String state = (String) type.getMethod("presentState").invoke(engine);
        int row = 0;
        // Column 1 of a state row holds the state name; an unknown state runs off the array and
        // throws ArrayIndexOutOfBoundsException.
        while (!stateSets[row][1].equals(state)) {
            row++;
        }
        String signal = null;
        // Takes the first signal, row by row, that is not Default and not in this state's row; if
        // there is no such signal, the search also runs off the array.
        for (int i = 0; signal == null; i++) {
            for (int j = 0; j < signalSets[i].length && signal == null; j++) {
                String candidate = signalSets[i][j];
                if (!candidate.equals("Default") && !Arrays.asList(signalSets[row]).contains(candidate)) {
                    signal = candidate;
                }
            }
        }
        int before = type.getField("illegalTransitions").getInt(engine);
        // Uses getDeclaredMethod because transition is package-private; the call works since this
        // class is in the same package.
        type.getDeclaredMethod("transition", String.class).invoke(engine, signal);
        assertEquals(state + " rejects " + signal, before + 1, type.getField("illegalTransitions").getInt(engine));
        assertEquals(state, type.getMethod("presentState").invoke(engine));
    }
}
