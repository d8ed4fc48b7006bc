/*
 * Builds the Get...Op for each part a multipart operation fetches, passing the request and both
 * repositories through unchanged. Every call returns a new operation, so no state is shared
 * between calls or parts beyond the repositories passed in. Because the methods are public and not
 * final, a subclass can return other operations without the parent changing how it starts them.
 */
package com.salesforce.android.cases.core.internal.operations;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.service.common.fetchsave.internal.operations.Operation;

import java.util.List;

/**
 * Makes the operations a multipart operation starts, so each part is the same operation a single
 * request would run.
 */
public class OperationFactory {

    /**
     * The declared return type is Operation, so callers depend only on that type and never on the
     * concrete Get...Op classes.
     */
    public Operation<List<Community>> getCommunityList(CommunitiesListRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCommunitiesListOp(request, localRepository, remoteRepository);
    }

    public Operation<CaseDetailRecord> getCaseDetail(CaseDetailRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCaseDetailOp(request, localRepository, remoteRepository);
    }

    public Operation<DefaultValues> getDefaultValues(DefaultValuesRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetDefaultValuesOp(request, localRepository, remoteRepository);
    }

    public Operation<CaseLayoutData> getCreateCaseLayoutData(CreateCaseQuickActionRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCreateCaseLayoutDataOp(request, localRepository, remoteRepository);
    }

    /**
     * The caller builds every request, and this class adds nothing to them.
     */
    public Operation<CaseFeed> getCaseFeed(CaseFeedRequest request, LocalRepository localRepository, RemoteRepository remoteRepository) {
        return new GetCaseFeedOp(request, localRepository, remoteRepository);
    }
}
