/*
 * Supplies the DetectionConfig values that CollisionController, and the detectors it builds, read.
 * Every getter returns its field as stored, and the class has no setters or logic. Boolean flags
 * choose code paths in the controller: accelMax the L1 candidate search, newL1 the larger of both
 * L1 scores, newL3 the L3 rule, gpsGmm the GMM stage, ensemble the ensemble check and
 * createCollisionDataPayload the data manager. The remaining values are thresholds, probabilities
 * used as replacement totals, and coefficients of logistic scores.
 */
package com.selrator.coreengine.collision;

import com.selrator.coreengine.obfuscated.DetectionConfig;

/**
 * The classic collision detector's tuning values, read from the "crashDetection" event config of
 * the remote configuration (RemoteConfig.getConfigOrNew / getEventConfigByName decode it into this
 * class with Gson, so each field is named for its getter). A field missing from the config keeps
 * its initial value. The code gives no defaults for these values: each starts at the plain
 * neutral value (0, false, null).
 */
public class CollisionConfiguration implements DetectionConfig {
    private float alphaAnomaly;
    /**
     * Total confidence used when the GPS anomaly score L6 is exactly 1.0 and no roller coaster or
     * ski was found.
     */
    private float pGpsAnomaly;
    /**
     * Total confidence whenever a roller coaster filter fires; it comes first in the controller's
     * branch order.
     */
    private float pRollerCoaster;
    /**
     * Total confidence when a ski filter fires and no roller coaster was found.
     */
    private float pSki;
    private double d1;
    /**
     * Under the L3 rule, when L3 reaches pNewL3Thres, this multiplies L1 times L2: 0.72 with
     * pBothHigh 0.9 gives about 0.65.
     */
    private float pBothHigh;
    private float pBothLow;
    private float pBothInt;
    /**
     * Compared for exact equality with the L3 score. On a match the total is the plain product of
     * L1, L2 and L3, so at 0 it matches an L3 of exactly 0 and the total becomes 0.
     */
    private float pNeither;
    /**
     * Total confidence when the median post-collision accelerometer magnitude exceeds limitAnomaly
     * g.
     */
    private float pAccelAnomaly;
    /**
     * When true, every L1 candidate in the drive state's queue is scored and the best is kept.
     * When false, only the queue head is used.
     */
    private boolean accelMax;
    private float accelerationMagnitudeThreshold;
    /**
     * When true, L1 is the larger of the old and new L1 scores and the l1Thres/l1ThresNew branches
     * apply. When false, the old score alone is L1.
     */
    private boolean newL1;
    private float l1mu1;
    private float l1mu2;
    private float l1mu3;
    private float l1mu4;
    private float l1mu5;
    /**
     * The L3 rule applies only when L1 times L2 reaches this value; at 0 any non-negative product
     * qualifies whenever newL3 is on.
     */
    private float l1l2Thres;
    /**
     * Total used when the old L1 exceeds l1Thres but the new L1 falls below l1ThresNew.
     */
    private float pNewL1Fail;
    /**
     * Exclusive lower bound on the old L1 score for the two new-L1 branches.
     */
    private float l1Thres;
    /**
     * Splits those branches: a new L1 below it gives pNewL1Fail, and a new L1 at or above it takes
     * the product path.
     */
    private float l1ThresNew;
    private float gpsSpeedLengthRatio1;
    /**
     * Turns on the L3 rule, which replaces the product with L1·L2·pBothHigh or with pNewL3Fail.
     */
    private boolean newL3;
    /**
     * Total when the L3 rule applies and L3 is below pNewL3Thres.
     */
    private float pNewL3Fail;
    /**
     * Inclusive lower bound on L3 for the pBothHigh outcome.
     */
    private float pNewL3Thres;
    /**
     * The ensemble check runs only when the total is strictly above this value and ensemble is on.
     */
    private float pEnsembleThreshold;
    /**
     * Replaces the total when the ensemble score l9 falls below ensembleCutOff.
     */
    private float pEnsembleFail;
    private float skiL2Thres;
    private float skiEnergy1;
    private float skiEnergy2;
    private float skiTripDist1;
    private float skiTripDist2;
    private float altChange;
    private int rcWindows;
    private float gpsSpeedLengthRatio2;
    private int gpsSpeed25Cnt;
    private float gpsHaversineSpeedDiff;
    /**
     * When true, a GPS anomaly v2 result other than exactly 1.0 is replaced by the GMM stage's
     * score.
     */
    private boolean gpsGmm;
    private float gmmScore2;
    /**
     * Weight of the newest value in the post-collision moving average. At 1 the average equals the
     * newest value, so every ratio after the first is 0; at 0 it stays at the first value.
     */
    private float alphaAnomalyGps;
    /**
     * In units of standard gravity: the median must exceed limitAnomaly × 9.80665 m/s², so at 0
     * any positive median counts.
     */
    private float limitAnomaly;
    /**
     * Inclusive threshold on a point's relative difference from the moving average for that point
     * to count as anomalous.
     */
    private float anomalyRatioGps;
    private float gammaP;
    /**
     * Coefficient of the drive state's speed in the L2 logistic, alongside gamma0 and gammaA.
     */
    private float gammaV;
    /**
     * Coefficient of the drive state's bearing value in the L2 logistic.
     */
    private float gammaA;
    /**
     * Upper cap on the product of L1, L2 and L3 when a collision is suppressed; at 0 a suppressed
     * event scores at most 0.
     */
    private float pCollSuppression;
    private float theta0;
    private float beta1;
    private float beta2;
    private float beta3;
    private float beta4;
    private float beta5;
    /**
     * Number of anomalous points in the event window that makes L6 exactly 1.0; at 0 that test
     * always passes.
     */
    private int anomalyCountGps;
    /**
     * Seconds after trip start within which an impact can be suppressed. It is multiplied by 1000
     * and compared inclusively with the gap.
     */
    private float collSuppressionTime;
    /**
     * Inclusive upper bound on the drive state's getHeading() value for suppression.
     */
    private float collSuppressionSpeed;
    /**
     * Seconds before the impact that the GPS anomaly count window reaches back.
     */
    private float delayBeforeMemsEvent;
    /**
     * Seconds after the impact covered by that window. Values are also computed up to this many
     * whole seconds plus 5 s after the impact.
     */
    private float delayAfterMemsEvent;
    private float minSpeedStartMemsEvent;
    private float maxSpeedStartMemsEvent;
    private double memsWindowDuration;
    private int minPointsInMemsWindow;
    private float percentageOfPointsAboveThreshold;
    /**
     * Time zone passed to TripUtils.convertToTripEventInfo when each recorded event is converted.
     */
    private String timeZone;
    private String locale;
    private float theta0To20;
    private float theta20To40;
    private float theta40To60;
    private float theta60To86;
    private float l3Mean0To20;
    private float l3Mean20To40;
    private float l3Mean40To60;
    private float l3Mean60To86;
    /**
     * Strict lower bound for l9: below it the total becomes pEnsembleFail.
     */
    private float ensembleCutOff;
    /**
     * Enables the ensemble check in calculateConfidence2.
     */
    private boolean ensemble;
    private float ensembleTheta0;
    private float ensembleTheta1;
    private float ensembleTheta2;
    private float ensembleTheta3;
    private float ensembleTheta4;
    private float ensembleTheta5;
    private float ensembleTheta6;
    private float ensembleTheta7;
    private float ensembleTheta8;
    private float ensembleTheta9;
    private float ensembleTheta10;
    private float ensembleMean1;
    private float ensembleMean2;
    private float ensembleMean3;
    private float ensembleMean4;
    private float ensembleMean5;
    private float ensembleMean6;
    private float ensembleMean7;
    private float ensembleMean8;
    private float ensembleMean9;
    private float ensembleMean10;
    private int gpsLength2;
    private int gpsLength3;
    private float beta0;
    /**
     * L2 score used as it stands when the drive state's bearing value is exactly -1.
     */
    private float l2NoGps;
    private int gpsLength1;
    private float gmmScore1;
    /**
     * When true, startCollisionDetection creates a data manager. That also gives the telematics
     * ski filter accelerometer samples and lets confidence records be sent.
     */
    private boolean createCollisionDataPayload;
    private float maxAltChange;
    private float maxAlt;
    /**
     * Intercept of the old L1 logistic; with beta0Old and beta1Old both 0, the old L1 is 0.5 for
     * any Z1.
     */
    private double beta0Old;
    /**
     * Coefficient of Z1 in g, that is Z1 divided by 9.80665, in the old L1 logistic.
     */
    private double beta1Old;
    /**
     * Intercept of the L2 logistic; with all three L2 coefficients at 0, L2 is 0.5.
     */
    private float gamma0;
    private float lTotThreshold;

