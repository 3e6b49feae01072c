/*
 * Trains 256 colour neurons on a byte array of packed three-byte pixels so that they drift toward
 * the colours that occur in it. The three-argument constructor stores the pixels and spreads the
 * neurons evenly along the grey diagonal. learn() then visits pixels at a fixed stride. For each
 * pixel it pulls the nearest frequency-biased neuron and that neuron's index neighbours toward the
 * sample. It shrinks the learning rate and the neighbourhood radius after every delta samples.
 * Results are left in the public neurons array.
 */
package com.selberio.adsystem.constant;

import app.R;

public final class Constants {

    //  integer items

    private int pixelLength;
    private int sampleFactor;
    private int alphaDecay;
    /**
     * Each row holds one neuron, with components in the 0..4080 range (a colour byte shifted left
     * by 4) at [0..2]; slot [3] is allocated but not written here.
     */
    public int[][] neurons;
    /**
     * frequencies start at 256 and penalties at 0; learn() moves weight between them so that
     * neurons which win often lose their bias advantage.
     */
    private int[] frequencies;
    private int[] penalties;
    public int[] indexes;
    /**
     * attenuations[m] scales the pull on a neuron m places away from the winner.
     */
    private int[] attenuations;

    //  byte items

    private byte[] pixels;

    /* The enum for defining the icons like browse, cancel, download  */

    public enum ActionButtonIcons {

        /**
         * Each constant carries an Android drawable resource id in icon.
         */
        BI_001(R.drawable.ic_browse),
        BI_002(R.drawable.ic_cancel),
        BI_003(R.drawable.ic_download),
        BI_004(R.drawable.ic_no),
        BI_005(R.drawable.ic_reply),
        BI_006(R.drawable.ic_share),
        BI_007(R.drawable.ic_yes);

        public final int icon;

        ActionButtonIcons(int p) {
            this.icon = p;
        }

    }

    /**
     * Leaves every array null, so learn() must only be called on an instance built with the
     * three-argument constructor.
     */
    public Constants() {

    }

    /**
     * thepic must hold len bytes as consecutive r, g, b triples; sample sets how sparsely learn()
     * samples it.
     */
    public Constants(byte[] thepic, int len, int sample) {

        indexes = new int[256];
        penalties = new int[256];
        frequencies = new int[256];
        attenuations = new int[32];

        int i;
        pixels = thepic;
        pixelLength = len;
        sampleFactor = sample;

        neurons = new int[256][];
        for(i=0; i < 256; i++) {
            neurons[i] = new int[4];
            // (i << 12) / 256 equals i * 16, so neuron 0 starts at 0 and neuron 255 at 4080, the
            // same scale as a pixel byte shifted left by 4.
            neurons[i][0] = neurons[i][1] = neurons[i][2] = (i << (12)) / 256;
            frequencies[i] = 256;
            penalties[i] = 0;
        }

    }

