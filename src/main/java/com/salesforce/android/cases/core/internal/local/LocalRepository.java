/*
 * Declares the calls of the device's case store, each returning an Async that carries either the
 * value or just completion. Most get calls that take a request pair with a set or store call
 * taking the same request type, which is how a value fetched once can be found again. The hidden
 * status and last-read dates differ: they are written one case id at a time and read back all at
 * once as maps keyed by case id.
 */
package com.salesforce.android.cases.core.internal.local;

import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.CaseListRecord;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.model.ListViewDescribe;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CaseListRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.cases.core.requests.ListViewDescribeRequest;
import com.salesforce.android.cases.core.requests.ListViewRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The cases core's local store (CaseDatabase): cached server data per request, and the flags kept
 * only on the device (hidden cases, last-read dates).
 */
public interface LocalRepository {
    /**
     * Takes no request, so it is not scoped to any single cached value.
     */
    void clearCache();

    Async<CaseDetailRecord> getCaseDetail(CaseDetailRequest request);

    Async<CaseFeed> getCaseFeed(CaseFeedRequest request);

    /**
     * Keyed by the case ids passed to setCaseHidden; these are the stored hidden cases from which
     * case list records get their hidden flag.
     */
    Async<Map<String, Boolean>> getCaseHiddenStatus();

    /**
     * Keyed by the case ids passed to setCaseLastReadDate; these dates are what case list records
     * get their unread flag from.
     */
    Async<Map<String, Date>> getCaseLastReadDates();

    Async<CaseLayoutData> getCaseLayoutData(CreateCaseQuickActionRequest request);

    Async<List<CaseListRecord>> getCaseList(CaseListRequest request);

    /**
     * Takes no request although setCommunities does, so the list is read back without naming the
     * request that stored it.
     */
    Async<List<Community>> getCommunities();

    Async<String> getCommunityId(CommunityIdRequest request);

    Async<DefaultValues> getDefaultValues(DefaultValuesRequest request);

    Async<ListViewDescribe> getListViewDescribe(ListViewDescribeRequest request);

    Async<String> getListViewId(ListViewRequest request);

    Async<String> getListViewLabel(ListViewRequest request);

    /**
     * All set and store calls complete with no value, so callers wait only for completion or an
     * error.
     */
    Async<Void> setCaseDetail(CaseDetailRequest request, CaseDetailRecord data);

    Async<Void> setCaseFeed(CaseFeedRequest request, CaseFeed data);

    Async<Void> setCaseHidden(String caseId, boolean hidden);

    Async<Void> setCaseLastReadDate(String caseId, Date lastReadDate);

    Async<Void> setCaseLayoutData(CreateCaseQuickActionRequest request, CaseLayoutData data);

    Async<Void> setCaseList(CaseListRequest request, List<CaseListRecord> data);

    Async<Void> setCommunities(CommunitiesListRequest request, List<Community> data);

    Async<Void> setDefaultValues(DefaultValuesRequest request, DefaultValues data);

    Async<Void> setListViewDescribe(ListViewDescribeRequest request, ListViewDescribe data);

    /**
     * Store calls cover the community id and the list view id and label, single strings looked up
     * by request rather than whole responses.
     */
    Async<Void> storeCommunityId(CommunityIdRequest request, String data);

    Async<Void> storeListViewId(ListViewRequest request, String listViewId);

    Async<Void> storeListViewLabel(ListViewRequest request, String listViewLabel);
}