    @Override
    public float getAlphaAnomaly() {
        return alphaAnomaly;
    }

    @Override
    public float getpGpsAnomaly() {
        return pGpsAnomaly;
    }

    @Override
    public float getpRollerCoaster() {
        return pRollerCoaster;
    }

    @Override
    public float getpSki() {
        return pSki;
    }

    @Override
    public double getD1() {
        return d1;
    }

    @Override
    public float getpBothHigh() {
        return pBothHigh;
    }

    @Override
    public float getpBothLow() {
        return pBothLow;
    }

    @Override
    public float getpBothInt() {
        return pBothInt;
    }

    @Override
    public float getpNeither() {
        return pNeither;
    }

    @Override
    public float getpAccelAnomaly() {
        return pAccelAnomaly;
    }

    @Override
    public boolean isAccelMax() {
        return accelMax;
    }

    @Override
    public float getAccelerationMagnitudeThreshold() {
        return accelerationMagnitudeThreshold;
    }

    @Override
    public boolean ifNewL1() {
        return newL1;
    }

    @Override
    public float getL1mu1() {
        return l1mu1;
    }

    @Override
    public float getL1mu2() {
        return l1mu2;
    }

    @Override
    public float getL1mu3() {
        return l1mu3;
    }

    @Override
    public float getL1mu4() {
        return l1mu4;
    }

