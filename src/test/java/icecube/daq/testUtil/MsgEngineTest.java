/*
 * Puts one transmit engine and one receive engine on the two ends of a pipe, sharing one selector
 * that runUntil drives the way the traffic engines' select loop does: select, timers, then ready
 * keys. The test itself is the notification target and counts stops and errors. Process times are
 * 1 by default and 10000 where a test needs an engine to stay in Process.
 */
package icecube.daq.testUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import icecube.daq.common.DAQdataChannel;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * MsgTransmitEngine into MsgReceiveEngine over a Pipe, with the select loop run on the test
 * thread.
 */
public class MsgEngineTest implements TrafficCompletionNotification
{
    private Pipe pipe;
    private Selector selector;
    private DAQdataChannel sendChannel;
    private DAQdataChannel recvChannel;
    private MsgTransmitEngine transmit;
    private MsgReceiveEngine receive;
    /**
     * Changed only on the test thread, since every engine call, runUntil included, runs here.
     */
    private int stops = 0;
    private int errors = 0;

    public void trafficStopNotification(String msg)
    {
        stops++;
    }

    public void trafficErrorNotification(String msg)
    {
        errors++;
    }

    @Before
    public void setUp() throws Exception
    {
        pipe = Pipe.open();
        selector = Selector.open();
        sendChannel = new DAQdataChannel(pipe.sink());
        recvChannel = new DAQdataChannel(pipe.source());
        transmit = new MsgTransmitEngine(sendChannel, selector, this);
        receive = new MsgReceiveEngine(recvChannel, selector, this);
        transmit.setProcessTime(1);
        receive.setProcessTime(1);
    }

    @After
    public void tearDown() throws Exception
    {
        // Closing a channel that the test already closed has no effect.
        selector.close();
        pipe.sink().close();
        pipe.source().close();
    }

