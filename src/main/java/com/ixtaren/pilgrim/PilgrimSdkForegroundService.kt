/*
 * Runs an Android foreground service that shows a notification supplied by the caller and forwards
 * fused-location fixes to the Pilgrim engine. Intents with the START or STOP action drive
 * onStartCommand: START creates the notification channel, posts the notification and enters the
 * foreground, while STOP removes location updates and stops the service. Clients reach the
 * instance through the Binder returned by onBind and can call bindSDKInstance. That method starts
 * a private HandlerThread and registers a one-minute location request whose callback runs on it.
 * onDestroy removes the updates and quits that thread.
 */
package com.ixtaren.pilgrim

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.Services
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit

class PilgrimSdkForegroundService : Service() {
  private var services: Services? = null
  private var engine: PilgrimEngine? = null
  private val binder = Binder()
  private val handlerThread =
      HandlerThread(PilgrimSdkForegroundService::class.java.simpleName)
  private var fusedLocationProviderClient: FusedLocationProviderClient? = null
  private var locationCallback: LocationCallback? = null

  companion object {
    /**
     * The same id is passed to notify and startForeground, so both refer to one notification slot.
     */
    private const val PILGRIM_FOREGROUND_SERVICE_ID = 590430896

    @JvmStatic val ACTION_START_SERVICE_FOREGROUND = "START"
    @JvmStatic val ACTION_STOP_FOREGROUND_SERVICE = "STOP"

    @JvmStatic val NOTIFICATION_CHANNEL_ID_PARAM = "NOTIFICATION_CHANNEL"
    @JvmStatic val NOTIFICATION_CHANNEL_NAME_PARAM = "NOTIFICATION_CHANNEL_NAME"
    @JvmStatic val NOTIFICATION_PARAM = "NOTIFICATION"
  }

  /**
   * A null intent is handed to the base implementation. An intent whose action is neither START
   * nor STOP throws instead of being ignored.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId)
    }

    when {
      intent.getAction() == ACTION_START_SERVICE_FOREGROUND -> startPilgrimService(intent)
      intent.getAction() == ACTION_STOP_FOREGROUND_SERVICE -> stopPilgrimService()
      else ->
          throw IllegalArgumentException(
              "A valid Intent ACTION is needed. ACTION_START_SERVICE_FOREGROUND or ACTION_STOP_FOREGROUND_SERVICE")
    }
    // START_NOT_STICKY means the system does not recreate the service on its own after killing it.
    return START_NOT_STICKY
  }

  /**
   * May be called more than once. Each call replaces the stored engine and services and
   * re-registers location updates.
   */
  fun bindSDKInstance(engine: PilgrimEngine, services: Services) {
    this.services = services
    this.engine = engine

    // A Thread can only be started once, so a second start on a later call would throw. The thread
    // must be running before its looper is used below.
    if (!handlerThread.isAlive) {
      handlerThread.start()
    }

    // Unregisters the callback from an earlier call so repeated binds do not leave two
    // registrations delivering the same fixes.
    locationCallback?.let {
      fusedLocationProviderClient?.removeLocationUpdates(it)
    }
    fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)
    val locationRequest = LocationRequest.create().apply {
      // Update interval
      interval = TimeUnit.MINUTES.toMillis(1)
      // Fastest rate at which updates are received
      fastestInterval = TimeUnit.MINUTES.toMillis(1)

      // Balance battery/precision
      priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
    }

    locationCallback = object: LocationCallback() {
      override fun onLocationResult(result: LocationResult) {
        val locations = result.locations
        // Empty batches are skipped. Any exception, including the one thrown when
        // PilgrimEngine.getInstance() returns null, is caught and dropped, so the location stream
        // keeps running.
        if (locations.isNotEmpty()) {
          try {
            val pilgrimEngine = PilgrimEngine.getInstance()
                ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
            pilgrimEngine.onLocations(result.locations, BackgroundWakeupSource.FOREGROUND_SERVICE)
          } catch (e: Exception) {
          }
        }
      }
      override fun onLocationAvailability(locationAvailability: LocationAvailability) {
        locationAvailability.isLocationAvailable
      }
    }

    // Passing the handler thread's looper makes every callback run on that background thread
    // rather than the main thread.
    fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback!!, handlerThread.looper)
  }

  override fun onBind(intent: Intent?): IBinder? {
    return this.binder
  }

  /**
   * Stops location delivery before quitting the thread whose looper receives it.
   */
  override fun onDestroy() {
    locationCallback?.let {
      fusedLocationProviderClient?.removeLocationUpdates(it)
    }
    try {
      handlerThread.quit()
    } catch (e: Exception) {
    }
    super.onDestroy()
  }

  /**
   * Only gives in-process clients a reference to this service instance.
   */
  inner class Binder : android.os.Binder() {
    val service: PilgrimSdkForegroundService
      get() = this@PilgrimSdkForegroundService
  }

  /**
   * The notification extra is required. The channel is created first because posting the
   * notification depends on that channel existing.
   */
  private fun startPilgrimService(intent: Intent) {
    val notification =
        intent.getParcelableExtra<Notification>(NOTIFICATION_PARAM)
            ?: throw IllegalArgumentException(
                "A Notification object is needed to start Pilgrim's foreground service")
    createNotificationChannel(intent, notification)
    val notificationManagerCompat = NotificationManagerCompat.from(this)
    notificationManagerCompat.notify(PILGRIM_FOREGROUND_SERVICE_ID, notification)
    startForeground(PILGRIM_FOREGROUND_SERVICE_ID, notification)
  }

  private fun stopPilgrimService() {
    locationCallback?.let {
      fusedLocationProviderClient?.removeLocationUpdates(it)
    }
    // Passing true also removes the foreground notification.
    stopForeground(true)
    stopSelf()
  }

  private fun createNotificationChannel(intent: Intent, notification: Notification) {
    // The id falls back to the notification's own channel id, but the name has no fallback. For
    // example, an intent carrying only a notification with channel id "x" still throws because the
    // name is missing.
    val channelId =
        intent.getStringExtra(NOTIFICATION_CHANNEL_ID_PARAM)
            ?: notification.getChannelId()
    val channelName = intent.getStringExtra(NOTIFICATION_CHANNEL_NAME_PARAM)
    if (channelId.isNullOrEmpty() || channelName.isNullOrEmpty()) {
      throw IllegalArgumentException(
          "For Android O and above a notification channelId and channel name are needed. Pass them with NOTIFICATION_CHANNEL_ID_PARAM, and NOTIFICATION_CHANNEL_NAME_PARAM")
    }
    val notificationManager =
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
    // For an id that already exists, createNotificationChannel does not create a second channel.
    val channel =
        NotificationChannel(
            channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
    notificationManager.createNotificationChannel(channel)
  }
}
