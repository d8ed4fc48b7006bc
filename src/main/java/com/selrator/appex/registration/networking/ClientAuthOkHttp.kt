package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.observable.BaseObservable
import com.selrator.appex.registration.networking.data.ArityErrorListener
import okhttp3.OkHttpClient

interface ClientAuthOkHttp : BaseObservable<ClientAuthOkHttp.Listener> {
    val client: OkHttpClient

    fun clearCache()

    /**
     * onInitiateRefresh runs before a session refresh and may throw AcquireException to stop it;
     * onSessionRefreshed receives the new session once the refresh completes.
     */
    interface Listener : ArityErrorListener {
        /**
         * Notifies [Listener] that a [Session] refresh with the server has just been completed.
         */
        fun onSessionRefreshed(session: Session)

        /**
         * Notifies [Listener] that a [Session] refresh with the server is about to begin.
         */
        @Throws(RegistrationRepository.AcquireException::class)
        suspend fun onInitiateRefresh()
    }
}
