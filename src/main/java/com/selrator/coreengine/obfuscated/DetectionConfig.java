/*
 * Read-only set of detection tuning values exposed as parameterless getters: mostly floats, plus
 * some doubles, ints, booleans and two strings. Implementations decide where the values come from,
 * and the interface has no setters. CollisionDetector.isCollision reads getRcWindows. Several
 * groups share a naming pattern, such as the theta and L3 mean getters split by the suffixes 0To20
 * through 60To86 and the numbered ensemble theta and mean getters.
 */
package com.selrator.coreengine.obfuscated;

public interface DetectionConfig {
    float getAlphaAnomaly();

    float getpGpsAnomaly();

    float getpRollerCoaster();

    float getpSki();

    double getD1();

    float getpBothHigh();

    float getpBothLow();

    float getpBothInt();

    float getpNeither();

    float getpAccelAnomaly();

    boolean isAccelMax();

    float getAccelerationMagnitudeThreshold();

    boolean ifNewL1();

    float getL1mu1();

    float getL1mu2();

    float getL1mu3();

    float getL1mu4();

    float getL1mu5();

    float getL1l2Thres();

    float getpNewL1Fail();

    float getL1Thres();

    float getL1ThresNew();

    float getGpsSpeedLengthRatio1();

    boolean isNewL3();

    float getpNewL3Fail();

    float getpNewL3Thres();

    float getpEnsembleThreshold();

    float getpEnsembleFail();

    float getSkiL2Thres();

    float getSkiEnergy1();

    float getSkiEnergy2();

    float getSkiTripDist1();

    float getSkiTripDist2();

    float getAltChange();

    /**
     * isCollision returns false when fewer valid windows than this value were collected. With 5
     * here, 4 windows of more than 20 points end the check before the slope or max range is
     * computed.
     */
    int getRcWindows();

    float getGpsSpeedLengthRatio2();

    int getGpsSpeed25Cnt();

    float getGpsHaversineSpeedDiff();

    boolean ifGpsGmm();

    float getGmmScore2();

    float getAlphaAnomalyGps();

    float getLimitAnomaly();

    float getAnomalyRatioGps();

    float getGammaP();

    float getGammaV();

    float getGammaA();

    float getpCollSuppression();

    float getTheta0();

    float getBeta1();

    float getBeta2();

    float getBeta3();

    float getBeta4();

    float getBeta5();

    int getAnomalyCountGps();

    float getCollSuppressionTime();

    float getCollSuppressionSpeed();

    float getDelayBeforeMemsEvent();

    float getDelayAfterMemsEvent();

    float getMinSpeedStartMemsEvent();

    float getMaxSpeedStartMemsEvent();

    double getMemsWindowDuration();

    int getMinPointsInMemsWindow();

    float getPercentageOfPointsAboveThreshold();

    String getTimeZone();

    String getLocale();

    float getTheta0To20();
    float getTheta20To40();
    float getTheta40To60();
    float getTheta60To86();

    float getL3Mean0To20();
    float getL3Mean20To40();
    float getL3Mean40To60();
    float getL3Mean60To86();

    float getEnsembleCutOff();

    boolean ifEnsemble();

    float getEnsembleTheta0();
    float getEnsembleTheta1();
    float getEnsembleTheta2();
    float getEnsembleTheta3();
    float getEnsembleTheta4();
    float getEnsembleTheta5();
    float getEnsembleTheta6();
    float getEnsembleTheta7();
    float getEnsembleTheta8();
    float getEnsembleTheta9();
    float getEnsembleTheta10();

    float getEnsembleMean1();
    float getEnsembleMean2();
    float getEnsembleMean3();
    float getEnsembleMean4();
    float getEnsembleMean5();
    float getEnsembleMean6();
    float getEnsembleMean7();
    float getEnsembleMean8();
    float getEnsembleMean9();
    float getEnsembleMean10();

    int getGpsLength2();
    int getGpsLength3();

    float getBeta0();
    float getL2NoGps();
    int getGpsLength1();
    float getGmmScore1();

    boolean shouldCreateCollisionDataPayload();

    float getMaxAltChange();
    float getMaxAlt();

    double getBeta0Old();
    double getBeta1Old();

    float getGamma0();

}
