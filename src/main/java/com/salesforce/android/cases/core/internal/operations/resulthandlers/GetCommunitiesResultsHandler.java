/*
 * Turns a list of communities into a community id and starts the case feed fetch that depends on
 * it. It finds the community whose site URL matches the request, records the id in the shared
 * CompleteCaseFeedModel, and then launches a case feed operation for that id and the request's
 * case. That feed operation is registered with the parent multipart operation. If a later result
 * brings a different id, the earlier feed fetch is cancelled and replaced, so the parent waits
 * only on the newest one.
 */
package com.salesforce.android.cases.core.internal.operations.resulthandlers;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.model.CompleteCaseFeedModel;
import com.salesforce.android.cases.core.internal.operations.MultipartOperationObserver;
import com.salesforce.android.cases.core.internal.operations.OperationFactory;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CaseFeed;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CaseFeedRequest;
import com.salesforce.android.cases.core.requests.CompleteCaseFeedRequest;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.List;

/**
 * Async Request Handler
 */
public class GetCommunitiesResultsHandler extends AbstractMultipartRequestHandler<List<Community>> {
    private final CompleteCaseFeedModel mHelper;
    private final OperationFactory mOperationFactory;
    private final LocalRepository mLocalRepository;
    private final RemoteRepository mRemoteRepository;
    private final CompleteCaseFeedRequest mRequest;

    // Keep a ref to the async, we cancel the previous call if it updates
    private Async<CaseFeed> mCaseFeedAsync;

    @Override
    public void handleResult(Async<?> async, List<Community> r) {
        // A null id means no community's site URL matched the request's community URL.
        String id = findCommunityIdentifier(r, mRequest.getCommunityUrl());
        // Nothing happens when no community matches or the id is unchanged. For example, a first
        // result giving id A starts a feed fetch for A; a repeated A does nothing; a later B
        // starts a new fetch and cancels the one for A.
        if (isIdUpdated(id)) {
            mHelper.setCommunityId(id);

            // The id is stored and announced before the feed fetch starts, so the parent's
            // completeness check sees the current community id.
            mParent.notifyChildUpdated();

            // The feed is requested only once a community id is known, since
            // CaseFeedRequestBuilder takes that id alongside the case id.
            createCaseFeedAsync(id);
        }
    }

    public GetCommunitiesResultsHandler(MultipartOperationObserver observer,
                                        CompleteCaseFeedRequest request,
                                        CompleteCaseFeedModel helper,
                                        OperationFactory operationFactory,
                                        LocalRepository localRepository,
                                        RemoteRepository remoteRepository) {
        super(observer);
        this.mHelper = helper;
        this.mOperationFactory = operationFactory;
        this.mLocalRepository = localRepository;
        this.mRemoteRepository = remoteRepository;
        this.mRequest = request;
    }

    private void createCaseFeedAsync(String id) {
        // Copies the caching and intermediate-result options from the complete request, so the
        // feed fetch follows the same caching rules as the rest of the operation.
        Async<CaseFeed> returnValue = mOperationFactory
                .getCaseFeed(new CaseFeedRequest.CaseFeedRequestBuilder(id, mRequest.getCaseId())
                        .cacheResults(mRequest.cacheResults())
                        .returnCachedResults(mRequest.returnCachedResults())
                        .returnIntermediateResults(mRequest.returnIntermediateResults())
                        .build(), mLocalRepository, mRemoteRepository)
                .start()
                .getReturnValue();

        // Each feed fetch gets its own GetCaseFeedHandler, and all of them write into the same
        // shared model.
        returnValue.addHandler(new GetCaseFeedHandler(mParent, mHelper));

        // The new async is registered before the old one is removed. removeAsync runs
        // notifyChildComplete, which completes the parent once its handler set is empty, so
        // removing first could finish the parent before the new feed arrives.
        mParent.addAsync(returnValue);

        // This is null on the first update, when there is no earlier fetch to cancel.
        if (mCaseFeedAsync != null) {
            mParent.removeAsync(mCaseFeedAsync);
        }

        // store a ref in case we update again later
        mCaseFeedAsync = returnValue;
    }

    private String findCommunityIdentifier(List<Community> communities, String communityUrl) {
        // Returns the id of the first community whose site URL equals the given URL exactly, using
        // case-sensitive String.equals.
        for (Community community : communities) {
            if (community.getSiteUrl().equals(communityUrl)) {
                return community.getId();
            }
        }
        // A null return here is filtered out by isIdUpdated, so an unmatched community list
        // changes nothing.
        return null;
    }

    private boolean isIdUpdated(String newId) {
        // The comparison is against the id already stored in the model, so this handler only
        // reacts to an id that is both present and different.
        return newId != null && !newId.equals(mHelper.getCommunityId());
    }

}
