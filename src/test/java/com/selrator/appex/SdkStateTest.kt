/*
 * Tests the SDK's process-wide state under Robolectric: exception listeners, the Koin containers,
 * a saved integer setting and a parcelled commute origin. Each test stands alone. The Koin test
 * stops the containers before and after it runs, so that global state does not carry into other
 * tests.
 */
package com.selrator.appex

import android.app.Application
import android.location.Location
import android.os.Parcel
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.ExceptionManagerImpl
import com.selrator.appex.core.api.user.Duration
import com.selrator.appex.core.api.user.Origin
import com.selrator.appex.di.isArityKoinStarted
import com.selrator.appex.di.startArityKoin
import com.selrator.appex.di.stopArityKoin
import com.selrator.sdk.config.ld.ConfigurationKeyInt
import koin.context.GlobalKoinContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The driving SDK's own state: its listeners, its Koin containers, its settings and its parcels. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkStateTest {

    /**
     * Wraps a lambda as an exception listener that ignores the exception it receives.
     */
    private fun listener(onEvent: () -> Unit) = object : ExceptionManager.ArityExceptionListener {
        override fun onExceptionOccurred(e: Exception) = onEvent()
    }

    // A listener that registers another while being notified leaves the rest notified.
    @Test
    fun listenerAddedDuringANotificationLeavesTheOthersNotified() {
        // Dispatchers.Unconfined starts coroutines in the calling thread. Notifications launched
        // on this scope can therefore finish before notifyExceptionOccurred returns and the
        // assertion reads the list.
        val manager = ExceptionManagerImpl(CoroutineScope(Dispatchers.Unconfined))
        val heard = mutableListOf<String>()
        // While it is notified, the first listener registers another one. "late" is absent from
        // the expected list, so a listener added during a notification is not called in that same
        // round.
        manager.registerListener(listener { heard += "first"; manager.registerListener(listener { heard += "late" }) })
        manager.registerListener(listener { heard += "second" })
        manager.notifyExceptionOccurred(Exception("failed"))
        assertEquals(listOf("first", "second"), heard)
    }

    // Both Koin flags follow the containers' starts and stops.
    @Test
    fun koinStateFollowsStartAndStop() {
        // Stopping first gives a known, stopped state whatever earlier tests left behind.
        stopArityKoin()
        assertFalse(isArityKoinStarted)
        startArityKoin { }
        assertTrue(isArityKoinStarted)
        stopArityKoin()
        assertFalse(isArityKoinStarted)

        // The global Koin context must hold the very instance that startKoin returned. The finally
        // block stops it even if the assertion fails.
        val koin = startKoin { }.koin
        try {
            assertSame(koin, GlobalKoinContext.instance.get())
        } finally {
            stopKoin()
        }
    }

    // A setting saved under its key is what the key then reads.
    @Test
    fun settingReadsItsSavedValue() {
        val key = ConfigurationKeyInt("upload-interval", 5)
        val context = RuntimeEnvironment.getApplication()
        // Before anything is saved, fetch returns the key's default of 5.
        assertEquals(5, key.fetch(context))
        key.saveToSharedPreferences(9)
        assertEquals(9, key.fetch(context))
    }

    // A commute's origin, with its duration, goes through a parcel.
    @Test
    fun originGoesThroughAParcel() {
        val parcel = Parcel.obtain()
        // The duration is given as 10, 20, 30, and the median read back is the middle value, 20.
        parcel.writeParcelable(Origin(Location("gps"), Location("gps"), Duration(10, 20, 30)), 0)
        // The parcel is rewound so that reading starts from the written data.
        parcel.setDataPosition(0)
        val origin = parcel.readParcelable<Origin>(Origin::class.java.classLoader)!!
        assertEquals(20, origin.duration.median)
        parcel.recycle()
    }
}
