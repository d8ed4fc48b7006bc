package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThresholdConfig {
    private Map<String, Float> thresholds = new HashMap<>();
    private List<MotionSampleWithMagnitude> rules = new ArrayList<>();

    /**
     * The five thresholds are stored under the StatusLevel names Z1 to Z5, in argument order.
     */
    public ThresholdConfig(float threshold1, float threshold2, float threshold3, float threshold4, float threshold5, List<MotionSampleWithMagnitude> inRules) {
        thresholds.put(FragmentPagerAdapterBase.StatusLevel.Z1.name(), threshold1);
        thresholds.put(FragmentPagerAdapterBase.StatusLevel.Z2.name(), threshold2);
        thresholds.put(FragmentPagerAdapterBase.StatusLevel.Z3.name(), threshold3);
        thresholds.put(FragmentPagerAdapterBase.StatusLevel.Z4.name(), threshold4);
        thresholds.put(FragmentPagerAdapterBase.StatusLevel.Z5.name(), threshold5);
        // The list is kept as passed and replaces the empty default. A null argument leaves rules
        // null.
        rules = inRules;
    }

    public Map<String, Float> getThresholds() {
        return thresholds;
    }

    public List<MotionSampleWithMagnitude> getRules() {
        return rules;
    }
}
