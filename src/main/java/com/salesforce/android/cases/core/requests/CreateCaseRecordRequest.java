/*
 * Save-style request that pairs a resource string with the CreateCaseRecord to submit there.
 * RemoteRepository.createCase hands it to the internal service, which returns a
 * CreateCaseRecordResult.
 */
package com.salesforce.android.cases.core.requests;

import com.salesforce.android.cases.core.model.CreateCaseRecord;
import com.salesforce.android.service.common.fetchsave.requests.FetchSaveRequest;

/**
 * Request to create a new case record at the given resource.
 */
public class CreateCaseRecordRequest extends FetchSaveRequest {

    private final CreateCaseRecord createCaseRecord;
    private final String resource;

    /**
     * Takes a NewCaseRecordRequestBuilder; the builder's name differs from the request class, so
     * search for both when tracing how it is used.
     */
    CreateCaseRecordRequest(NewCaseRecordRequestBuilder builder) {
        super(builder);
        this.resource = builder.resource;
        this.createCaseRecord = builder.createCaseRecord;
    }

    /**
     * Builds with no extra flags, leaving the behaviour to NoCacheRequestBuilder and its base.
     */
    public static CreateCaseRecordRequest create(String resource, CreateCaseRecord createCaseRecord) {
        return new NewCaseRecordRequestBuilder(resource, createCaseRecord)
                .build();
    }

    /**
     * Returns the same record object that was handed to the builder.
     */
    public CreateCaseRecord getCaseRecord() {
        return createCaseRecord;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Extends NoCacheRequestBuilder, like the comment-post builder, rather than the plain
     * FetchSaveRequestBuilder.
     */
    public static class NewCaseRecordRequestBuilder extends NoCacheRequestBuilder<NewCaseRecordRequestBuilder> {

        private final String resource;
        private final CreateCaseRecord createCaseRecord;

        @Override
        protected NewCaseRecordRequestBuilder getThis() {
            return this;
        }

        /**
         * The resource comes first and the record second; both are stored as given, with no null
         * check.
         */
        public NewCaseRecordRequestBuilder(String resource, CreateCaseRecord createCaseRecord) {
            this.resource = resource;
            this.createCaseRecord = createCaseRecord;
        }

        public CreateCaseRecordRequest build() {
            return new CreateCaseRecordRequest(this);
        }
    }
}
