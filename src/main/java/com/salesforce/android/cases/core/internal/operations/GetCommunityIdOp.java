/*
 * Resolves a community's id from its site URL. A cache read asks the local repository directly. A
 * remote fetch downloads the full communities list and maps it to the id of the community whose
 * site URL equals the requested URL. The resolved id is then stored against the same request.
 */
package com.salesforce.android.cases.core.internal.operations;

import android.support.annotation.NonNull;

import com.salesforce.android.cases.core.internal.local.LocalRepository;
import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.Community;
import com.salesforce.android.cases.core.requests.CommunityIdRequest;
import com.salesforce.android.service.common.utilities.control.Async;
import com.salesforce.android.service.common.utilities.functional.Function;

import java.util.List;

public class GetCommunityIdOp extends CaseFetchSaveOperation<CommunityIdRequest, String> {

    public GetCommunityIdOp(@NonNull CommunityIdRequest request, @NonNull LocalRepository localRepository, @NonNull RemoteRepository remoteRepository) {
        super(request, localRepository, remoteRepository);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        return "Cannot Get Community Id, Offline";
    }

    @Override
    protected Async<String> fetchFromLocalRepository(@NonNull LocalRepository localRepository, @NonNull CommunityIdRequest request) {
        return localRepository.getCommunityId(request);
    }

    @Override
    protected Async<String> fetchFromRemoteRepository(@NonNull RemoteRepository remoteRepository, @NonNull final CommunityIdRequest request) {
        // The request parameter is final because the anonymous Function reads it. The mapping
        // works on the list that getCommunities yields.
        return remoteRepository.getCommunities().map(new Function<List<Community>, String>() {
            @Override
            public String apply(List<Community> communities) {
                // The list is scanned in returned order and the first match wins. For example,
                // with communities X at site URL u1 and Y at u2, a request for u2 returns Y's id.
                for(Community community : communities) {
                    //If site URL of a remote community matches requested, it is that community
                    if(community.getSiteUrl().equals(request.getCommunityUrl())) {
                        return community.getId();
                    }
                }
                // Reached when no site URL matches, including when the list is empty.
                return "";
            }
        });
    }

    @Override
    protected Async<Void> storeInLocalRepository(@NonNull LocalRepository localRepository, @NonNull CommunityIdRequest request, @NonNull String id) {
        // The id from either source is written under the request that produced it.
        return localRepository.storeCommunityId(request, id);
    }

}