    @Override
    public float getL1mu5() {
        return l1mu5;
    }

    @Override
    public float getL1l2Thres() {
        return l1l2Thres;
    }

    @Override
    public float getpNewL1Fail() {
        return pNewL1Fail;
    }

    @Override
    public float getL1Thres() {
        return l1Thres;
    }

    @Override
    public float getL1ThresNew() {
        return l1ThresNew;
    }

    @Override
    public float getGpsSpeedLengthRatio1() {
        return gpsSpeedLengthRatio1;
    }

    @Override
    public boolean isNewL3() {
        return newL3;
    }

    @Override
    public float getpNewL3Fail() {
        return pNewL3Fail;
    }

    @Override
    public float getpNewL3Thres() {
        return pNewL3Thres;
    }

    @Override
    public float getpEnsembleThreshold() {
        return pEnsembleThreshold;
    }

    @Override
    public float getpEnsembleFail() {
        return pEnsembleFail;
    }

    @Override
    public float getSkiL2Thres() {
        return skiL2Thres;
    }

    @Override
    public float getSkiEnergy1() {
        return skiEnergy1;
    }

    @Override
    public float getSkiEnergy2() {
        return skiEnergy2;
    }

    @Override
    public float getSkiTripDist1() {
        return skiTripDist1;
    }

    @Override
    public float getSkiTripDist2() {
        return skiTripDist2;
    }

    @Override
    public float getAltChange() {
        return altChange;
    }

    @Override
    public int getRcWindows() {
        return rcWindows;
    }

    @Override
    public float getGpsSpeedLengthRatio2() {
        return gpsSpeedLengthRatio2;
    }

    @Override
    public int getGpsSpeed25Cnt() {
        return gpsSpeed25Cnt;
    }

    @Override
    public float getGpsHaversineSpeedDiff() {
        return gpsHaversineSpeedDiff;
    }

    @Override
    public boolean ifGpsGmm() {
        return gpsGmm;
    }

    @Override
    public float getGmmScore2() {
        return gmmScore2;
    }

    @Override
    public float getAlphaAnomalyGps() {
        return alphaAnomalyGps;
    }

    @Override
    public float getLimitAnomaly() {
        return limitAnomaly;
    }

    @Override
    public float getAnomalyRatioGps() {
        return anomalyRatioGps;
    }

    @Override
    public float getGammaP() {
        return gammaP;
    }

    @Override
    public float getGammaV() {
        return gammaV;
    }

    @Override
    public float getGammaA() {
        return gammaA;
    }

    @Override
    public float getpCollSuppression() {
        return pCollSuppression;
    }

    @Override
    public float getTheta0() {
        return theta0;
    }

    @Override
    public float getBeta1() {
        return beta1;
    }

    @Override
    public float getBeta2() {
        return beta2;
    }

    @Override
    public float getBeta3() {
        return beta3;
    }

    @Override
    public float getBeta4() {
        return beta4;
    }

    @Override
    public float getBeta5() {
        return beta5;
    }

    @Override
    public int getAnomalyCountGps() {
        return anomalyCountGps;
    }

    @Override
    public float getCollSuppressionTime() {
        return collSuppressionTime;
    }

    @Override
    public float getCollSuppressionSpeed() {
        return collSuppressionSpeed;
    }

