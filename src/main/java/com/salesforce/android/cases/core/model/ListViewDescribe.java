package com.salesforce.android.cases.core.model;

/**
 * The description (columns and query) of a case list view.
 */
public class ListViewDescribe {
}
