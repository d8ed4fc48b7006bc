/*
 * One case list row whose id and latest feed entry are read-only, while the unread and hidden
 * flags can be set after the record is built.
 */
package com.salesforce.android.cases.core.model;

/**
 * One case in the case list, with its latest feed entry. The unread and hidden flags are set on
 * the device (GetCaseListOp) from the stored last-read dates and hidden cases.
 */
public class CaseListRecord {
    private String id;
    private CaseListFeedRecord latestFeedRecord;
    private boolean unread;
    /**
     * Both flags start false, so a record never passed through the flag setters counts as read and
     * not hidden.
     */
    private boolean hidden;

    public String getId() {
        return id;
    }

    public CaseListFeedRecord getLatestFeedRecord() {
        return latestFeedRecord;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
