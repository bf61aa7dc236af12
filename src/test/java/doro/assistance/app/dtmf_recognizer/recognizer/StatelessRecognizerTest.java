package doro.assistance.app.dtmf_recognizer.recognizer;

import static org.junit.Assert.assertEquals;

import doro.assistance.app.dtmf_recognizer.models.Spectrum;

import org.junit.Test;

/**
 * One 64 ms block as RecognizerTask handles it: DataBlock -> FFT -> normalize -> StatelessRecognizer.
 */
public class StatelessRecognizerTest {

    /**
     * 1024 samples, one block as in the class comment.
     */
    private static final int BLOCK = 1024;

    private static short[] tone(double... frequencies) {
        short[] samples = new short[BLOCK];
        for (int i = 0; i < BLOCK; i++) {
            double value = 0;
            for (double f : frequencies) {
                // Each tone has amplitude 8000: two peak at 16000 and three at 24000, all within
                // the short range of 32767.
                value += 8000 * Math.sin(2 * Math.PI * f * i / StatelessRecognizer.SAMPLE_RATE);
            }
            samples[i] = (short) value;
        }
        return samples;
    }

    private static char recognize(short[] samples, int readCount) {
        // readCount is passed apart from the array length, as the recorder reports it.
        Spectrum spectrum = new DataBlock(samples, BLOCK, readCount).FFT();
        spectrum.normalize();
        return new StatelessRecognizer(spectrum).getRecognizedKey();
    }

    @Test
    public void dualTonesGiveTheirKeysAndSilenceGivesBlank() {
        char[] keys = { '1', '5', '#', 'D' };
        // Each pair is a row tone and a column tone: 697 + 1209 Hz is '1', 941 + 1633 Hz is 'D'.
        double[][] tones = { { 697, 1209 }, { 770, 1336 }, { 941, 1477 }, { 941, 1633 } };
        for (int k = 0; k < keys.length; k++) {
            assertEquals(keys[k], recognize(tone(tones[k]), BLOCK));
        }
        // An all-zero block has no peak and gives a blank.
        assertEquals(' ', recognize(new short[BLOCK], BLOCK));
    }

    @Test
    public void incompleteToneOrFailedReadGivesBlank() {
        // Only the row tone: no column is present, so no key.
        assertEquals(' ', recognize(tone(852), BLOCK));
        // Two row tones of equal strength: no row dominates.
        assertEquals(' ', recognize(tone(697, 770, 1209), BLOCK));
        // The recorder reuses its array: a failed read (negative count) must not see the old tone.
        assertEquals(' ', recognize(tone(697, 1209), -3));
    }
}