    @Override
    public float getDelayBeforeMemsEvent() {
        return delayBeforeMemsEvent;
    }

    @Override
    public float getDelayAfterMemsEvent() {
        return delayAfterMemsEvent;
    }

    @Override
    public float getMinSpeedStartMemsEvent() {
        return minSpeedStartMemsEvent;
    }

    @Override
    public float getMaxSpeedStartMemsEvent() {
        return maxSpeedStartMemsEvent;
    }

    @Override
    public double getMemsWindowDuration() {
        return memsWindowDuration;
    }

    @Override
    public int getMinPointsInMemsWindow() {
        return minPointsInMemsWindow;
    }

    @Override
    public float getPercentageOfPointsAboveThreshold() {
        return percentageOfPointsAboveThreshold;
    }

    @Override
    public String getTimeZone() {
        return timeZone;
    }

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public float getTheta0To20() {
        return theta0To20;
    }

    @Override
    public float getTheta20To40() {
        return theta20To40;
    }

    @Override
    public float getTheta40To60() {
        return theta40To60;
    }

    @Override
    public float getTheta60To86() {
        return theta60To86;
    }

    @Override
    public float getL3Mean0To20() {
        return l3Mean0To20;
    }

    @Override
    public float getL3Mean20To40() {
        return l3Mean20To40;
    }

    @Override
    public float getL3Mean40To60() {
        return l3Mean40To60;
    }

    @Override
    public float getL3Mean60To86() {
        return l3Mean60To86;
    }

    @Override
    public float getEnsembleCutOff() {
        return ensembleCutOff;
    }

    @Override
    public boolean ifEnsemble() {
        return ensemble;
    }

    @Override
    public float getEnsembleTheta0() {
        return ensembleTheta0;
    }

    @Override
    public float getEnsembleTheta1() {
        return ensembleTheta1;
    }

    @Override
    public float getEnsembleTheta2() {
        return ensembleTheta2;
    }

    @Override
    public float getEnsembleTheta3() {
        return ensembleTheta3;
    }

    @Override
    public float getEnsembleTheta4() {
        return ensembleTheta4;
    }

    @Override
    public float getEnsembleTheta5() {
        return ensembleTheta5;
    }

    @Override
    public float getEnsembleTheta6() {
        return ensembleTheta6;
    }

    @Override
    public float getEnsembleTheta7() {
        return ensembleTheta7;
    }

    @Override
    public float getEnsembleTheta8() {
        return ensembleTheta8;
    }

    @Override
    public float getEnsembleTheta9() {
        return ensembleTheta9;
    }

    @Override
    public float getEnsembleTheta10() {
        return ensembleTheta10;
    }

    @Override
    public float getEnsembleMean1() {
        return ensembleMean1;
    }

    @Override
    public float getEnsembleMean2() {
        return ensembleMean2;
    }

    @Override
    public float getEnsembleMean3() {
        return ensembleMean3;
    }

    @Override
    public float getEnsembleMean4() {
        return ensembleMean4;
    }

    @Override
    public float getEnsembleMean5() {
        return ensembleMean5;
    }

    @Override
    public float getEnsembleMean6() {
        return ensembleMean6;
    }

    @Override
    public float getEnsembleMean7() {
        return ensembleMean7;
    }

    @Override
    public float getEnsembleMean8() {
        return ensembleMean8;
    }

    @Override
    public float getEnsembleMean9() {
        return ensembleMean9;
    }

    @Override
    public float getEnsembleMean10() {
        return ensembleMean10;
    }

    @Override
    public int getGpsLength2() {
        return gpsLength2;
    }

    @Override
    public int getGpsLength3() {
        return gpsLength3;
    }

    @Override
    public float getBeta0() {
        return beta0;
    }

    @Override
    public float getL2NoGps() {
        return l2NoGps;
    }

    @Override
    public int getGpsLength1() {
        return gpsLength1;
    }

    @Override
    public float getGmmScore1() {
        return gmmScore1;
    }

    @Override
    public boolean shouldCreateCollisionDataPayload() {
        return createCollisionDataPayload;
    }

    @Override
    public float getMaxAltChange() {
        return maxAltChange;
    }

    @Override
    public float getMaxAlt() {
        return maxAlt;
    }

    @Override
    public double getBeta0Old() {
        return beta0Old;
    }

    @Override
    public double getBeta1Old() {
        return beta1Old;
    }

    @Override
    public float getGamma0() {
        return gamma0;
    }

    public float getLTotThreshold() {
        return lTotThreshold;
    }
}
