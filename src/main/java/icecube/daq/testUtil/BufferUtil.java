/*
 * A sender calls createAndFillBuffer once and can then patch the sequence number and the last flag
 * in place. The body pattern depends only on the type and the byte position, so those header
 * changes never break verifyBufferContents.
 */
package icecube.daq.testUtil;

import java.nio.ByteBuffer;

/**
 * Builds and checks the messages sent by MsgTransmitEngine and received by MsgReceiveEngine.
 * A message is a 32-byte header followed by a body:
 *   offset  0  int  message length in bytes, header and length field included
 *   offset  4  int  sequence number
 *   offset  8  int  buffer type
 *   offset 12  int  last-message flag (0 or 1)
 * Each body byte holds a pattern of the buffer type and its position in the message. All
 * members read and write at absolute positions, so no caller's position or limit moves.
 */
public class BufferUtil
{
	/**
	 * Header bytes 16 to 31 are neither written nor checked by these members.
	 */
	private static final int HEADER_BLEN = 32;
	private static final int LENGTH_OFFSET = 0;
	private static final int SEQUENCE_OFFSET = 4;
	private static final int TYPE_OFFSET = 8;
	private static final int LAST_MSG_OFFSET = 12;

	/**
	 * Capacity a buffer needs for a message of blen bytes, never less than the header.
	 */
	public int requiredRawBufferBlen(int blen)
	{
		// Example: 100 gives 100, 10 gives 32.
		return Math.max(blen, HEADER_BLEN);
	}

	/**
	 * Body bytes that fit in the buffer after the header.
	 */
	public int availableBodyBlen(ByteBuffer buffer)
	{
		// Negative when the capacity is under 32 bytes.
		return buffer.capacity() - HEADER_BLEN;
	}

	/**
	 * Writes the header, with the last-message flag clear, and fills bodyBlen body bytes.
	 */
	public void createAndFillBuffer(ByteBuffer buffer, int bodyBlen, int seqNumber, int type)
		throws Exception
	{
		int length = HEADER_BLEN + bodyBlen;
		// Example: a capacity of 100 takes a body of 68 (length 100) but throws for 69 (length
		// 101).
		if (length > buffer.capacity())
		{
			throw new Exception("Body of " + bodyBlen + " bytes does not fit in a buffer of " +
				buffer.capacity() + " bytes");
		}
		buffer.putInt(LENGTH_OFFSET, length);
		buffer.putInt(SEQUENCE_OFFSET, seqNumber);
		buffer.putInt(TYPE_OFFSET, type);
		buffer.putInt(LAST_MSG_OFFSET, 0);
		for (int i = HEADER_BLEN; i < length; i++)
		{
			// Positions are absolute, so the first body byte uses 32: type 2 gives (byte)(2*31+32)
			// = 94.
			buffer.put(i, pattern(type, i));
		}
	}

	public void setSequenceNumber(ByteBuffer buffer, int seqNumber)
	{
		buffer.putInt(SEQUENCE_OFFSET, seqNumber);
	}

	public int getSequenceNumber(ByteBuffer buffer)
	{
		return buffer.getInt(SEQUENCE_OFFSET);
	}

	public void setLastMsgFlag(ByteBuffer buffer)
	{
		buffer.putInt(LAST_MSG_OFFSET, 1);
	}

	public boolean isLastMessage(ByteBuffer buffer)
	{
		return buffer.getInt(LAST_MSG_OFFSET) != 0;
	}

	/**
	 * True only when the length holds the header and fits in the buffer, and every body byte up
	 * to the length matches the pattern for the type in the header.
	 */
	public boolean verifyBufferContents(ByteBuffer buffer)
	{
		int length = buffer.getInt(LENGTH_OFFSET);
		// Checked before the loop so that a bad length can never make get(i) read past the
		// capacity; bytes after the length are ignored.
		if (length < HEADER_BLEN || length > buffer.capacity())
		{
			return false;
		}
		int type = buffer.getInt(TYPE_OFFSET);
		for (int i = HEADER_BLEN; i < length; i++)
		{
			if (buffer.get(i) != pattern(type, i))
			{
				return false;
			}
		}
		return true;
	}

	private byte pattern(int type, int position)
	{
		// The cast keeps the low 8 bits, so the pattern repeats every 256 positions.
		return (byte) (type * 31 + position);
	}
}
