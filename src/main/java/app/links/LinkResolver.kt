/*
 * Rewrites push notification URIs into the app's own scheme so that CcmdActivity can open them
 * like its internal links. attach reads the current intent and resolve does the rewriting; the
 * result travels on that same intent as the ccmdDeepLinkUri extra.
 */
package app.links

import android.app.Activity
import android.net.Uri
import com.quaridor.frn.android.R

/**
 * Push notification links for CcmdActivity. A push launch carries the notification's url as the
 * intent data and launchFrom=PushNotification; the link CcmdActivity opens (ccmdDeepLinkUri) is that
 * url in the app's own scheme on localhost, like the links SplashActivity builds, keeping its path
 * and query.
 */
class LinkResolver {
    companion object {

        /**
         * A link already in the app's scheme is returned as it is.
         */
        fun resolve(uri: Uri, activity: Activity): Uri {
            val scheme = activity.resources.getString(R.string.ccmd_scheme)
            // A relative link has a null scheme, so the comparison is false and the link is
            // rewritten.
            if (scheme.equals(uri.scheme, ignoreCase = true)) {
                return uri
            }
            // buildUpon keeps the path, query and fragment and replaces the scheme and the whole
            // authority: host, port and user info. A link with path /offers and query id=3 keeps
            // both under localhost.
            return uri.buildUpon().scheme(scheme).authority("localhost").build()
        }

        /**
         * Called on every resume. A push launch that reached the running activity through
         * onNewIntent gets its link resolved into ccmdDeepLinkUri; the launchFrom marker is then
         * dropped, so each push link is resolved once.
         */
        fun attach(activity: Activity) {
            val intent = activity.intent ?: return
            if (!"PushNotification".equals(intent.getStringExtra("launchFrom"), ignoreCase = true)) {
                return
            }
            val data = intent.data
            if (data != null && data.toString().isNotEmpty()) {
                intent.putExtra("ccmdDeepLinkUri", resolve(data, activity))
            }
            // The marker is removed even when the link was empty, so a push without data is not
            // checked again on the next resume.
            intent.removeExtra("launchFrom")
        }
    }
}
