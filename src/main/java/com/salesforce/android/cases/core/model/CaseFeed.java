package com.salesforce.android.cases.core.model;

/**
 * The feed (posts and comments) of one case.
 */
public class CaseFeed {
}
