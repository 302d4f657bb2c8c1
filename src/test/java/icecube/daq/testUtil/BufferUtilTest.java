/*
 * Builds, patches and verifies one message, and checks that a body one byte too big is refused.
 */
package icecube.daq.testUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BufferUtilTest
{
    private BufferUtil util = new BufferUtil();

    @Test
    public void builtMessageVerifiesUntilABodyByteChanges() throws Exception
    {
        ByteBuffer buffer = ByteBuffer.allocate(util.requiredRawBufferBlen(100));
        // A body of 68 plus the 32-byte header fills the 100-byte buffer exactly.
        util.createAndFillBuffer(buffer, 68, 9, 2);
        util.setLastMsgFlag(buffer);
        // Header changes after filling keep the body valid, since the pattern uses only the type
        // and the position.
        util.setSequenceNumber(buffer, 10);

        assertEquals(100, buffer.getInt(0));
        assertEquals(0, buffer.position());
        assertTrue(util.isLastMessage(buffer));
        assertTrue(util.verifyBufferContents(buffer));
        // Flips the low bit of the last body byte, at position 99.
        buffer.put(99, (byte) (buffer.get(99) ^ 1));
        assertFalse(util.verifyBufferContents(buffer));
    }

    @Test
    public void bodyThatDoesNotFitThrows()
    {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        try {
            // availableBodyBlen gives 64 - 32 = 32, so a body of 33 makes a length of 65, which
            // must throw.
            util.createAndFillBuffer(buffer, util.availableBodyBlen(buffer) + 1, 0, 0);
            fail("no exception");
        }
        catch (Exception expected) {
        }
    }
}
