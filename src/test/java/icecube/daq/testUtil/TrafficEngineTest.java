/*
 * Runs a traffic source engine and a traffic sink engine, each on its own select thread, over two
 * in-memory Pipes. Before every test, setUp opens fresh pipes and wraps the write end of each in a
 * source channel and the read end in a sink channel, so source channel i feeds sink channel i.
 * tearDown closes both ends afterwards. Each test drives the engines by signals and polls their
 * state names with waitFor. It then checks with assertRejectsIllegalSignal that the present state
 * refuses signals outside its row, and ends with destroy, which fails if a select thread outlives
 * the test.
 */
package icecube.daq.testUtil;

import static icecube.daq.testUtil.EngineAssert.assertRejectsIllegalSignal;
import static icecube.daq.testUtil.EngineAssert.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import icecube.daq.common.DAQdataChannel;
import icecube.daq.common.DAQdataChannelMBean;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TrafficSourceEngine and TrafficSinkEngine over two Pipes.
 */
public class TrafficEngineTest
{
    /**
     * Each pair is handed to assertRejectsIllegalSignal, which checks an engine against these
     * tables in whatever state it is in at that moment.
     */
    private static final String[][] SOURCE_SIGNALS = TrafficSourceEngineSignalListInterface.VALID_SIGNAL_SETS;
    private static final String[][] SOURCE_STATES = TrafficSourceEngineSignalListInterface.VALID_STATE_SETS;
    private static final String[][] SINK_SIGNALS = TrafficSinkEngineSignalListInterface.VALID_SIGNAL_SETS;
    private static final String[][] SINK_STATES = TrafficSinkEngineSignalListInterface.VALID_STATE_SETS;

    /**
     * Index i belongs together across all three arrays: pipes[i] carries what sourceChannels[i]
     * writes to sinkChannels[i].
     */
    private Pipe[] pipes = new Pipe[2];
    private DAQdataChannelMBean[] sourceChannels = new DAQdataChannelMBean[2];
    private DAQdataChannelMBean[] sinkChannels = new DAQdataChannelMBean[2];

    @Before
    public void setUp() throws Exception
    {
        for (int i = 0; i < 2; i++) {
            pipes[i] = Pipe.open();
            // Pipe ends are named from the pipe's side, so the source engine's channel wraps the
            // pipe's sink (write) end and the sink engine's channel wraps its source (read) end.
            sourceChannels[i] = new DAQdataChannel(pipes[i].sink());
            sinkChannels[i] = new DAQdataChannel(pipes[i].source());
        }
    }

    @After
    public void tearDown() throws Exception
    {
        for (int i = 0; i < 2; i++) {
            // Closing an NIO channel that is already closed has no effect, so this is fine even
            // after a test has closed one end itself.
            pipes[i].sink().close();
            pipes[i].source().close();
        }
    }

    /**
     * Waits at most 5 seconds for the select thread to end, so a stuck engine shows up as a
     * failure rather than a leaked thread.
     */
    private static void destroy(TrafficSourceEngine source) throws Exception
    {
        source.destroyEngine();
        source.selectThread.join(5000);
        assertFalse(source.selectThread.isAlive());
    }

    private static void destroy(TrafficSinkEngine sink) throws Exception
    {
        sink.destroyEngine();
        sink.selectThread.join(5000);
        assertFalse(sink.selectThread.isAlive());
    }

    /**
     * A write may take only part of the buffer, so this loops until the buffer is drained; it
     * cannot finish while the pipe stays full and nothing reads it.
     */
    private void write(int pipe, ByteBuffer buffer) throws Exception
    {
        while (buffer.hasRemaining()) {
            pipes[pipe].sink().write(buffer);
        }
    }

    /**
     * Builds one 64-byte record with its body filled and the last-message flag set; the tests use
     * such a record to let a sink in Running or Stopping finish.
     */
    private static ByteBuffer lastMessage() throws Exception
    {
        BufferUtil util = new BufferUtil();
        ByteBuffer buffer = ByteBuffer.allocate(64);
        util.createAndFillBuffer(buffer, util.availableBodyBlen(buffer), 0, 1);
        util.setLastMsgFlag(buffer);
        return buffer;
    }

