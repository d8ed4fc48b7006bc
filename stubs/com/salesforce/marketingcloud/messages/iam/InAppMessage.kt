/*
 * Stand-in for the Salesforce Marketing Cloud SDK (com.salesforce.marketingcloud), which is not
 * served here. Only the members the app calls, written from those calls.
 */
package com.salesforce.marketingcloud.messages.iam

class InAppMessage internal constructor(
    val id: String,
    val title: String?,
    val body: String?,
    val url: String?
)
