package doro.assistance.app.dtmf_recognizer.recognizer;

import doro.assistance.app.dtmf_recognizer.models.Spectrum;

/**
 * One block of recorded samples. The samples are copied, because the recorder reuses its array;
 * a short or failed read (negative count) leaves the rest of the block silent.
 */
public class DataBlock {

    private double[] block;

    /**
     * @param buffer         recorded samples
     * @param blockSize      FFT size, a power of two
     * @param bufferReadSize number of valid samples in buffer
     */
    public DataBlock(short[] buffer, int blockSize, int bufferReadSize) {
        this.block = new double[blockSize];
        // The three-way minimum keeps a read count larger than either array from indexing past its
        // end. A count of zero or less skips the loop.
        int count = Math.min(Math.min(bufferReadSize, blockSize), buffer.length);
        for (int i = 0; i < count; ++i) {
            block[i] = buffer[i];
        }
    }

    /**
     * Radix-2 FFT of the block; returns the magnitudes of bins 0 .. blockSize/2 - 1.
     */
    public Spectrum FFT() {
        int blockSize = block.length;
        double[] re = new double[blockSize];
        double[] im = new double[blockSize];

        // bit-reversal permutation
        int bits = Integer.numberOfTrailingZeros(blockSize);
        for (int i = 0; i < blockSize; ++i) {
            // Reverses the low bits of i. With blockSize 1024, bits is 10, so i = 1 lands at 512
            // and i = 3 lands at 768. This holds only when blockSize is a power of two.
            int j = Integer.reverse(i) >>> (32 - bits);
            re[j] = block[i];
        }

        // Each stage merges pairs of transforms of half its size. im starts all zero because the
        // input is real.
        for (int size = 2; size <= blockSize; size <<= 1) {
            int half = size >> 1;
            double angle = -2 * Math.PI / size;
            for (int k = 0; k < half; ++k) {
                double wRe = Math.cos(angle * k);
                double wIm = Math.sin(angle * k);
                for (int start = 0; start < blockSize; start += size) {
                    int even = start + k;
                    int odd = even + half;
                    double tRe = wRe * re[odd] - wIm * im[odd];
                    double tIm = wRe * im[odd] + wIm * re[odd];
                    re[odd] = re[even] - tRe;
                    im[odd] = im[even] - tIm;
                    re[even] += tRe;
                    im[even] += tIm;
                }
            }
        }

        // For real input the upper half of the bins mirrors the lower half, so it is dropped. Bin
        // i lies at i * sampleRate / blockSize Hz.
        double[] magnitudes = new double[blockSize / 2];
        for (int i = 0; i < magnitudes.length; ++i) {
            magnitudes[i] = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
        }
        return new Spectrum(magnitudes);
    }
}
