package doro.assistance.app.dtmf_recognizer.recognizer;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts and stops the recording task and passes each newly recognised key to the consumer.
 */
public class DmtfControllerRecognizer {

    private IDmtfRecognizer dmtfRecognizer;

    /**
     * volatile so that a stop() made on one thread is seen by a thread polling isStarted().
     */
    private volatile boolean started;

    private char lastKey = ' ';

    public DmtfControllerRecognizer(IDmtfRecognizer dmtfRecognizer) {
        this.dmtfRecognizer = dmtfRecognizer;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Called for every block (64 ms) with the debounced key; only a change to a non-blank key is
     * reported, so a held key is reported once.
     */
    public void keyReady(char key) {
        if (key != lastKey) {
            lastKey = key;
            if (key != ' ') {
                dmtfRecognizer.recognizedKey(key);
            }
        }
    }

    /**
     * Starts recording on the thread pool; does nothing while already started.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Cleared on every start, so the first key of a new session is reported even if it equals
        // the previous session's last key.
        lastKey = ' ';
        // Each start gets its own queue. A task from an earlier start keeps its own queue.
        BlockingQueue<DataBlock> blockingQueue = new LinkedBlockingQueue<DataBlock>();
        new RecognizerTask(this, blockingQueue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The task ends after its current block.
     */
    public void stop() {
        started = false;
    }
}
