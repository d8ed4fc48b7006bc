package com.salesforce.android.cases.core.model;

/**
 * The layout of the create-case quick action: which fields the form shows.
 */
public class CaseLayoutData {
}