    public final void learn() {

        // Short inputs are read in full: forcing sampleFactor to 1 pairs with the step of 3 chosen
        // below.
        if(pixelLength < 1509) {
            sampleFactor = 1;
        }

        // Larger sample factors make alpha decay more slowly; a sample of 10 gives 9 / 3 + 30 =
        // 33, so alpha loses about 1/33 at each decay.
        alphaDecay = (sampleFactor - 1) / 3 + 30;

        int i, j, delta, radius;
        int lengthcount = pixelLength;
        int samplepixels = lengthcount / (3 * sampleFactor);
        int r, g, b;
        // delta is the number of samples between decays; 30000 sampled pixels give 300, and a
        // delta of 0 is raised to 1 later so that short inputs decay on every sample.
        delta = samplepixels / 100;

        int alpha = 1024;
        int bias = 2048;

        radius = 32;

        for(i = 0; i < 32; i++) {
            // For radius 32 and i = 0 this gives (1024 << 8) / 1024 * 1024 = 262144, the divisor
            // used below, so a neighbour at distance 0 would move fully; at i = 16 it gives 192 *
            // 1024, a three-quarter step.
            attenuations[i] = ((radius * radius - i * i) << 8) / (radius * radius) * alpha;
        }

        // The stride is always a multiple of 3, so pix stays on a pixel boundary. It is three
        // times the first of 499, 491 and 487 that does not divide the length. For example, length
        // 2994 = 6 * 499 gives 1473, and 1509 is kept if all three divide the length.
        int step = 1509;

        if(lengthcount < 1509) {
            step = 3;
        } else if (lengthcount % 499 != 0) {
            step = 1497;
        } else if (lengthcount % 491 != 0) {
            step = 1473;
        } else if (lengthcount % 487 != 0) {
            step = 1461;
        }

        int pix = 0;
        int lim = lengthcount;
        int samplecount = samplepixels;

        for (i = 0; i < samplecount; ) {

            r = (pixels[pix] & (0xff)) << 4;
            g = (pixels[pix + 1] & (0xff)) << 4;
            b = (pixels[pix + 2] & (0xff)) << 4;

            // find the closest neuron and the closest one after the frequency bias
            int bestDist = Integer.MAX_VALUE;
            int bestBiasDist = Integer.MAX_VALUE;
            int bestPos = -1;
            int bestBiasPos = -1;

            for(j = 0; j < 256; j++) {

                int[] n = neurons[j];
                int dist, a;
                dist = n[0] - r; if(dist < 0) dist = -dist;
                a = n[1] - g; if(a < 0) a = -a;
                dist += a;
                a = n[2] - b; if(a < 0) a = -a;
                dist += a;

                if (dist < bestDist) {
                    bestDist = dist;
                    bestPos = j;
                }

                // Subtracting penalties[j] >> 12 lets a neuron that has rarely won beat one that
                // is slightly nearer but wins often.
                int biasDist = dist - (penalties[j] >> 12);
                if (biasDist < bestBiasDist) {
                    bestBiasDist = biasDist;
                    bestBiasPos = j;
                }

                // Every neuron loses 1/1024 of its frequency on each sample, and that same amount,
                // scaled by 1024, is added to its penalty.
                int betaFreq = frequencies[j] >> 10;
                frequencies[j] -= betaFreq;
                penalties[j] += betaFreq << 10;

            }

            // The plain nearest neuron, not the biased winner, is charged here: its frequency
            // rises by 64 and its penalty drops by 65536, which is 16 after the >> 12.
            frequencies[bestPos] += 64;
            penalties[bestPos] -= 65536;

            // move the winning neuron towards the sample
            int[] winner = neurons[bestBiasPos];
            // With the starting alpha of 1024 the first winner is set exactly to the sample; as
            // alpha decays, the winner moves by alpha/1024 of the gap.
            winner[0] -= (winner[0] - r) * alpha / 1024;
            winner[1] -= (winner[1] - g) * alpha / 1024;
            winner[2] -= (winner[2] - b) * alpha / 1024;

            // move the neighbours within the radius towards the sample
            if (radius != 0) {

                // lo and hi are exclusive bounds, clamped to -1 and 256 so that only indexes
                // 0..255 are touched.
                int lo = bestBiasPos - radius;
                if (lo < -1) {
                    lo = -1;
                }
                int hi = bestBiasPos + radius;
                if (hi > 256) {
                    hi = 256;
                }

                int up = bestBiasPos + 1;
                int down = bestBiasPos - 1;
                int m = 1;

                // Each pass steps one place further out on both sides; m counts that distance, so
                // the pull weakens as attenuations[m] falls.
                while (up < hi || down > lo) {

                    int a = attenuations[m++];

                    if (up < hi) {
                        int[] p = neurons[up++];
                        try {
                            p[0] -= (p[0] - r) * a / 262144;
                            p[1] -= (p[1] - g) * a / 262144;
                            p[2] -= (p[2] - b) * a / 262144;
                        } catch (Exception e) {
                        }
                    }

                    if (down > lo) {
                        int[] p = neurons[down--];
                        try {
                            p[0] -= (p[0] - r) * a / 262144;
                            p[1] -= (p[1] - g) * a / 262144;
                            p[2] -= (p[2] - b) * a / 262144;
                        } catch (Exception e) {
                        }
                    }

                }

            }

            // Subtracting pixelLength wraps the stride back into the data instead of stopping at
            // its end.
            pix += step;
            if (pix >= lim) {
                pix -= pixelLength;
            }

            i++;
            if (delta == 0) {
                delta = 1;
            }
            if (i % delta == 0) {
                // alpha and bias each shrink by a fraction. bias starts at 2048, so the radius
                // begins at 32; after one decay bias is 1980 and the radius is 30. A radius of 1
                // or less switches the neighbour update off.
                alpha -= alpha / alphaDecay;
                bias -= bias / 30;
                radius = bias >> 6;
                if (radius <= 1) {
                    radius = 0;
                }

                // Only the first radius entries are refreshed, which covers every distance the
                // neighbour loop can reach at the new radius.
                for(j = 0; j < radius; j++) {
                    attenuations[j] = ((radius * radius - j * j) << 8) / (radius * radius) * alpha;
                }
            }

        }

    }

}
