package com.salesforce.android.cases.core.model;

/**
 * The detail record of one case.
 */
public class CaseDetailRecord {
}
