/*
 * Classifies a window of GPS speeds as anomalous by comparing its log-likelihood under two fixed
 * Gaussian mixtures. Each mixture has six components over ten dimensions with diagonal variances,
 * and dimension j is the speed of the list's entry j. determineGpsAnomaly scores the list against
 * both mixtures with evaluateGmmLogLikelihood, stores the two scores for the getters, and returns
 * 1 or 0 by comparing them with thresholds from the config.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

public class GpsAnomalyGmm {
    /**
     * These are the last stored scores; before any full evaluation the getters return 0 and 1.
     */
    private float g1Score = 0;
    private float g2Score = 1;

    public float getG1Score() {
        return g1Score;
    }

    /**
     * Row i holds the ten per-dimension variances of component i; rows line up by index with
     * gmm1Means and gmm1Weights. Every variance must be positive, because the likelihood takes its
     * log and divides by it.
     */
    private float[][] gmm1Variances = {{(float) 117.03537, (float) 82.24657, (float) 53.902863, (float) 64.786896,
            (float) 68.81793, (float) 108.36215, (float) 115.34281, (float) 96.83872, (float) 108.17238, (float) 78.4659},
            {(float) 184.15659, (float) 291.81308, (float) 176.19286, (float) 2.9794955, (float) 1.1120275, (float) 2.7711544,
                    (float) 4.1367793, (float) 4.1639714, (float) 6.3974915, (float) 8.357253},
            {(float) 18.214931, (float) 25.055172, (float) 41.033222, (float) 71.58204, (float) 146.30586,
                    (float) 191.176, (float) 53.433342, (float) 14.56683, (float) 7.5098286, (float) 5.227295},
            {(float) 149.58333, (float) 188.51962, (float) 147.53305, (float) 128.46066, (float) 65.79406, (float) 94.11657,
                    (float) 73.00035, (float) 10.372587, (float) 8.921391, (float) 6.6477394},
            {(float) 159.9186, (float) 111.742294, (float) 55.380848, (float) 68.817795, (float) 85.79999,
                    (float) 7.6180696, (float) 4.4845777, (float) 4.6076007, (float) 4.195311, (float) 6.1943927},
            {(float) 175.96295, (float) 141.7798, (float) 115.26246, (float) 98.41447, (float) 80.02654, (float) 106.83199,
                    (float) 106.38286, (float) 173.96321, (float) 124.75978, (float) 116.96262}
    };
    /**
     * Uses the same layout for the second mixture, paired row by row with gmm2Means and
     * gmm2Weights.
     */
    private float[][] gmm2Variances = {{(float) 13.814267, (float) 10.03247, (float) 8.1567745, (float) 8.498965,
            (float) 14.859118, (float) 39.005524, (float) 94.76083, (float) 158.50592, (float) 110.94982, (float) 52.65},
            {(float) 624.5016, (float) 535.449, (float) 483.93002, (float) 389.4649, (float) 348.2449, (float) 281.00266,
                    (float) 237.6522, (float) 185.62468, (float) 92.66895, (float) 77.018555},
            {(float) 26.18672, (float) 16.21846, (float) 12.491354, (float) 10.96025, (float) 11.396072, (float) 23.104252,
                    (float) 39.92303, (float) 80.17656, (float) 75.82025, (float) 29.893536},
            {(float) 81.28533, (float) 64.58601, (float) 61.616795, (float) 70.687805, (float) 77.36061, (float) 75.22141,
                    (float) 59.67617, (float) 26.239548, (float) 6.9435706, (float) 3.9773798},
            {(float) 75.83305, (float) 71.74485, (float) 67.09583, (float) 65.21751, (float) 69.389786, (float) 93.079704,
                    (float) 162.99362, (float) 288.9101, (float) 300.2698, (float) 296.91418},
            {(float) 26.449934, (float) 21.656708, (float) 16.30332, (float) 15.266685, (float) 22.845173,
                    (float) 47.97239, (float) 109.73379, (float) 157.3844, (float) 170.30466, (float) 90.23668}
    };
    /**
     * Row i holds the ten per-dimension means of component i; column j is compared with the speed
     * of list entry j.
     */
    private float[][] gmm1Means = {{(float) 21.154709, (float) 21.637064, (float) 21.746475, (float) 21.308641,
            (float) 22.633448, (float) 21.601395, (float) 21.553885, (float) 20.038237, (float) 16.761442, (float) 12.896234},
            {(float) 30.276093, (float) 30.102732, (float) 14.258443, (float) 1.6513056, (float) 1.1000835,
                    (float) 1.4229083, (float) 2.035026, (float) 2.412929, (float) 2.4582384, (float) 2.6351147},
            {(float) 3.4760234, (float) 5.220909, (float) 7.7593627, (float) 13.960774, (float) 20.68099,
                    (float) 19.694859, (float) 8.2830925, (float) 5.7577877, (float) 4.153627, (float) 3.5899303},
            {(float) 28.5023, (float) 30.228804, (float) 34.569695, (float) 34.56643, (float) 32.204838,
                    (float) 20.847862, (float) 9.930231, (float) 3.61155, (float) 2.385805, (float) 2.220739},
            {(float) 21.316744, (float) 25.878086, (float) 26.958303, (float) 21.303383, (float) 11.328193,
                    (float) 3.4749513, (float) 2.6210928, (float) 2.6399078, (float) 2.4320126, (float) 2.682733},
            {(float) 44.568665, (float) 45.32399, (float) 45.546124, (float) 45.009132, (float) 42.589863,
                    (float) 41.13081, (float) 34.172333, (float) 30.613579, (float) 15.469023, (float) 11.272581}
    };

    private float[][] gmm2Means = {{(float) 43.73989, (float) 43.60638, (float) 43.292442, (float) 42.63967,
            (float) 41.171146, (float) 36.93567, (float) 31.188627, (float) 22.09721, (float) 12.421124, (float) 5.5723295},
            {(float) 52.820488, (float) 52.0994, (float) 49.577377, (float) 45.18669, (float) 39.182117,
                    (float) 30.436602, (float) 22.4972, (float) 15.911299, (float) 9.23876, (float) 5.8994026},
            {(float) 32.188164, (float) 32.633175, (float) 33.111206, (float) 33.156624, (float) 32.939087,
                    (float) 30.753939, (float) 25.920912, (float) 17.937422, (float) 9.687228, (float) 4.656383},
            {(float) 34.5018, (float) 33.353416, (float) 31.231888, (float) 27.94385, (float) 23.199772,
                    (float) 16.83945, (float) 10.583582, (float) 5.1291485, (float) 2.1776233, (float) 1.3618671},
            {(float) 71.4429, (float) 71.510605, (float) 71.57281, (float) 70.717094, (float) 68.37303,
                    (float) 65.355545, (float) 59.00011, (float) 49.889416, (float) 38.488167, (float) 26.611437},
            {(float) 55.506744, (float) 55.261494, (float) 54.800945, (float) 53.665085, (float) 50.914616,
                    (float) 46.304474, (float) 40.1019, (float) 32.30393, (float) 18.800076, (float) 9.568061}
    };

    /**
     * Mixing weight of each of the six components, indexed like the rows of the mean and variance
     * tables.
     */
    private float[] gmm1Weights = {(float) 0.21963593, (float) 0.10873789, (float) 0.22390456, (float) 0.14796785,
            (float) 0.20969814, (float) 0.09005562};
    private float[] gmm2Weights = {(float) 0.1948176, (float) 0.08065102, (float) 0.1552082, (float) 0.27327523,
            (float) 0.09763524, (float) 0.19841272};

    /**
     * Returns 0, leaving the stored scores unchanged, when the list is null or has fewer than 10
     * entries; only the first 10 entries are used. Otherwise it returns 1 only when the first
     * score is strictly above config.getGmmScore1() and the second is strictly below
     * config.getGmmScore2(). For example, with thresholds -40 and -45, scores -30 and -50 give 1,
     * while -30 and -45 give 0.
     */
    public float determineGpsAnomaly(List<GpsSensorData> dataQueue, DetectionConfig config, Logger logger) {
        if (dataQueue == null || dataQueue.size() == 0 || dataQueue.size() < 10) {
            return 0;
        }

        float g1Score = evaluateGmmLogLikelihood(gmm1Variances, gmm1Means, gmm1Weights, dataQueue,
                logger);
        float g2Score = evaluateGmmLogLikelihood(gmm2Variances, gmm2Means, gmm2Weights, dataQueue,
                logger);

        if (logger != null) {
            logger.logTagged("CollisionTag C_GAGMM",
                    "determineGpsAnomalyGmm", "g1Score = " + g1Score + "g2Score = " + g2Score);
        }
        // Scores are stored before the threshold test, so the getters show the last evaluated list
        // even when the result is 0.
        this.g1Score = g1Score;
        this.g2Score = g2Score;

        if (g1Score > config.getGmmScore1() && g2Score < config.getGmmScore2()) {
            return 1;
        } else {
            return 0;
        }
    }

    // Log-likelihood of the first speeds under a Gaussian mixture with diagonal covariances
    private float evaluateGmmLogLikelihood(float[][] variances, float[][] means, float[] weights,
                                           List<GpsSensorData> dataQueue, Logger logger) {

        float pointLL;
        float fit = 0.0f;
        try {
            for (int i = 0; i < variances.length; i++) {
                // Starts at the Gaussian normalising term for ten dimensions, -0.5 * 10 * ln(2π),
                // about -9.19; the constant 10 matches the ten entries in each row.
                pointLL = (float) (Math.log(2 * Math.PI) * 10.0 * (-0.5));
                for (int j = 0; j < variances[i].length; j++) {
                    // Each dimension subtracts half the log variance plus half the squared
                    // z-score; for example, speed 25, mean 21 and variance 16 give -0.5*ln 16 -
                    // 0.5*16/16 ≈ -1.886.
                    pointLL = (float) ((float) (pointLL - (0.5 * Math.log(variances[i][j]))) - (0.5 * Math.pow(
                            (dataQueue.get(j).getSpeedMph() - means[i][j]), 2) / variances[i][j]));
                }
                // Components are mixed in linear space, so exp of a very negative log-likelihood
                // becomes negligible or underflows, and the float accumulator can drop it to 0.
                fit += weights[i] * Math.exp(pointLL);
            }
            // If every component underflows, fit is 0 and 0 is returned instead of log(0), which
            // would be negative infinity.
            return (fit == 0f) ? 0f : (float) Math.log(fit);
        } catch (Exception e) {
            // Any exception, such as an index error from a list shorter than a row, is logged, and
            // the score becomes 0.
            if (logger != null) {
                logger.logTagged("CollisionTag C_GAGMM",
                        "evaluateGmmScore", "Exception = " + e.getLocalizedMessage());
            }
        }

        return 0;
    }

    public float getG2Score() {
        return g2Score;
    }
}
