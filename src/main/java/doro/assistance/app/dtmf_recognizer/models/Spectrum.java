/*
 * Holds the caller's array of spectrum magnitudes and can scale it in place so the largest value
 * becomes 1.0.
 */
package doro.assistance.app.dtmf_recognizer.models;

public class Spectrum {

    private double[] spectrum;

    private int length;

    public Spectrum(double[] spectrum) {
        this.spectrum = spectrum;
        length = spectrum.length;
    }

    public void normalize() {
        double max = 0;
        for (int i = 0; i < length; ++i) {
            if (max <  spectrum[i]) {
                max = spectrum[i];
            }    
        }

        // If no value is above zero, max stays 0 and the array is left unchanged, so there is no
        // division by zero.
        if (max != 0) {
            for (int i = 0; i < length; ++i) {
                 spectrum[i] /= max;
            }
        }
    }
    
    public double get(int index) {
        return  spectrum[index];
    }
    
    public int length() {
        return  length;
    }

}
