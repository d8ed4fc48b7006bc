/*
 * Assembles a CompleteCaseFeed from four parts: the communities list, the case detail, the default
 * values and the create-case layout. Each part is built through the OperationFactory with the
 * caller's three cache flags copied in, started at once, and given a result handler that writes
 * into one shared CompleteCaseFeedModel. Every part's Async is registered with the
 * MultipartOperation base through addAsync. isModelComplete and getResult simply expose that
 * model. None of the four waits for another before starting. Only the communities handler also
 * receives the request, the factory and both repositories.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.CreateCaseQuickActionHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.DefaultValuesHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.GetCaseDetailHandler;
import com.salesforce.android.cases.core.internal.operations.resulthandlers.GetCommunitiesResultsHandler;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseDetailRecord;
import com.salesforce.android.cases.core.model.CaseLayoutData;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.model.CompleteCaseFeed;
import com.salesforce.android.cases.core.model.DefaultValues;
import com.salesforce.android.cases.core.requests.CaseDetailRequest;
import com.salesforce.android.cases.core.requests.CommunitiesListRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.cases.core.requests.CreateCaseQuickActionRequest;
import com.salesforce.android.cases.core.requests.DefaultValuesRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

public class GetCompleteCaseFeedOp extends MultipartOperation<CompleteCaseFeed> {
    private final CompleteCaseFeedRequest mRequest;
    /**
     * Created in the constructor, so each instance fills its own model and the handlers of
     * separate runs never share one.
     */
    private final CompleteCaseFeedModel mResultModel;
    private final OperationFactory mOperationFactory;
    private final LocalRepository mLocalRepository;
    private final RemoteRepository mRemoteRepository;

    public GetCompleteCaseFeedOp(@NonNull CompleteCaseFeedRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository, @NonNull OperationFactory operationFactory) {
        mRequest = request;
        mOperationFactory = operationFactory;
        mResultModel = new CompleteCaseFeedModel();
        mLocalRepository = localRepository;
        mRemoteRepository = remoteRepository;
    }

    @Override
    boolean isModelComplete() {
        // Completeness is decided solely by the shared model, not by counting finished parts.
        return mResultModel.isComplete();
    }

    @Override
    CompleteCaseFeed getResult() {
        // Delegates to the model, which the four handlers fill.
        return mResultModel.getResult();
    }

    @Override
    public void startTasks() {
        // The three flags are read once and copied into each of the four sub-requests, so every
        // part follows the same policy. For example, cacheResults true with returnCachedResults
        // false builds all four sub-requests with true and false.
        final boolean cacheFlag = mRequest.cacheResults();
        final boolean useCachedResults = mRequest.returnCachedResults();
        final boolean returnIntermediateResults = mRequest.returnIntermediateResults();

        // Start the communities operation
        Async<List<Community>> communities = mOperationFactory
                .getCommunityList(
                        new CommunitiesListRequest.CommunitiesListRequestBuilder()
                                .cacheResults(cacheFlag)
                                .returnCachedResults(useCachedResults)
                                .returnIntermediateResults(returnIntermediateResults)
                                .build(), mLocalRepository, mRemoteRepository)
                .start()
                .getReturnValue();
        // This handler gets more than the model: the parent operation, the original request, the
        // factory and both repositories.
        communities.addHandler(new GetCommunitiesResultsHandler(this, mRequest, mResultModel, mOperationFactory, mLocalRepository, mRemoteRepository));
        // Registers the part with the base class so the parent tracks it with the others.
        addAsync(communities);

        // Start the case detail operation
        Async<CaseDetailRecord> detail = mOperationFactory
                .getCaseDetail(
                        new CaseDetailRequest.CaseDetailRequestBuilder(mRequest.getCaseId())
                                .cacheResults(cacheFlag)
                                .returnCachedResults(useCachedResults)
                                .returnIntermediateResults(returnIntermediateResults)
                                .build(), mLocalRepository, mRemoteRepository)
                .start()
                .getReturnValue();
        // The detail part was built from mRequest.getCaseId(), and its handler writes into the
        // same model.
        detail.addHandler(new GetCaseDetailHandler(this, mResultModel));
        addAsync(detail);

        // Start the default values operation
        Async<DefaultValues> defaultValues = mOperationFactory
                .getDefaultValues(
                        new DefaultValuesRequest.DefaultValuesRequestBuilder(mRequest.getQuickActionName())
                                .cacheResults(cacheFlag)
                                .returnCachedResults(useCachedResults)
                                .returnIntermediateResults(returnIntermediateResults)
                                .build(), mLocalRepository, mRemoteRepository)
                .start()
                .getReturnValue();
        // Default values are requested by the quick action name, the same name the layout part
        // uses below.
        defaultValues.addHandler(new DefaultValuesHandler(this, mResultModel));
        addAsync(defaultValues);

        // Start the case layout operation
        Async<CaseLayoutData> layoutData = mOperationFactory
                .getCreateCaseLayoutData(
                        new CreateCaseQuickActionRequest.CreateCaseQuickActionRequestBuilder(mRequest.getQuickActionName())
                                .cacheResults(cacheFlag)
                                .returnCachedResults(useCachedResults)
                                .returnIntermediateResults(returnIntermediateResults)
                                .build(), mLocalRepository, mRemoteRepository)
                .start()
                .getReturnValue();
        // The layout part is keyed by the same quick action name as the default values part.
        layoutData.addHandler(new CreateCaseQuickActionHandler(this, mResultModel));
        // The last registration; startTasks returns without waiting for any part to finish.
        addAsync(layoutData);
    }
}