    /**
     * Runs the select loop at least once and until done holds, or fails after 5 s.
     */
    private void runUntil(BooleanSupplier done) throws Exception
    {
        long end = System.currentTimeMillis() + 5000;
        // A do-while, so runUntil(() -> true) makes exactly one pass; tests use that to put a
        // select between a state change and the next start.
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            selector.select(5);
            transmit.processTimer();
            receive.processTimer();
            Iterator keys = selector.selectedKeys().iterator();
            while (keys.hasNext()) {
                SelectionKey key = (SelectionKey) keys.next();
                keys.remove();
                if (!key.isValid()) {
                    continue;
                }
                // Both engines share the selector, so the attachment's type picks the engine.
                if (key.attachment() instanceof MsgTransmitEngine) {
                    ((MsgTransmitEngine) key.attachment()).processSelect(key);
                }
                else {
                    ((MsgReceiveEngine) key.attachment()).processSelect(key);
                }
            }
        } while (!done.getAsBoolean());
    }

    private void write(ByteBuffer buffer) throws Exception
    {
        // The sink is non-blocking, so a write may take only part of the buffer; this loops until
        // all of it is in the pipe.
        while (buffer.hasRemaining()) {
            pipe.sink().write(buffer);
        }
    }

    private ByteBuffer message(int seqNumber) throws Exception
    {
        BufferUtil util = new BufferUtil();
        ByteBuffer buffer = ByteBuffer.allocate(256);
        // A body of 256 - 32 = 224 bytes, of type 1.
        util.createAndFillBuffer(buffer, util.availableBodyBlen(buffer), seqNumber, 1);
        return buffer;
    }

    @Test
    public void sendLastAndStopEndsTheStreamOnBothSides() throws Exception
    {
        receive.startEngine();
        transmit.startEngine();
        // Waits for at least three records sent before the stream is ended.
        runUntil(() -> sendChannel.getRecordsProcessed() >= 3);
        transmit.sendLastAndStop();
        // One stop from each side: the sender after its last message, the receiver on getting it.
        runUntil(() -> stops == 2);

        assertEquals("Idle", transmit.presentState());
        assertEquals("Idle", receive.presentState());
        assertEquals(0, errors);
        assertEquals(sendChannel.getRecordsProcessed(), recvChannel.getRecordsProcessed());
        // At default settings every record is expected to be 4096 bytes.
        assertEquals(4096 * sendChannel.getRecordsProcessed(), recvChannel.getBytesProcessed());
        assertEquals(sendChannel.getRecordsProcessed(), receive.seqNumber);
    }

    /**
     * Each bad message, and the sender closing in a body or a header, sends the receiver to Error
     * with a notification; only InitializeSig brings it back to Idle. Only whole messages count.
     */
    @Test
    public void receiverRejectsBadMessages() throws Exception
    {
        ByteBuffer changedByte = message(0);
        // Position 100 lies in the body (32 to 255), so only the pattern check can catch it.
        changedByte.put(100, (byte) (changedByte.get(100) + 1));
        // A 4-byte write holding a length of 3, shorter than the 32-byte header.
        ByteBuffer shortLength = ByteBuffer.allocate(4).putInt(0, 3);
        // Cases: a changed body byte; sequence 2 after 0; a length below the header; the first 100
        // bytes, then close; nothing, then close. The closing cases come last, since a closed sink
        // stays closed.
        ByteBuffer[][] cases = {{changedByte}, {message(0), message(2)}, {shortLength},
                                {message(0).limit(100)}, {}};

        for (int i = 0; i < cases.length; i++) {
            long bytes = recvChannel.getBytesProcessed();
            // Each case starts from Idle, which the previous case's InitializeSig restored.
            receive.startEngine();
            for (int j = 0; j < cases[i].length; j++) {
                write(cases[i][j]);
            }
            if (i >= 3) {
                // In case 4 the sink is already closed, and the second close does nothing.
                pipe.sink().close();
            }
            runUntil(() -> receive.presentState().equals("Error"));
            assertEquals(i + 1, errors);
            // Only case 1 adds bytes: its first message, 256 bytes, is whole and in order before
            // the bad one, and the 100 bytes of case 3 are never counted.
            assertEquals(i == 1 ? bytes + 256 : bytes, recvChannel.getBytesProcessed());

            receive.stopEngine();
            // stopEngine leaves the receiver in Error; only the direct InitializeSig below brings
            // it back.
            assertEquals("Error", receive.presentState());
            receive.transition(MsgReceiveEngineSigInterface.SIG_INITIALIZESIG);
            assertEquals("Idle", receive.presentState());
            runUntil(() -> true);
        }
    }

    @Test
    public void injectedErrorsAndTheWayBack() throws Exception
    {
        // A long process time holds the sender in Process while the error is injected.
        transmit.setProcessTime(10000);
        transmit.startEngine();
        runUntil(() -> transmit.presentState().equals("Process"));
        transmit.injectError();
        assertEquals("Error", transmit.presentState());
        transmit.stopEngine();
        // Unlike the receiver, the sender leaves Error on stopEngine.
        assertEquals("Idle", transmit.presentState());

        receive.startEngine();
        receive.injectError();
        assertEquals("Error", receive.presentState());
        // One notification from each injected error.
        assertEquals(2, errors);
        receive.transition(MsgReceiveEngineSigInterface.SIG_INITIALIZESIG);
        assertEquals("Idle", receive.presentState());
    }

    /**
     * Every state a test can hold the engines in rejects a signal outside its row.
     */
    @Test
    public void statesRejectSignalsOutsideTheirRow() throws Exception
    {
        String[][] sendSignals = MsgTransmitEngineSignalListInterface.VALID_SIGNAL_SETS;
        String[][] sendStates = MsgTransmitEngineSignalListInterface.VALID_STATE_SETS;
        String[][] recvSignals = MsgReceiveEngineSignalListInterface.VALID_SIGNAL_SETS;
        String[][] recvStates = MsgReceiveEngineSignalListInterface.VALID_STATE_SETS;

        EngineAssert.assertRejectsIllegalSignal(transmit, sendSignals, sendStates);
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
        // Moves from Idle to Disposing, so that state's row is checked too.
        receive.startDisposing();
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
        receive.stopEngine();
        // One pass between stopping and the next start.
        runUntil(() -> true);

        transmit.setProcessTime(10000);
        receive.setProcessTime(10000);
        // Started before the sender, so its first state is checked while the pipe is still empty.
        receive.startEngine();
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
        transmit.startEngine();
        EngineAssert.assertRejectsIllegalSignal(transmit, sendSignals, sendStates);
        runUntil(() -> receive.presentState().equals("RecvBody"));
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
        runUntil(() -> receive.presentState().equals("Process"));
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
        EngineAssert.assertRejectsIllegalSignal(transmit, sendSignals, sendStates);

        // Both engines are now in Error, the last state checked for each.
        transmit.injectError();
        receive.injectError();
        EngineAssert.assertRejectsIllegalSignal(transmit, sendSignals, sendStates);
        EngineAssert.assertRejectsIllegalSignal(receive, recvSignals, recvStates);
    }

    @Test
    public void settersTakeEffectOnlyInIdle() throws Exception
    {
        transmit.setBufferSize(64);
        transmit.setBufferType(5);
        transmit.setProcessTime(10000);
        transmit.startEngine();
        // Set after startEngine; the asserts below show that none of them took effect.
        transmit.setBufferSize(128);
        transmit.setBufferType(7);
        transmit.setProcessTime(1);
        runUntil(() -> transmit.presentState().equals("Process"));

        // A single 64-byte message is expected, built with the size and type set in Idle.
        assertEquals(64, sendChannel.getBytesProcessed());
        assertEquals(64, transmit.getBufferSize());
        assertEquals(5, transmit.getBufferType());
        assertEquals(10000, transmit.getProcessTime());
        ByteBuffer sent = ByteBuffer.allocate(64);
        pipe.source().read(sent);
        assertTrue(new BufferUtil().verifyBufferContents(sent));
        // Offset 8 holds the buffer type.
        assertEquals(5, sent.getInt(8));
    }
}
