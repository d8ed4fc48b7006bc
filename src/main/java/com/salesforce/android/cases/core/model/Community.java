/*
 * Read-only pair of id and site url with no setters, so a Community is never changed once built.
 */
package com.salesforce.android.cases.core.model;

/**
 * A Salesforce community (site): its id and its site url, which GetCommunityIdOp matches against
 * the configured community url.
 */
public class Community {
    private String id;
    private String siteUrl;

    public String getId() {
        return id;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
