/*
 * Shows the SDK's debug log entries in a list and offers a menu of test actions. The list can be
 * filtered by log level, by search text and by category. Logs load off the main thread through
 * LogFetchTask on every resume. While tailing is on, each finished load posts tailRunnable again
 * after the interval, so refreshes chain until tailing is turned off or onStop removes the pending
 * callback. Email export writes a snapshot of the logs to files in the background and opens a
 * share chooser. The test-notification flow keeps the last entered location in shared preferences
 * so the next run can offer to resend it.
 */
package com.ixtaren.movement.debugging

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.internal.util.DateTimeUtils
import com.ixtaren.movement.DebugLogItem
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.NotificationTester
import network.NetworkActivity
import java.lang.ref.WeakReference

class DebugActivity : AppCompatActivity() {

    private lateinit var adapter: LogAdapter
    /**
     * This flag alone keeps the refresh chain going. Turning it off does not remove a callback
     * that is already queued; that run still fetches once but schedules nothing more.
     */
    private var tailing = false
    /**
     * With no looper argument this binds to the looper of the thread that creates the activity, so
     * tailRunnable runs on the main thread.
     */
    private val tailHandler = Handler()
    private val tailRunnable = Runnable { fetchLogs() }

    companion object {
        /**
         * Milliseconds, counted from the end of one load to the start of the next.
         */
        private const val TAIL_REFRESH_INTERVAL = 15000L
        /**
         * Stores the last "lat,lng" text sent from sendNotification; if it is present, that method
         * shows the resend dialog instead.
         */
        private const val PREF_LAST_STOP = "pilgrim_debug_last_stop"
    }

    /**
     * Holds the activity only weakly, so a pending task does not keep it alive; if the activity is
     * gone when loading finishes, the result is dropped.
     */
    class LogFetchTask(activity: DebugActivity) : AsyncTask<Void, Void, List<DebugLogItem>>() {

        private val activityRef: WeakReference<DebugActivity> = WeakReference(activity)

        override fun doInBackground(vararg params: Void): List<DebugLogItem> {
            return MovementSdk.getDebugLogs()
        }

        override fun onPostExecute(debugLogItems: List<DebugLogItem>) {
            super.onPostExecute(debugLogItems)
            val activity = activityRef.get() ?: return
            activity.adapter.logs = debugLogItems
            // While tailing, schedule the next refresh
            if (activity.tailing) {
                // The next refresh is scheduled only after a load completes, so loads in one chain
                // never overlap.
                activity.tailHandler.postDelayed(activity.tailRunnable, TAIL_REFRESH_INTERVAL)
            }
        }

    }

    /**
     * The timestamp is taken when the task is built, so the subject shows when the export was
     * requested, not when the files were ready.
     */
    class EmailDataFetchTask(activity: DebugActivity, private val logs: List<DebugLogItem>) : AsyncTask<Void, Void, List<Uri>>() {

        private val activityRef: WeakReference<DebugActivity> = WeakReference(activity)
        private val dateString = DateTimeUtils.getNowStringInFormat("yyyyMMddHHmmss")

        override fun doInBackground(vararg voids: Void): List<Uri> {
            // If the activity has already been released, no files are written and an empty list
            // comes back.
            return activityRef.get()?.let {
                LogFileHelper.buildLogs(it.applicationContext, logs)
            } ?: emptyList()
        }

        override fun onPostExecute(debugUrilResultsList: List<Uri>) {
            super.onPostExecute(debugUrilResultsList)
            val activity = activityRef.get() ?: return
            // An empty list means there is nothing to attach, either because no files were built
            // or because the activity was gone during the background step.
            if (debugUrilResultsList.isEmpty()) {
                Toast.makeText(activity, "Unable to generate all logs", Toast.LENGTH_SHORT).show()
            } else {
                presentEmailShareSheet(activity, debugUrilResultsList)
            }
        }

