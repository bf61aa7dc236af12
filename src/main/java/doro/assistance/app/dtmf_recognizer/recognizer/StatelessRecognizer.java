package doro.assistance.app.dtmf_recognizer.recognizer;

import doro.assistance.app.dtmf_recognizer.models.Spectrum;

/**
 * Guesses the DTMF key of a single spectrum, without history; ' ' for silence or noise.
 */
public class StatelessRecognizer {

    /**
     * Sample rate of the recording (RecognizerTask records at 16000 Hz).
     */
    public static final int SAMPLE_RATE = 16000;

    private static final int[] ROW_FREQUENCIES = { 697, 770, 852, 941 };

    private static final int[] COLUMN_FREQUENCIES = { 1209, 1336, 1477, 1633 };

    /**
     * Indexed [row][column] in the order of ROW_FREQUENCIES and COLUMN_FREQUENCIES.
     */
    private static final char[][] KEYS = {
            { '1', '2', '3', 'A' },
            { '4', '5', '6', 'B' },
            { '7', '8', '9', 'C' },
            { '*', '0', '#', 'D' } };

    /**
     * A tone must reach this share of the block peak.
     */
    private static final double MIN_STRENGTH = 0.3;

    /**
     * A tone must be this many times stronger than the next tone of its group.
     */
    private static final double MIN_DOMINANCE = 2.0;

    private Spectrum spectrum;

    private char recognizedKey;

    public StatelessRecognizer(Spectrum spectrum) {
        this.spectrum = spectrum;
        recognizedKey = recognize();
    }

    public char getRecognizedKey() {
        return recognizedKey;
    }

    private char recognize() {
        // Block peak without the DC bin, so a recording offset does not hide the tones.
        double peak = 0;
        // An all-zero block, or one with energy only in bin 0, gives peak 0 and counts as silence.
        for (int i = 1; i < spectrum.length(); ++i) {
            peak = Math.max(peak, spectrum.get(i));
        }
        if (peak <= 0) {
            return ' ';
        }

        int row = strongest(ROW_FREQUENCIES, peak);
        int column = strongest(COLUMN_FREQUENCIES, peak);
        if (row < 0 || column < 0) {
            return ' ';
        }
        return KEYS[row][column];
    }

    /**
     * Index of the dominant frequency of the group, or -1 if none is strong and dominant enough.
     */
    private int strongest(int[] frequencies, double peak) {
        int best = -1;
        double bestValue = 0;
        double secondValue = 0;
        for (int i = 0; i < frequencies.length; ++i) {
            double value = level(frequencies[i]);
            // On a tie the later frequency only raises secondValue. The dominance test then fails,
            // so two equal tones yield -1.
            if (value > bestValue) {
                secondValue = bestValue;
                bestValue = value;
                best = i;
            } else if (value > secondValue) {
                secondValue = value;
            }
        }
        // best stays -1 only when every level is 0. Example: best 10 and second 6 are rejected
        // because 10 < 2 * 6.
        if (best < 0 || bestValue < MIN_STRENGTH * peak || bestValue < MIN_DOMINANCE * secondValue) {
            return -1;
        }
        return best;
    }

    /**
     * Largest magnitude within one bin of the frequency.
     */
    private double level(int frequency) {
        int blockSize = 2 * spectrum.length();
        // At 16000 Hz with blockSize 1024 (spectrum length 512), 697 Hz maps to 697 * 1024 / 16000
        // = 44.6, rounded to bin 45. Each bin is 15.6 Hz wide.
        int bin = (int) Math.round((double) frequency * blockSize / SAMPLE_RATE);
        double value = 0;
        // Clamped to the spectrum, so a tone near either edge checks fewer than three bins.
        for (int i = Math.max(0, bin - 1); i <= Math.min(spectrum.length() - 1, bin + 1); ++i) {
            value = Math.max(value, spectrum.get(i));
        }
        return value;
    }
}
