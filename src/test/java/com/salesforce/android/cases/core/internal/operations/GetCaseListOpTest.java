/*
 * Robolectric test of how the case-list operation sets its flags from the device database alone.
 * Two case records are parsed from JSON and stored for a query, and c1 is given a last-read date
 * and marked hidden. fetchFromLocalRepository then reads them back. The test checks the unread
 * flags on the result and the hidden statuses stored afterwards. The database and the operation
 * are given the same user, whose id matches c2's latest feed author.
 */
package com.salesforce.android.cases.core.internal.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.salesforce.android.cases.core.CaseConfiguration;
import com.salesforce.android.cases.core.internal.local.CaseDatabase;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.service.common.http.AuthenticatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The case list's flags from what the device stored: a case is unread when its latest feed entry is
 * newer than the last read and written by someone else; a hidden case with unread activity is
 * unhidden in storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetCaseListOpTest {

    @Test
    public void unreadAndHiddenFromStoredFlags() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        AuthenticatedUser me = new AuthenticatedUser("me");
        CaseDatabase database = new CaseDatabase.Builder().with(context).forUser(me).build();
        // The test only hands the remote repository to the operation, since it reads the local
        // path alone.
        RemoteRepository remote = RemoteRepository.builder(context,
                new CaseConfiguration.Builder("https://community.invalid", "NewCase").build()).build();

        // As the community sends them: c1's latest entry is by another user after the last read,
        // c2's is the user's own.
        List<CaseListRecord> records = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create().fromJson(
                "[{\"id\":\"c1\",\"latestFeedRecord\":{\"lastModifiedDate\":\"2024-05-01T10:05:00.000+0000\",\"createdById\":\"agent\"}},"
                        + "{\"id\":\"c2\",\"latestFeedRecord\":{\"lastModifiedDate\":\"2024-05-01T10:05:00.000+0000\",\"createdById\":\"me\"}}]",
                new TypeToken<List<CaseListRecord>>() { }.getType());
        CaseListRequest request = CaseListRequest.create("SELECT Id FROM Case");
        database.setCaseList(request, records);
        // 1714557600000 ms is five minutes before both feed entries' lastModifiedDate, so c1's
        // latest entry is newer than its last read.
        database.setCaseLastReadDate("c1", new Date(1714557600000L)); // 2024-05-01T10:00Z
        // Hidden while it has unread activity, so the operation should clear this flag in storage.
        database.setCaseHidden("c1", true);

        final List<CaseListRecord> result = new ArrayList<>();
        // Results are collected through a callback; the assertions run right after onResult, so
        // they rely on the list being delivered before it returns.
        new GetCaseListOp(request, database, remote, me).fetchFromLocalRepository(database, request)
                .onResult((async, list) -> result.addAll(list));

        assertEquals(2, result.size());
        // c1's newer entry is by another user, so it is unread. c2's entry is by the user, so it
        // stays read even though c2 has no last-read date.
        assertTrue(result.get(0).isUnread());
        assertFalse(result.get(1).isUnread());
        // A one-element array lets the lambda hand the map back, since a lambda cannot assign a
        // local variable.
        final Map<String, Boolean>[] hidden = new Map[1];
        database.getCaseHiddenStatus().onResult((async, statuses) -> hidden[0] = statuses);
        assertFalse(hidden[0].get("c1"));
    }
}