        private fun presentEmailShareSheet(activity: DebugActivity, list: List<Uri>) {
            val builder = ShareCompat.IntentBuilder.from(activity)
                    .setSubject("Pilgrim SDK Logs (Android) - $dateString")
                    .setType("plain/text")
            list.forEach {
                builder.addStream(it)
            }
            val intent = builder.createChooserIntent()
            // Lets the app picked in the chooser read the attached content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
        }

    }

    /**
     * Filtering is live: every text change goes to the adapter's filter. Submit returns false, so
     * the SearchView's default submit handling still runs.
     */
    private val onQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            adapter.filter.filter(newText)
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pilgrim_sdk_debug)

        val recycler = findViewById<View>(R.id.rvLogs) as RecyclerView
        recycler.layoutManager = LinearLayoutManager(this)
        adapter = LogAdapter()
        recycler.adapter = adapter

        findViewById<ImageButton>(R.id.filterButton)!!.setOnClickListener { showFilterDialog() }

        val spinner = findViewById<Spinner>(R.id.filterSpinner)!!

        val spinnerAdapter = ArrayAdapter<LogLevel>(this, android.R.layout.simple_spinner_item, LogLevel.values())
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter

        // Spinner positions follow LogLevel.values(), so getItem at the chosen position is the
        // matching enum constant, which is passed to the adapter.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, itemPosition: Int, id: Long) {
                val logLevel = adapterView.adapter.getItem(itemPosition) as LogLevel
                adapter.setLevel(logLevel)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_pilgrim_debug, menu)
        // These three visibilities are set here, so they hold whatever the menu resource says.
        menu.findItem(R.id.action_send_third_party_checkin).isVisible = true
        menu.findItem(R.id.action_restart_pilgrim).isVisible = true
        menu.findItem(R.id.action_network_logs).isVisible = false
        val search = menu.findItem(R.id.action_search)
        (search.actionView as SearchView).setOnQueryTextListener(onQueryTextListener)
        return true
    }

    private fun fetchLogs() {
        LogFetchTask(this).execute()
    }

    private fun sendRadarLogEmail() {
        // The logs are read here on the calling thread and passed in as a snapshot; only the file
        // building runs in the background.
        EmailDataFetchTask(this, MovementSdk.getDebugLogs()).execute()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_network_logs -> {
                startActivity(NetworkActivity.getIntent(this, 1))
                true
            }
            R.id.action_email -> {
                sendRadarLogEmail()
                true
            }
            R.id.action_params -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.pilgrim_debug_info_title)
                        .setMessage(MovementSdk.getDebugInfo())
                        .show()
                true
            }
            R.id.action_send_notif -> {
                sendNotification()
                true
            }
            R.id.action_send_third_party_checkin -> {
                MovementSdk.checkInWithVenueId("4ef0e7cf7beb5932d5bdeb4e")
                true
            }
            R.id.action_restart_pilgrim -> {
                // A restart means stopping and then starting again at once, both with this
                // activity as the context.
                MovementSdk.stop(this)
                MovementSdk.start(this)
                true
            }
            R.id.action_tail -> {
                // Turning tailing on posts the runnable at once to start the chain. Turning it off
                // only changes the flag and the title.
                tailing = !tailing
                if (tailing) {
                    tailHandler.post(tailRunnable)
                    item.setTitle(R.string.pilgrim_action_stop_tail)
                } else {
                    item.setTitle(R.string.pilgrim_action_tail)
                }
                true
            }
            R.id.action_clear_logs -> {
                MovementSdk.clearDebugLogs()
                // Reloads after clearing so the list shows the emptied log.
                fetchLogs()
                true
            }
            R.id.action_send_test_exception -> {
                MovementSdk.sendTestException()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * When a stored location exists, the dialog asks whether to resend it with the final flag set
     * to true. "Yes" sends it and clears the key. "No" clears the key and calls this method again,
     * which then reaches the entry dialog. With no stored location, the user is asked for
     * coordinates.
     */
    private fun sendNotification() {
        val prefs = getSharedPreferences("PilgrimSdkPrefs", Context.MODE_PRIVATE)
        // The empty default makes a missing key and a stored empty string take the same branch.
        val lastStop = prefs.getString(PREF_LAST_STOP, "")
        if (lastStop != "") {
            AlertDialog.Builder(this)
                    .setTitle(R.string.pilgrim_create_departure_title)
                    .setMessage(R.string.pilgrim_create_departure_message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        val latlonArr = TextUtils.split(lastStop, ",")
                        NotificationTester.sendTestVisitArrivalAtLocation(this, latlonArr[0].toDouble(), latlonArr[1].toDouble(), true)
                        prefs.edit().remove(PREF_LAST_STOP).apply()
                    }
                    .setNegativeButton(R.string.no) { _, _ ->
                        prefs.edit().remove(PREF_LAST_STOP).apply()
                        sendNotification()
                    }
                    .show()
        } else {
            val input = EditText(this)
            input.setHint(R.string.pilgrim_enter_location_hint)
            // Converts 16 dp to pixels for the current screen density; at density 2.0 this gives
            // 32 px.
            val paddingPx: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
            input.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            AlertDialog.Builder(this)
                    .setTitle(R.string.pilgrim_enter_location_title)
                    .setMessage(R.string.pilgrim_enter_location_message)
                    .setView(input)
                    .setPositiveButton(R.string.pilgrim_action_send) { _, _ ->
                        // Expected input: "lat,lng"
                        val location = input.text.toString().trim { it <= ' ' }
                        // The text is first trimmed of spaces and control characters. For example,
                        // "40.7,-74.0" passes this check, while "40.7" shows the error toast.
                        if (!location.contains(",")) {
                            Toast.makeText(this, R.string.pilgrim_enter_location_error, Toast.LENGTH_LONG).show()
                        } else {
                            val latlonArr = TextUtils.split(location, ",")
                            val lat = latlonArr[0].toDoubleOrNull()
                            val lng = latlonArr[1].toDoubleOrNull()
                            if (lat == null || lng == null) {
                                Toast.makeText(this, R.string.pilgrim_enter_location_error, Toast.LENGTH_LONG).show()
                            } else {
                                NotificationTester.sendTestVisitArrivalAtLocation(this, lat, lng, false)
                                // Only input that parsed is stored, and it is kept as the trimmed
                                // text that the resend branch splits again later.
                                prefs.edit().putString(PREF_LAST_STOP, location).apply()
                            }
                        }
                    }.show()
        }
    }

    /**
     * Opens a checkbox dialog over four fixed category names, with the initial checks taken from
     * adapter.filterTypes. Each toggle updates the adapter at once, so the positive button only
     * closes the dialog.
     */
    private fun showFilterDialog() {
        val options = listOf("trigger", "moving", "stop", "everything else")
        val current = adapter.filterTypes
        // The array must follow the order of options, because the callback's which indexes into
        // both.
        val selectedOptions = booleanArrayOf(current.contains(options[0]), current.contains(options[1]), current.contains(options[2]), current.contains(options[3]))
        val builder = AlertDialog.Builder(this)
        builder.setMultiChoiceItems(options.toTypedArray(), selectedOptions) { _, which, isChecked ->
            val item = options[which]
            val newOptions = adapter.filterTypes.toMutableList()
            if (!isChecked) {
                newOptions.remove(item)
            } else {
                newOptions.add(item)
            }
            // Turning the list into a set removes any duplicate entry before it is assigned.
            adapter.filterTypes = newOptions.toSet()
        }.setPositiveButton(R.string.pilgrim_action_filter, null).show()
    }

    override fun onResume() {
        super.onResume()
        // If tailing was still on when the activity stopped, this load schedules the next one and
        // the chain starts again.
        fetchLogs()
    }

    override fun onStop() {
        super.onStop()
        // Removes the queued refresh while the activity is not visible; the tailing flag keeps its
        // value.
        tailHandler.removeCallbacks(tailRunnable)
    }
}
