package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 *
 * This class reads any data not interpreted from a stream as it comes in and on the fly.
 */
public class StreamGobbler implements IStreamGobbler {

    /**
     *
     * The reader we use.
     */
    private BufferedReader reader = null;

    /**
     *
     * The list the read lines are added to.
     */
    private List<String> lines = null;

    /**
     *
     * The listener to listen if a line comes in.
     */
    private IOnLineListener listener = null;

    /**
     *
     * The thread we run.
     */
    private Thread thread = null;

    static {
        new Logger();
    }

    /**
     *
     * The constructor, sets the modes of operation.
     *
     * @param in        The input stream.
     * @param listener  The listener to listen if a line comes in.
     */
    public StreamGobbler(InputStream in, IOnLineListener listener) throws NullPointerException {
        reader = new BufferedReader(new InputStreamReader(in));
        this.listener = listener;
    }

    /**
     *
     * The constructor, sets the modes of operation.
     *
     * @param in        The input stream.
     * @param container The list into in the read lines should be written.
     */
    public StreamGobbler(InputStream in, List<String> container) throws NullPointerException {
        reader = new BufferedReader(new InputStreamReader(in));
        lines = container;
    }

    /**
     * Suspends the calling thread until the thread of this StreamGobbler ends.
     */
    @Override
    public void join() throws InterruptedException {
        thread.join();
    }

    /** @see Runnable#run() */
    @Override
    public void run() {
        String line;
        try {
            //Read every line of the stream.
            while((line = reader.readLine()) != null){
                //If lines should be written into store the lines so we can use them later.
                if(lines != null){
                    lines.add(line);
                }
                //If a listener has been assigned fire a line event for him to handle.
                if(listener != null){
                    listener.onLine(line);
                }
            }
        } catch(IOException ignore){
            //If an I/O error occurs we can't do much so we just ignore it.
        }
        try {
            reader.close();
        } catch(IOException ignore){
            //If an exception occurs while closing there is not much hope
            //to fix it so we just ignore it.
        }
    }

    /** @see IStreamGobbler#start() */
    @Override
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

}
