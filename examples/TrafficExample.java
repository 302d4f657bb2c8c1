/*
 * Runs both traffic engines end to end over in-process pipes and reports what they counted. Each
 * pipe's writing end goes to the source engine and its reading end to the sink engine, so channel
 * i of one side feeds channel i of the other. The start and stop calls only queue signals for each
 * engine's select thread. So the program polls presentState() until both sides are Idle before it
 * prints, and exits with status 1 if they never get there.
 */
import icecube.daq.common.DAQdataChannel;
import icecube.daq.common.DAQdataChannelMBean;
import icecube.daq.testUtil.TrafficSinkEngine;
import icecube.daq.testUtil.TrafficSinkEngineStateInterface;
import icecube.daq.testUtil.TrafficSourceEngine;
import icecube.daq.testUtil.TrafficSourceEngineStateInterface;

import java.nio.channels.Pipe;

/**
 * Runs a TrafficSourceEngine into a TrafficSinkEngine over two Pipes for the number of seconds
 * given as the argument (default 2), then prints what each side counted per channel.
 */
public class TrafficExample
{
    public static void main(String[] args) throws Exception
    {
        // A non-numeric argument makes parseInt throw NumberFormatException before any pipe is
        // opened.
        int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        DAQdataChannelMBean[] sourceChannels = new DAQdataChannelMBean[2];
        DAQdataChannelMBean[] sinkChannels = new DAQdataChannelMBean[2];
        for (int i = 0; i < 2; i++) {
            Pipe pipe = Pipe.open();
            sourceChannels[i] = new DAQdataChannel(pipe.sink());
            sinkChannels[i] = new DAQdataChannel(pipe.source());
        }
        TrafficSinkEngine sink = new TrafficSinkEngine(sinkChannels);
        TrafficSourceEngine source = new TrafficSourceEngine(sourceChannels);

        sink.startEngine();
        source.startEngine();
        Thread.sleep(seconds * 1000L);
        source.stopEngine();
        sink.stopEngine();
        // At most 1000 polls of 10 ms, about 10 s, for both engines to report Idle.
        for (int i = 0; i < 1000 &&
                 !(source.presentState().equals(TrafficSourceEngineStateInterface.STATE_IDLE) &&
                   sink.presentState().equals(TrafficSinkEngineStateInterface.STATE_IDLE)); i++) {
            Thread.sleep(10);
        }

        for (int i = 0; i < 2; i++) {
            System.out.println("channel " + i +
                ": source records " + sourceChannels[i].getRecordsProcessed() +
                ", bytes " + sourceChannels[i].getBytesProcessed() +
                "; sink records " + sinkChannels[i].getRecordsProcessed() +
                ", bytes " + sinkChannels[i].getBytesProcessed());
        }
        System.out.println("source state: " + source.presentState() +
            ", sink state: " + sink.presentState());
        if (!source.presentState().equals(TrafficSourceEngineStateInterface.STATE_IDLE) ||
            !sink.presentState().equals(TrafficSinkEngineStateInterface.STATE_IDLE)) {
            System.exit(1);
        }
        // Only destroy ends the select loops, and their threads are not daemon threads, so without
        // these calls the JVM would keep running after main returns.
        source.destroyEngine();
        sink.destroyEngine();
    }
}
