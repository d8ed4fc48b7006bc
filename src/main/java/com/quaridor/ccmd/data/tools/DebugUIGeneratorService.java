/*
 * Runs a debug-UI generation request on the worker thread that IntentService provides.
 * startActionFetchContent keeps the caller's context in a static field, packs the repository type
 * and remote URL into an intent with the generate action, and starts the service. onHandleIntent
 * checks that action and hands both extras to handleActionGenerateDebugUI, which walks every
 * key/value pair in the DataStore's in-memory cache. IntentService queues the requests and handles
 * them one at a time.
 */
package com.quaridor.ccmd.data.tools;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.data.DataStore;
import app.data.JsonData;

import java.util.Iterator;
import java.util.Map;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DebugUIGeneratorService extends IntentService {
    private static final String TAG = DebugUIGeneratorService.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and replaced by each call to
     * startActionFetchContent.
     */
    private static Context mContext;
    private static final String ACTION_GENERATE_DEBUG_UI = "com.quaridor.ccmd.data.action.GENERATE_DEBUG_UI";

    public static final String BROADCAST_ACTION_FINISHED_DEBUG_UI = "com.quaridor.ccmd.data.action.FINISHED_DEBUG_UI";

    private static final String EXTRA_REPO_TYPE = "com.quaridor.ccmd.data.extra.REPO_TYPE";
    private static final String EXTRA_REMOTE_URL = "com.quaridor.ccmd.data.extra.REMOTE_URL";

    public static final String REPO_TYPE_REMOTE = "RepoTypeRemote";
    public static final String REPO_TYPE_LOCAL = "RepoTypeLocal";

    public static final String PREF_PROJECT_DATA = "projectData";
    public static final String PREF_PROJECT_DATA_CHANGED = "projectDataChanged";
    public static final String PREF_FETCH_PROJECT_DATA_STATUS = "FetchProjectDataStatus";
    public static final String PREF_PROJECT_MODIFICATION_DATE = "projectModificationDate";

    public static final String FETCH_IN_PROGRESS = "InProgress";
    public static final String FETCH_COMPLETED = "Completed";

    public DebugUIGeneratorService() {
        super("DebugUIGeneratorService");
    }

    /**
     * Starts this service to generate the debug UI with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionFetchContent(Context context, String repoType, String remoteUrl) {
        mContext = context;
        Intent intent = new Intent(context, DebugUIGeneratorService.class);
        intent.setAction(ACTION_GENERATE_DEBUG_UI);
        intent.putExtra(EXTRA_REPO_TYPE, repoType);
        intent.putExtra(EXTRA_REMOTE_URL, remoteUrl);
        // startService returns at once; the intent waits in the service's queue until earlier
        // requests finish.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass a null intent when the system restarts the service, so the null
        // check guards that case.
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if (ACTION_GENERATE_DEBUG_UI.equals(action)) {
                final String repoType = intent.getStringExtra(EXTRA_REPO_TYPE);
                final String remoteUrl = intent.getStringExtra(EXTRA_REMOTE_URL);
                handleActionGenerateDebugUI(repoType, remoteUrl);
            }
        }
    }

    private void handleActionGenerateDebugUI(String repoType, String remoteUrl) {

        DataStore dataStore = DataStore.getInstance();
        Map<String, JsonData> allProjectData = dataStore.getMemoryCache();

        // A null cache means nothing is walked.
        if (allProjectData != null) {
            for (Map.Entry<String, JsonData> pageEntry : allProjectData.entrySet()) {
                String nextKey = pageEntry.getKey();

                JsonData nextData = pageEntry.getValue();
            }
        }
    }

    private String generateUIForData(JsonData nextData) {

        // Walks every top-level key of nextData and fetches its value; the result is always the
        // empty string.
        for (Iterator<String> jsonKeys = nextData.keys();
             jsonKeys.hasNext(); ) {

            String nextKey = jsonKeys.next();
            nextData.getData(nextKey);
        }

        return "";
    }
}
