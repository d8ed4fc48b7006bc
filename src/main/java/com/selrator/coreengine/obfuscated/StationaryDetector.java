package com.selrator.coreengine.obfuscated;

public class StationaryDetector implements DataPredicate {
    /**
     * @param sample - The location sample to evaluate.
     * @return - true if the speed is 0, indicating the user is most-likely stopped.<br/>
     *  false indicates the user is in motion.
     */
    @Override
    public boolean test(final LocationSample2 sample) {
        // While the debug flag is set, no sample counts as stationary.
        if(Constants.debug)return false;
        // Only an exact zero counts.
        return (sample.getLocation().getSpeed() == 0.0f);
    }
}
