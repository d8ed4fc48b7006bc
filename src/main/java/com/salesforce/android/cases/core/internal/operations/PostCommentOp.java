/*
 * Posts a case comment through the remote repository and yields the resulting CommentPost. Only
 * the remote fetch step is supplied, and there is no local read or store.
 */
package com.salesforce.android.cases.core.internal.operations;

import androidx.annotation.NonNull;

import com.salesforce.android.cases.core.internal.remote.RemoteRepository;
import com.salesforce.android.cases.core.model.CommentPost;
import com.salesforce.android.cases.core.requests.CommentPostRequest;
import com.salesforce.android.service.common.utilities.control.Async;

public class PostCommentOp extends CaseFetchSaveOperation<CommentPostRequest, CommentPost> {
    @NonNull
    @Override
    protected Async<CommentPost> fetchFromRemoteRepository(RemoteRepository remoteRepository, CommentPostRequest request) {
        return remoteRepository.postComment(request);
    }

    @Override
    protected String getOfflineExceptionMessage() {
        return "Cannot Post Case Comment, Offline";
    }

    public PostCommentOp(CommentPostRequest request, RemoteRepository remoteRepository) {
        // A null local repository is passed up, so this operation depends on the remote repository
        // alone.
        super(request, null, remoteRepository);
    }
}
