/*
 * Holds the settings for a mock trip in a lazily created single instance: file paths found in a
 * folder, realtime mode, playback speed, a resume index and a started flag. startMockTrip stores
 * mode and speed, then tryStart locates files by name, validates the location file, clamps the
 * speed and notifies the registered MockTripListener. Folder and file failures are published
 * through ErrorManager as a CoreEngineError with code 20001; a missing listener fails without an
 * error; both leave started false. MockLocationProvider reads the path, mode, speed and flag while
 * replaying and writes its progress back into the index.
 */
package com.selrator.coreengine.obfuscated;

import android.text.TextUtils;

import com.selrator.coreengine.beans.CoreEngineError;

import java.io.File;
import java.util.Map;

public class MockTripConfig {

    /**
     * Created on the first getInstance call and kept for later calls.
     */
    private static MockTripConfig instance;

    /**
     * Stored as given by startMockTrip and brought into range only after validation passes; in
     * realtime mode the provider waits 1000 ms times this value per row.
     */
    private double playbackSpeed;

    /**
     * Count of location rows already delivered; saved by the provider when it resets and zeroed by
     * setStarted(true).
     */
    private int mockIndex;

    /**
     * Absolute paths, or empty strings after locateFiles when no matching file exists.
     */
    private String locationFilePath;
    private String motionFilePath;
    private String accelerometerFilePath;
    private String gravityFilePath;
    private String gyroscopeFilePath;
    private String transitionFilePath;
    private String barometerFilePath;
    /**
     * Set true only by tryStart, before the listener is told, or by setStarted; the provider stops
     * delivering rows once it is false.
     */
    private boolean started;
    private boolean realtimeMode;
    private MockTripListener listener;

    public static MockTripConfig getInstance() {
        if (MockTripConfig.instance == null) {
            MockTripConfig.instance = new MockTripConfig();
        }
        return MockTripConfig.instance;
    }

    public void setMockIndex(int mockIndex) {
        this.mockIndex = mockIndex;
    }

    public String getAccelerometerFilePath() {
        return accelerometerFilePath;
    }

    public String getBarometerFilePath() {
        return barometerFilePath;
    }

    public double getPlaybackSpeed() {
        return playbackSpeed;
    }

    public String getGravityFilePath() {
        return gravityFilePath;
    }

    public String getGyroscopeFilePath() {
        return gyroscopeFilePath;
    }

    public String getLocationFilePath() {
        return locationFilePath;
    }

    /**
     * The && chain short-circuits, so validation runs only when the folder was found. started is
     * set directly here rather than through setStarted, so mockIndex keeps its value and a
     * provider resumes from it.
     */
    private boolean tryStart(String mockFolderPath ) {

        boolean startOK = true;

        // function to locate the mock files in the folder by name
        startOK = startOK && locateFiles(mockFolderPath);

        // function to validate that the location file exists, has a supported type and is readable
        startOK = startOK && validateFiles();

        if (startOK) {
            clampPlaybackSpeed();
            if (listener != null) {
                started = true;
                listener.onMockStart();
            } else
                startOK = false;
        }
        return startOK;
    }

    public void setMockListener(MockTripListener listener) {
        this.listener = listener;
    }

    /**
     * Set accelerometer mock file path.
     *
     * @param accelerometerFilePath path
     */
    public void setAccelerometerFilePath(String accelerometerFilePath) {
        this.accelerometerFilePath = accelerometerFilePath;
    }

    /**
     * Set barometer mock file path.
     *
     * @param barometerFilePath path
     */
    public void setBarometerFilePath(String barometerFilePath) {
        this.barometerFilePath = barometerFilePath;
    }

    /**
     * Set gravity mock file path.
     *
     * @param gravityFilePath path
     */
    public void setGravityFilePath(String gravityFilePath) {
        this.gravityFilePath = gravityFilePath;
    }

    /**
     * Set gyroscope mock file path.
     *
     * @param gyroscopeFilePath path
     */
    public void setGyroscopeFilePath(String gyroscopeFilePath) {
        this.gyroscopeFilePath = gyroscopeFilePath;
    }

    /**
     * Set motion mock file path.
     *
     * @param motionFilePath path
     */
    public void setMotionFilePath(String motionFilePath) {
        this.motionFilePath = motionFilePath;
    }

    /**
     * Set transition mock file path.
     *
     * @param transitionFilePath path
     */
    public void setTransitionFilePath(String transitionFilePath) {
        this.transitionFilePath = transitionFilePath;
    }

    /**
     * Mode and speed are stored even if the start then fails.
     */
    public void startMockTrip(String mockFolderPath, boolean realTimeMode, double playBackSpeed){
        this.realtimeMode = realTimeMode;
        this.playbackSpeed = playBackSpeed;
        if (!tryStart(mockFolderPath)) {
            // Clears the flag after any failed start, including a missing listener; mockIndex is
            // left untouched.
            setStarted(false);
        }
    }

    public void setStarted(boolean started) {
        this.started = started;
        if(started) {
            // Starting through this setter makes the next replay begin at the first row.
            mockIndex = 0;
        }
    }

