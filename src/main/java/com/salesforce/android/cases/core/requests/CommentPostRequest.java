/*
 * Carries the community id, case id and comment text needed to post one comment. Unlike most
 * requests here, its builder extends NoCacheRequestBuilder rather than FetchSaveRequestBuilder
 * directly.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Class that holds all necessary data for an individual request to post a comment.
 */
public class CommentPostRequest extends FetchSaveRequest {

    private final String caseId;
    private final String comment;
    private final String communityId;

    /**
     * All three values are copied from the builder once; the request has no setters, so they
     * cannot change after construction.
     */
    CommentPostRequest(CommentPostRequestBuilder builder) {
        super(builder);
        this.caseId = builder.caseId;
        this.comment = builder.comment;
        this.communityId = builder.communityId;
    }

    public String getCaseId() {
        return caseId;
    }

    public String getComment() {
        return comment;
    }

    public String getCommunityId() {
        return communityId;
    }

    /**
     * This builder derives from NoCacheRequestBuilder, so it has no create() factory that sets
     * caching flags the way the fetch-style requests do.
     */
    public static class CommentPostRequestBuilder extends NoCacheRequestBuilder<CommentPostRequestBuilder> {

        private final String communityId;
        private final String caseId;
        private final String comment;

        @Override
        protected CommentPostRequestBuilder getThis() {
            return this;
        }

        /**
         * The argument order is community id, case id, then comment text. All three are Strings,
         * so a wrong order is not caught by the compiler.
         */
        public CommentPostRequestBuilder(String communityId, String caseId, String comment) {
            this.communityId = communityId;
            this.caseId = caseId;
            this.comment = comment;
        }

        public CommentPostRequest build() {
            return new CommentPostRequest(this);
        }

    }
}
