/*
 * Runs the key detection loop off the UI thread while the controller reports it is started. Each
 * pass reads one block of microphone samples and puts it through the blocking queue. It then turns
 * the block into a normalized spectrum, classifies it with a new StatelessRecognizer, and
 * debounces the result with a single Recognizer. The spectrum and key are published so that
 * onProgressUpdate can hand the key to the controller on the UI thread.
 */
package doro.assistance.app.dtmf_recognizer.recognizer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;

import doro.assistance.app.dtmf_recognizer.models.Spectrum;
import doro.assistance.app.utils.LogUtils;

import java.util.concurrent.BlockingQueue;

public class RecognizerTask extends AsyncTask<Void, Object, Void> {

    DmtfControllerRecognizer controller;

    int frequency = StatelessRecognizer.SAMPLE_RATE;
    int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Number of 16-bit samples read per block and handed to DataBlock.
     */
    int blockSize = 1024;

    BlockingQueue<DataBlock> blockingQueue;

    private Recognizer recognizer;

    public RecognizerTask(DmtfControllerRecognizer dmtfControllerRecognizer,BlockingQueue<DataBlock> blockingQueue) {
        this.controller = dmtfControllerRecognizer;
        this.blockingQueue = blockingQueue;
        recognizer = new Recognizer();
    }

    @Override
    protected Void doInBackground(Void... none) {
        AudioRecord audioRecord = null;
        try
        {
            // The recorder buffer uses the platform minimum for this rate, channel and encoding,
            // not the block size.
            int bufferSize=AudioRecord.getMinBufferSize(frequency,channelConfiguration,audioEncoding);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfiguration, audioEncoding, bufferSize);
            short[] bufferSamples = new short[blockSize];
            audioRecord.startRecording();
            while (controller.isStarted())
            {
                // The same sample array is refilled on each pass. The count actually read goes
                // into the DataBlock beside the nominal size.
                int bufferReadResult = audioRecord.read(bufferSamples, 0, blockSize);
                DataBlock block = new DataBlock(bufferSamples,blockSize,bufferReadResult);

                blockingQueue.put(block);

                // Takes a block back from the same queue right after putting one. put and take
                // block when the queue is full or empty.
                DataBlock dataBlock = blockingQueue.take();
                Spectrum spectrum = dataBlock.FFT();
                spectrum.normalize();
                StatelessRecognizer statelessRecognizer = new StatelessRecognizer(spectrum);

                // The Recognizer keeps state across passes, so its debouncing spans blocks; the
                // StatelessRecognizer is rebuilt for each spectrum.
                publishProgress(spectrum, recognizer.getRecognizedKey(statelessRecognizer.getRecognizedKey()));
             }
            audioRecord.stop();
            audioRecord.release();
        }catch(Exception ex)
        {
            // stop can throw IllegalStateException if recording never started; that is logged so
            // that release still runs.
            if(audioRecord!=null) {
                try {
                    audioRecord.stop();
                }catch(IllegalStateException ise)
                {
                    LogUtils.e("SCAIP",ise.getMessage());

                }
                audioRecord.release();
            }
            LogUtils.e("SCAIP",ex.getMessage());
        }
        return null;
    }


    @Override
    protected void onProgressUpdate(Object... values) {
        // values[1] is the boxed key char from publishProgress; the spectrum in values[0] is not
        // used here.
        Character character = (Character) values[1];
        controller.keyReady(character);
    }


}
