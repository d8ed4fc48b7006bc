package com.selrator.appex.di

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

/**
 * Implementation of the [KoinComponent] interface scoped only to Arity modules.
 *
 * This interface does not use the shared Global Koin instance like the standard [KoinComponent]
 * does.
 *
 * Important: use of this interface will only succeed if the [ArityKoin.start] method has been
 * called, as the instance built from calling that method is what is used within the [getKoin]
 * method of this class.
 */
interface KoinKomponent : KoinComponent {

    /**
     * Return the manually-started instance of Koin for use with all Arity Koin constructs.
     *
     * If the [ArityKoin.start] method has not yet been called, this method will throw an
     * [ArityKoinNotStartedException].
     *
     * @throws ArityKoinNotStartedException
     *
     * @returns Arity's Koin instance
     */
    @KoinInternalApi
    @Throws(ArityKoinNotStartedException::class)
    override fun getKoin(): Koin {
        // Checks the flag rather than the lateinit, so an instance closed by stop is never
        // returned.
        return when {
            ArityKoin.initialized -> ArityKoin.instance.koin
            else -> throw ArityKoinNotStartedException()
        }
    }
}
