/*
 * Read-only pair of the latest feed change time and its author id. No constructor or setter
 * assigns them, so each getter returns null unless the fields were filled some other way.
 */
package com.salesforce.android.cases.core.model;

import java.util.Date;

/**
 * The latest feed entry of a case in the case list: when it was last changed and who wrote it.
 */
public class CaseListFeedRecord {
    private Date lastModifiedDate;
    private String createdById;

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public String getCreatedById() {
        return createdById;
    }
}
