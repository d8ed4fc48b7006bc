package com.salesforce.android.cases.core.model;

/**
 * The community's answer to a comment posted on a case.
 */
public class CommentPost {
}
