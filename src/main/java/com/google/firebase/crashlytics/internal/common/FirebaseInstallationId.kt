/*
 * Immutable value pairing a nullable installation id with a nullable auth token.
 */
package com.google.firebase.crashlytics.internal.common

data class FirebaseInstallationId(val fid: String?, val authToken: String?) {
}
