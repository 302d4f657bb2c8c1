/*
 * Runs the example for one second with standard output captured. It checks that on each channel
 * the source sent some records and the sink counted the same number, and that both engines ended
 * Idle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TrafficExampleTest
{
    @Test
    public void bothSidesCountTheSameRecordsAndEndIdle() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            TrafficExample.main(new String[] {"1"});
        }
        finally {
            // Restored in finally, so a throwing main does not leave later tests writing into the
            // buffer.
            System.setOut(stdout);
        }
        String printed = out.toString();
        // Captures the source and sink record counts of one line; the source byte count is
        // skipped.
        Matcher channel = Pattern.compile("source records (\\d+), bytes \\d+; sink records (\\d+)").matcher(printed);
        for (int i = 0; i < 2; i++) {
            assertTrue(printed, channel.find());
            assertTrue(printed, Integer.parseInt(channel.group(1)) > 0);
            assertEquals(printed, channel.group(1), channel.group(2));
        }
        assertTrue(printed, printed.contains("source state: Idle, sink state: Idle"));
    }
}
