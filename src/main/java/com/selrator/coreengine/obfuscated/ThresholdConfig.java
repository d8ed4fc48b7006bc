/*
 * Holds five float thresholds keyed by status level name, LEVEL_1 to LEVEL_5, plus a list of
 * rules.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThresholdConfig {
    private Map<String, Float> thresholds = new HashMap<>();
    private List<MotionSampleWithMagnitude> rules = new ArrayList<>();

    public ThresholdConfig(float threshold1, float threshold2, float threshold3, float threshold4, float threshold5, List<MotionSampleWithMagnitude> inRules) {
        thresholds.put(LocaleConstants.StatusLevel.LEVEL_1.name(), threshold1);
        thresholds.put(LocaleConstants.StatusLevel.LEVEL_2.name(), threshold2);
        thresholds.put(LocaleConstants.StatusLevel.LEVEL_3.name(), threshold3);
        thresholds.put(LocaleConstants.StatusLevel.LEVEL_4.name(), threshold4);
        thresholds.put(LocaleConstants.StatusLevel.LEVEL_5.name(), threshold5);
        // Keeps the caller's list itself and replaces the initial empty list; a null argument
        // makes getRules return null.
        rules = inRules;
    }

    /**
     * Returns the internal map itself, so changes made by a caller are seen by every holder.
     */
    public Map<String, Float> getThresholds() {
        return thresholds;
    }

    public List<MotionSampleWithMagnitude> getRules() {
        return rules;
    }
}