    @Test
    public void streamFromSourceToSink() throws Exception
    {
        TrafficSinkEngine sink = new TrafficSinkEngine(sinkChannels);
        TrafficSourceEngine source = new TrafficSourceEngine(sourceChannels);
        sink.startEngine();
        source.startEngine();
        // At least two records on each sink channel proves that data flowed on both pipes before
        // the stop.
        waitFor(() -> sinkChannels[0].getRecordsProcessed() >= 2 && sinkChannels[1].getRecordsProcessed() >= 2);
        // The source is seen Idle before the sink is stopped, so the sink is asked to stop only
        // once the source has done writing.
        source.stopEngine();
        waitFor(() -> source.presentState().equals("Idle"));
        sink.stopEngine();
        waitFor(() -> sink.presentState().equals("Idle"));

        for (int i = 0; i < 2; i++) {
            // Every record and byte written on pipe i must be counted by sink channel i, with none
            // lost or counted twice.
            assertEquals(sourceChannels[i].getRecordsProcessed(), sinkChannels[i].getRecordsProcessed());
            assertEquals(sourceChannels[i].getBytesProcessed(), sinkChannels[i].getBytesProcessed());
        }
        assertEquals(0, source.illegalTransitions + sink.illegalTransitions);
        destroy(source);
        destroy(sink);
        assertEquals("Destroyed", source.presentState());
        // These checks run after destroy, so they test the state the engines are left in.
        assertRejectsIllegalSignal(source, SOURCE_SIGNALS, SOURCE_STATES);
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);
    }

    @Test
    public void sinkDisposesOfWhatIsInThePipes() throws Exception
    {
        TrafficSinkEngine sink = new TrafficSinkEngine(sinkChannels);
        // Zero bytes are written before the sink starts: 10000 on pipe 0 and 3 on pipe 1, which is
        // too short even for the 4-byte length word.
        write(0, ByteBuffer.allocate(10000));
        write(1, ByteBuffer.allocate(3));
        sink.startDisposing();
        // Waiting for Disposing first makes sure the later Idle is the one that follows disposing,
        // not the Idle the engine started in.
        waitFor(() -> sink.presentState().equals("Disposing"));
        waitFor(() -> sink.presentState().equals("Idle"));

        // A read of 0 into a 1-byte buffer means the pipe is empty and the channel is not
        // blocking, because a blocking read would wait instead.
        assertEquals(0, pipes[0].source().read(ByteBuffer.allocate(1)));
        assertEquals(0, pipes[1].source().read(ByteBuffer.allocate(1)));
        // No record was counted from the 10000 bytes, so disposing discards bytes without parsing
        // them as records.
        assertEquals(0, sinkChannels[0].getRecordsProcessed());
        destroy(sink);
    }

    /**
     * A length under 4 written by hand sends the sink to Error, which only InitializeSig leaves;
     * its engines then receive again.
     */
    @Test
    public void sinkRecoversFromABrokenMessage() throws Exception
    {
        TrafficSinkEngine sink = new TrafficSinkEngine(sinkChannels);
        sink.startEngine();
        waitFor(() -> sink.presentState().equals("Running"));
        // putInt at index 0 leaves the position at 0, so all 4 bytes are written, and the record's
        // length word reads 2.
        write(0, ByteBuffer.allocate(4).putInt(0, 2));
        waitFor(() -> sink.presentState().equals("Error"));
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);

        sink.initializeEngine();
        waitFor(() -> sink.presentState().equals("Idle"));
        sink.startEngine();
        waitFor(() -> sink.presentState().equals("Running"));
        write(0, lastMessage());
        write(1, lastMessage());
        // Each channel ends with exactly one record, the last message sent after recovery, so the
        // broken 4 bytes were never counted as a record.
        sink.stopEngine();
        waitFor(() -> sink.presentState().equals("Idle"));
        assertEquals(1, sinkChannels[0].getRecordsProcessed());
        assertEquals(1, sinkChannels[1].getRecordsProcessed());
        destroy(sink);
    }

    /**
     * A channel whose reader has gone sends the source to Error; InitializeSig brings it back to
     * Idle, and it starts again.
     */
    @Test
    public void sourceRecoversFromABrokenChannel() throws Exception
    {
        // With the read end of pipe 1 closed before start, the source's writes on that pipe fail.
        pipes[1].source().close();
        TrafficSourceEngine source = new TrafficSourceEngine(sourceChannels);
        source.startEngine();
        waitFor(() -> source.presentState().equals("Error"));
        assertRejectsIllegalSignal(source, SOURCE_SIGNALS, SOURCE_STATES);

        source.initializeEngine();
        waitFor(() -> source.presentState().equals("Idle"));
        // Pipe 1 is still closed, so a restart ends in Error again, while pipe 0 still receives
        // data, as the read below checks.
        source.startEngine();
        waitFor(() -> source.presentState().equals("Error"));
        assertTrue(pipes[0].source().read(ByteBuffer.allocate(8192)) >= 4096);
        source.initializeEngine();
        waitFor(() -> source.presentState().equals("Idle"));
        destroy(source);
    }

    /**
     * Idle, Running and Stopping reject a signal outside their row. A full pipe holds the source
     * in Stopping; the sink, on another pipe, stays there until a last message comes.
     */
    @Test
    public void trafficStatesRejectSignalsOutsideTheirRow() throws Exception
    {
        // The loop ends only when a write takes nothing, which a blocking channel never returns;
        // after it, pipe 0 is full and has no reader.
        while (pipes[0].sink().write(ByteBuffer.allocate(4096)) > 0) {
        }
        // The source gets only the full pipe 0 and the sink only pipe 1, so the engines share no
        // pipe and each can be held in Stopping on its own.
        TrafficSourceEngine source = new TrafficSourceEngine(new DAQdataChannelMBean[] {sourceChannels[0]});
        TrafficSinkEngine sink = new TrafficSinkEngine(new DAQdataChannelMBean[] {sinkChannels[1]});
        // The first check runs before any signal, in the state each engine is built in.
        assertRejectsIllegalSignal(source, SOURCE_SIGNALS, SOURCE_STATES);
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);

        source.startEngine();
        sink.startEngine();
        waitFor(() -> source.presentState().equals("Running") && sink.presentState().equals("Running"));
        assertRejectsIllegalSignal(source, SOURCE_SIGNALS, SOURCE_STATES);
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);

        source.stopEngine();
        sink.stopEngine();
        waitFor(() -> source.presentState().equals("Stopping") && sink.presentState().equals("Stopping"));
        assertRejectsIllegalSignal(source, SOURCE_SIGNALS, SOURCE_STATES);
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);

        // InitializeSig takes the source from Stopping to Idle while pipe 0 stays full, and the
        // last message on pipe 1 lets the sink leave Stopping.
        source.initializeEngine();
        write(1, lastMessage());
        waitFor(() -> source.presentState().equals("Idle") && sink.presentState().equals("Idle"));
        sink.startDisposing();
        waitFor(() -> sink.presentState().equals("Disposing"));
        // Checked while the sink is in Disposing, before it falls back to Idle.
        assertRejectsIllegalSignal(sink, SINK_SIGNALS, SINK_STATES);
        waitFor(() -> sink.presentState().equals("Idle"));
        destroy(source);
        destroy(sink);
    }
}
