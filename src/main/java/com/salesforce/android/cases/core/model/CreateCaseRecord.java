package com.salesforce.android.cases.core.model;

/**
 * The new case record that CreateCaseRecordRequest posts to its resource.
 */
public class CreateCaseRecord {
}
