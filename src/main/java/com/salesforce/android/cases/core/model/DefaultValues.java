package com.salesforce.android.cases.core.model;

/**
 * The default field values of the create-case quick action.
 */
public class DefaultValues {
}
