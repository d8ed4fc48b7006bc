package com.quaridor.ccmd.data.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.quaridor.ccmd.application.CcmdApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import app.broadcast.BroadcastHelper;
import app.data.DataStore;
import app.data.JsonData;
import app.data.PageCache2;
import network.HttpClient;
import testsupport.AppUnderTest;

/**
 * Content: the content service fetches from the content URL through HttpClient, which stops in the
 * transport (hidden strings); the service then falls back to the project content cached in the
 * preferences (projectData, componentData), builds its pages and announces FETCH_CONTENT_FINISHED.
 * CcmdApplication.onCreate stops in ConfigManager.init, so the test makes the application object
 * and runs the set-up steps the service needs (HttpClient, DataStore, PageCache2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentRepoServiceTest {

    @Test
    public void failedFetchFallsBackToTheCachedContentAndAnnouncesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CcmdApplication ccmd = AppUnderTest.attachedCcmdApplication(app);
        ReflectionHelpers.setStaticField(CcmdApplication.class, "instance", ccmd);
        HttpClient.getInstance().init(app);
        ReflectionHelpers.setField(DataStore.getInstance(), "prefsHelper", null);
        DataStore.getInstance().init(app);
        PageCache2.getInstance().initialize(app, ccmd);
        String cached = "{\"settings\":{\"loggedOutDefaultPage\":\"CachedHome\"},"
                + "\"children\":[{\"name\":\"CachedHome\",\"type\":\"ContainerVertical\",\"children\":[]}]}";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("projectData", cached).commit();

        List<Intent> finished = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        };
        BroadcastHelper.getInstance(app).register(receiver, new IntentFilter("com.quaridor.ccmd.data.action.FETCH_CONTENT_FINISHED"));

        // JobIntentService keeps its enqueuer, with an earlier test's JobScheduler, in a static map
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.app.JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // the screens start a fetch with load, which hands the work to the job scheduler for the service
        ContentRepoServiceKotlin.Companion.load(app, "RepoTypeRemote", "http://127.0.0.1:9/content/App.json", new JsonData("{\"source\":\"test\"}"));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2002);
        assertEquals(ContentRepoServiceKotlin.class.getName(), job.getService().getClassName());

        // that work, run by the service as JobIntentService does
        ContentRepoServiceKotlin service = new ContentRepoServiceKotlin();
        ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                ClassParameter.from(Context.class, app.getBaseContext()),
                ClassParameter.from(ActivityThread.class, null),
                ClassParameter.from(String.class, ContentRepoServiceKotlin.class.getName()),
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(Application.class, ccmd),
                ClassParameter.from(Object.class, null));
        Intent work = new Intent("com.quaridor.ccmd.data.action.FETCH_CONTENT")
                .putExtra("com.quaridor.ccmd.data.extra.REPO_TYPE", "RepoTypeRemote")
                .putExtra("com.quaridor.ccmd.data.extra.REMOTE_URL", "http://127.0.0.1:9/content/App.json")
                .putExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA", "{\"source\":\"test\"}");
        Throwable[] failure = {null};
        Thread worker = new Thread(() -> {
            try {
                service.onHandleWork(work);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        while (worker.isAlive()) {
            ShadowLooper.idleMainLooper();
            worker.join(10);
        }
        ShadowLooper.idleMainLooper();
        BroadcastHelper.getInstance(app).unregister(receiver);

        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        JsonData content = DataStore.getInstance().getData("ContentRepoData");
        assertEquals(new JsonData(cached).toString(), content.getData("projectData").toString());
        assertTrue(PageCache2.getInstance().hasPage("CachedHome"));
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).getBooleanExtra("projectDataChanged", false));
        assertEquals("{\"source\":\"test\"}", finished.get(0).getStringExtra("com.quaridor.ccmd.data.extra.LAUNCH_DATA"));
    }
}
