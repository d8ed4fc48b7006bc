/*
 * Shows debug log entries in a RecyclerView and narrows them by search text, minimum level and
 * event category. The full list is held in logs and the shown subset in filteredLogs. Setting
 * logs, calling setLevel or assigning filterTypes each re-runs the adapter's Filter with the last
 * search text, so all three criteria always apply together. The Filter builds the subset in
 * performFiltering and swaps it in through publishResults, which redraws every row.
 * onBindViewHolder and getItemCount read only filteredLogs, and rows are colored by level, motion
 * state and whether the trigger is a stop or exit.
 */
package com.ixtaren.movement.debugging

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtaren.movement.DebugLogItem
import com.ixtaren.movement.LogLevel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

class LogAdapter : RecyclerView.Adapter<LogAdapter.ViewHolder>(), Filterable {
    /**
     * Looks up the row's child views once per inflated row, so binding does no lookups; the ids
     * must exist in list_item_radar_log.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header = itemView.findViewById<View>(R.id.header) as View
        val date = itemView.findViewById<TextView>(R.id.date) as TextView
        val notes = itemView.findViewById<TextView>(R.id.notes) as TextView
        val level = itemView.findViewById<TextView>(R.id.level) as TextView
        val motion = itemView.findViewById<TextView>(R.id.motion) as TextView
        val trigger = itemView.findViewById<TextView>(R.id.trigger) as TextView
        val location = itemView.findViewById<TextView>(R.id.location) as TextView
        /**
         * Wraps the trigger and location texts; it is hidden only when a row has neither a trigger
         * nor a location.
         */
        val triggerLocation = itemView.findViewById<View>(R.id.triggerLocation)!!
    }

    var logs: List<DebugLogItem>? = ArrayList()
        set(value) {
            // A null assignment is stored as an empty list. filteredLogs is set to the unfiltered
            // list first so the count is valid at once, and the filter then narrows it
            // asynchronously using the last search text.
            field = value ?: emptyList()
            this.filteredLogs = value ?: emptyList()
            notifyDataSetChanged()
            filter.filter(filterConstraint)
        }
    /**
     * The rows actually shown; only the logs setter and publishResults replace it.
     */
    private var filteredLogs: List<DebugLogItem> = ArrayList()

    private val dateFormat = SimpleDateFormat("h:mm:ssaa MMM d, yy")

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = filteredLogs[position]
        viewHolder.header.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, getBackgroundColorForItem(item)))
        viewHolder.date.text = dateFormat.format(Date(item.timestamp))
        viewHolder.notes.text = item.notes
        // Sets an empty string rather than leaving the text alone, so a recycled row never keeps
        // an earlier entry's motion.
        viewHolder.motion.text = if (item.motion.isNullOrEmpty()) "" else viewHolder.itemView.context.getString(R.string.motion, item.motion)
        // The else branch must hide the view explicitly because the holder may be reused from a
        // trigger row.
        if (isTrigger(item)) {
            viewHolder.trigger.visibility = View.VISIBLE
            viewHolder.trigger.text = viewHolder.itemView.context.getString(R.string.trigger, item.trigger)
        } else {
            viewHolder.trigger.visibility = View.GONE
        }
        viewHolder.location.text = item.location
        // Example: a non-trigger row with an empty location hides the wrapper, but a stop-trigger
        // row keeps it visible even with no location.
        viewHolder.triggerLocation.visibility = if (!isTrigger(item) && item.location.isNullOrEmpty()) View.GONE else View.VISIBLE
        viewHolder.level.text = item.level.toString()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.list_item_radar_log, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * ERROR takes precedence over motion. Otherwise MOVING gives green and STOPPED gives orange,
     * in the strong shade for a stop or exit trigger and the light shade otherwise; any other
     * motion gives light grey. Example: a non-error item with motion STOPPED and trigger exit gets
     * bg_orange.
     */
    private fun getBackgroundColorForItem(item: DebugLogItem): Int {
        if (LogLevel.ERROR == item.level) {
            return R.color.bg_light_red
        }
        when (item.motion) {
            "MOVING" -> {
                return if (isTrigger(item)) {
                    R.color.bg_green
                } else {
                    R.color.bg_light_green
                }
            }
            "STOPPED" -> {
                return if (isTrigger(item)) {
                    R.color.bg_orange
                } else {
                    R.color.bg_light_orange
                }
            }
            else -> return R.color.bg_light_grey
        }
    }

    private fun isTrigger(item: DebugLogItem): Boolean {
        // The match is exact and case-sensitive; a null trigger never counts.
        return "stop" == item.trigger || "exit" == item.trigger
    }

    override fun getItemCount(): Int {
        return filteredLogs.size
    }

    /**
     * The minimum level to show, compared by enum ordinal in passesLogLevel.
     */
    private var logLevel: LogLevel = LogLevel.ALL

    fun setLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
        filter.filter(filterConstraint)
    }

    /**
     * Starts with all four category keys, so at first no item is excluded by category.
     */
    var filterTypes: Set<String> = HashSet<String>(listOf(FILTER_TYPE_TRIGGER, FILTER_TYPE_MOVING, FILTER_TYPE_STOP, FILTER_TYPE_OTHER))
        set(value) {
            field = value
            filter.filter(filterConstraint)
        }

    /**
     * Keeps the last search text so that changes to logs, level or types re-filter with it; the
     * empty default matches every note.
     */
    private var filterConstraint: CharSequence = ""
    private val adapterFilter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Runs on the Filter's worker thread. Storing the constraint here lets the setters
            // reuse it later, and a null constraint becomes empty.
            filterConstraint = constraint ?: ""
            val filteredLogs = getFilteredResults(filterConstraint)
            val filterResults = FilterResults()
            filterResults.values = filteredLogs
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the main thread and replaces the shown list as a whole.
            filteredLogs = results.values as List<DebugLogItem>
            notifyDataSetChanged()
        }

        private fun getFilteredResults(constraint: CharSequence): List<DebugLogItem> {
            // Quoting makes the search text literal, so characters such as . or * match
            // themselves. Case is ignored, and find accepts a hit anywhere in the notes.
            val pattern = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE)
            // Reads logs at filtering time; a null list yields an empty result.
            val allLogs = logs ?: return emptyList()
            val filteredLogs = ArrayList<DebugLogItem>()
            for (item in allLogs) {
                // Items with null or empty notes always pass the text test.
                val patternMatch = TextUtils.isEmpty(item.notes) || pattern.matcher(item.notes).find()
                // The four category checks are OR'd, so an item is kept if it falls into any
                // enabled category. Example: with only moving enabled, a MOVING row with trigger
                // stop is still kept by the moving check.
                if (patternMatch && passesLogLevel(item) && (passesTriggerFilter(item) || passesMovingFilter(item) || passesStoppedFilter(item) || passesOtherFilter(item))) {
                    filteredLogs.add(item)
                }
            }
            return filteredLogs
        }

        private fun passesLogLevel(item: DebugLogItem): Boolean {
            // Keeps items whose level ordinal is at or above the selected one, so the enum's
            // declaration order sets severity.
            return item.level.ordinal >= logLevel.ordinal
        }

        private fun passesTriggerFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains(FILTER_TYPE_TRIGGER) && isTrigger(item)
        }

        private fun passesMovingFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains(FILTER_TYPE_MOVING) && "MOVING" == item.motion
        }

        private fun passesStoppedFilter(item: DebugLogItem): Boolean {
            return filterTypes.contains(FILTER_TYPE_STOP) && "STOPPED" == item.motion
        }

        private fun passesOtherFilter(item: DebugLogItem): Boolean {
            // Covers items that are neither triggers nor MOVING or STOPPED, so the four categories
            // together cover every item.
            return filterTypes.contains(FILTER_TYPE_OTHER) && !isTrigger(item)
                    && "MOVING" != item.motion && "STOPPED" != item.motion
        }
    }

    override fun getFilter(): Filter {
        return adapterFilter
    }

    companion object {
        /**
         * The keys accepted in filterTypes, matched by exact string equality.
         */
        const val FILTER_TYPE_TRIGGER = "trigger"
        const val FILTER_TYPE_MOVING = "moving"
        const val FILTER_TYPE_STOP = "stop"
        const val FILTER_TYPE_OTHER = "everything else"
    }
}
