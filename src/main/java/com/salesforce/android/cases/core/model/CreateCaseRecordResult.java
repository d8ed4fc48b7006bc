package com.salesforce.android.cases.core.model;

/**
 * The community's answer to a case created through the quick action.
 */
public class CreateCaseRecordResult {
}