    private boolean validateFiles(){

        // Only the location file is required; the other paths may be empty.
        if (TextUtils.isEmpty(locationFilePath)) {
            DiagnosticLogger.logDebugToFile(true, "SIM_MGR", "checkForValidFile", "File not found");
            return publishError(new CoreEngineError(
                    20001,
                    "Location file path not found or set properly"));
        } else {
            File locationFile = new File(locationFilePath);
            File motionFile =  null;
            if (!TextUtils.isEmpty(motionFilePath))
                motionFile = new File(motionFilePath);
            File transitionFile = null;
            if(!TextUtils.isEmpty(transitionFilePath))
                transitionFile = new File(transitionFilePath);

            if (!(locationFile.exists())) {
                DiagnosticLogger.logDebugToFile(true, "SIM_MGR", "checkForValidFile", "File not found");
                String errorMsg = "One or more mock files are missing" ;
                return publishError(new CoreEngineError(
                        20001,
                        errorMsg));
            } else {
                // The name test uses contains, so the extension may appear anywhere in the name:
                // trip_Location.csv and trip_Location.CSV pass, trip_Location.Csv does not, and a
                // directory fails the isFile test.
                if (!(locationFile.isFile() && (locationFile.getName().contains(".txt") || locationFile.getName().contains(".TXT") ||
                        locationFile.getName().contains(".csv") || locationFile.getName().contains(".CSV")))) {
                    DiagnosticLogger.logDebugToFile(true, "SIM_MGR", "checkForValidFile", "File type error");
                    return publishError(new CoreEngineError(
                            20001,
                            "File type has to be .txt / .TXT / .csv."));
                }
                // Readability is checked last, after existence and type.
                if (!locationFile.canRead()) {
                        String errorMsg = "Mock files in the root directory of the app's private storage under the folder named MockFiles, can be used to run mock trip";
                    DiagnosticLogger.logDebugToFile( true, "SIM_MGR", "checkForValidFile", "File not accessible");
                    return publishError(new CoreEngineError(
                            20001,
                                "Mock file cannot be read or accessible" + errorMsg));
                }

                return true;
            }
        }

    }
    /**
     * Always returns false, so validation steps can return its result directly as their failure
     * value.
     */
    private boolean publishError(CoreEngineError coreEngineError) {
        StringBuilder builder = new StringBuilder();
        String log = "";
        // Entries are listed in the log only when the code is non-zero and the additional info is
        // non-empty.
        if(coreEngineError.getErrorCode() != 0 && !coreEngineError.getAdditionalInfo().isEmpty()) {
            for (Map.Entry<String,Object> entry : coreEngineError.getAdditionalInfo().entrySet()) {
                builder.append(entry.getKey())
                        .append(" : ")
                        .append(entry.getValue())
                        .append(" ");

            }
            log = "Error Code is :" + coreEngineError.getErrorCode() + "Additional Info :" + builder.toString();
        }
        else {
            log = "One of Error Code or Additional Info is empty";
        }
        DiagnosticLogger.logDebugToFile(true, "SIM_MGR", "publishError", log);
        ErrorManager.getInstance().publishError(coreEngineError);
        return false;
    }

    /**
     * The location, motion, transition and four sensor paths are cleared first so a path from an earlier trip
     * does not survive this discovery.
     */
    private boolean locateFiles( String mockFolderPath ) {
        locationFilePath = "";
        motionFilePath = "";
        transitionFilePath = "";
        accelerometerFilePath = "";
        gravityFilePath = "";
        gyroscopeFilePath = "";
        barometerFilePath = "";

        String error = "";
        // An empty path, or one that is not a directory, publishes an error and returns false.
        if (!TextUtils.isEmpty(mockFolderPath)) {
            File mockFolder = new File(mockFolderPath);
            if (mockFolder.isDirectory()) {
                // Matching ignores case and the first fragment that fits wins, so a name with both
                // _Location and _Motion counts as location; when several files match one fragment,
                // the last one listed is kept.
                for (File file : mockFolder.listFiles()) {
                    if (file.isFile()) {
                        if (file.getName().toLowerCase().contains("_Location".toLowerCase())) {
                            locationFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Motion".toLowerCase())) {
                            motionFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Transition".toLowerCase())) {
                            transitionFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Accelerometer".toLowerCase())) {
                            accelerometerFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Gravity".toLowerCase())) {
                            gravityFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Gyroscope".toLowerCase())) {
                            gyroscopeFilePath = file.getAbsolutePath();
                        } else if (file.getName().toLowerCase().contains("_Barometer".toLowerCase())) {
                            barometerFilePath = file.getAbsolutePath();
                        }
                    }
                }
                // Returns true even when no location file was found; validateFiles then reports
                // the empty path.
                return true;
            } else {
                error = "Invalid directory";
            }
        } else {
            error = "Folder path is empty";
        }
        CoreEngineError coreEngineError = new CoreEngineError(
                20001,
                error);
        return publishError(coreEngineError);
    }

    private void clampPlaybackSpeed(){
        // Speeds outside 0.1 to 10 fall back to 1: 0.05 becomes 1, 10 stays 10, 12 becomes 1.
        if(playbackSpeed < 0.1 || playbackSpeed > 10){
            playbackSpeed = 1;
        }
    }

    public int getMockIndex() {
        return this.mockIndex;
    }

    public String getMotionFilePath() {
        return motionFilePath;
    }

    public String getTransitionFilePath() {
        return transitionFilePath;
    }

    public boolean isRealtimeMode() {
        return realtimeMode;
    }

    public boolean isStarted() {
        return started;
    }

    public interface MockTripListener {
        /**
         * Called once per successful start, after the started flag is set.
         */
        void onMockStart();
    }

    /**
     * After this, tryStart fails until a new listener is set.
     */
    public void clearListener() {
        listener = null;
    }
}
