/*
 * Computes features from accelerometer samples and scores thresholds with a logistic model.
 * buildFeatures takes the standard deviation of sample magnitudes, the magnitude of one DFT bin
 * over five samples, and the largest distance from the per-axis median of a two-minute queue. It
 * combines these with accuracy and heading from a DriveState into a ThresholdConfig.
 * predictProbability reads the five LEVEL thresholds of a config, centres them with the
 * DetectionConfig means and returns a sigmoid of their beta-weighted sum.
 */
package com.selrator.coreengine.obfuscated;

import java.util.Arrays;
import java.util.List;

/**
 * This class provides sensor data methods to interact with what is being collected from the
 * device so we can compute and evaluate data
 */
public class SensorFeatures {

    /**
     * Levels 1, 2, 3 and 5 become (value - mu * k) / k with one shared constant k, while level 4
     * is only centred because it is divided by 1. The sum beta0 + beta1 * d1 + ... + beta5 * d5
     * goes through 1 / (1 + e^-z), so z = 0 gives 0.5 and a large positive z approaches 1.
     */
    public static float predictProbability(ThresholdConfig input, DetectionConfig settings) {
        float duration1 = (float) ((input.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name())
                - settings.getL1mu1() * 9.806650161743164) / 9.806650161743164);

        float duration2 = (float) ((input.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name())
                - settings.getL1mu2() * 9.806650161743164) / 9.806650161743164);

        float duration3 = (float) ((input.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name())
                - settings.getL1mu3() * 9.806650161743164) / 9.806650161743164);

        float duration4 = (float) ((input.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name())
                - settings.getL1mu4()) / 1);

        float duration5 = (float) ((input.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name())
                - settings.getL1mu5() * 9.806650161743164) / 9.806650161743164);

        return (float) (1.0 / (Math.exp(-(settings.getBeta0() + settings.getBeta1() * duration1
                + settings.getBeta2() * duration2 + settings.getBeta3() * duration3
                + settings.getBeta4() * duration4 + settings.getBeta5() * duration5)) + 1.0));
    }

    /**
     * Sorts each axis of the queue separately to find the component-wise median, then returns the
     * largest Euclidean distance of any input sample from that point. Because max starts at 0, an
     * empty input gives 0.
     */
    private static float maxDistanceFromMedian(BoundedQueue<MotionSampleWithMagnitude> twoMinutesData,
                                               List<MotionSampleWithMagnitude> input) {

        int size = twoMinutesData.size();
        float[] arr1 = new float[size];
        float[] arr2 = new float[size];
        float[] arr3 = new float[size];
        for (int i = 0; i < size; ++i) {
            arr1[i] = twoMinutesData.get(i).getAxisX();
            arr2[i] = twoMinutesData.get(i).getAxisY();
            arr3[i] = twoMinutesData.get(i).getAxisZ();
        }
        Arrays.sort(arr1);
        Arrays.sort(arr2);
        Arrays.sort(arr3);
        float median1 = median(arr1);
        float median2 = median(arr2);
        float median3 = median(arr3);
        float max = 0;
        for (ThreeAxisSensorData element : input) {
            float distance = (float) Math.sqrt((element.getAxisX() - median1) * (element.getAxisX() - median1) +
                    (element.getAxisY() - median2) * (element.getAxisY() - median2) +
                    (element.getAxisZ() - median3) * (element.getAxisZ() - median3));
            if (distance > max) {
                max = distance;
            }
        }
        return max;
    }

    /**
     * Sums magnitude * e^(-2πi·n/5) over the first five samples, which is DFT bin 1 for a
     * five-sample window. Extra samples are ignored.
     */
    private static float dftMagnitude(List<MotionSampleWithMagnitude> input) {
        ComplexNumber total = new ComplexNumber(0, 0);
        int length = 5;

        int size = input.size();
        // Shorter input is padded in place by repeating the last sample, so the caller's list
        // grows. For example, three samples get two copies of the third appended.
        if (size < length) {
            int need = length - size;
            if (need > 0) {
                for (int i = 0; i < need; ++i) {
                    input.add(input.get(size - 1));
                }
            }
        }

        for (int i = 0; i < length; ++i) {
            float x = input.get(i).getMagnitude();
            ComplexNumber polar = new ComplexNumber(0,
                    (float) -(2 * i * Math.PI / length));
            total = polar.exp().scale(x).add(total);
        }
        return (float) total.magnitude();
    }

    /**
     * Expects a sorted array. An even length averages the two middle values, so [1, 2, 3, 4] gives
     * 2.5.
     */
    private static float median(float[] arr) {
        if (arr.length % 2 == 0) {
            return (arr[arr.length / 2] + arr[arr.length / 2 - 1]) / 2.0F;
        } else {
            return (float) arr[arr.length / 2];
        }
    }

    public static ThresholdConfig buildFeatures(List<MotionSampleWithMagnitude> input,
                                                BoundedQueue<MotionSampleWithMagnitude> twoMinutesData,
                                                DriveState speedCorroborationInfo) {
        // The standard deviation is computed before dftMagnitude can pad the list, so only the
        // distance and the returned ThresholdConfig see padded samples.
        float std = standardDeviation(input);
        float omega = dftMagnitude(input);
        float d = maxDistanceFromMedian(twoMinutesData, input);
        return new ThresholdConfig(speedCorroborationInfo.getAccuracy(), std, omega,
                speedCorroborationInfo.getHeading(), d, input);
    }

    /**
     * Population standard deviation, dividing by n. For example, magnitudes 1 and 3 have mean 2
     * and give sqrt((1 + 1) / 2) = 1.
     */
    private static float standardDeviation(List<MotionSampleWithMagnitude> input) {
        float mean = 0;
        float sd = 0;
        for (MotionSampleWithMagnitude el : input) {
            mean += el.getMagnitude();
        }
        mean = mean / input.size();
        for (MotionSampleWithMagnitude el : input) {
            sd += Math.pow(el.getMagnitude() - mean, 2) / input.size();
        }
        return (float) Math.sqrt(sd);
    }
}
