/*
 * Keeps one-shot EventTask lists keyed by trigger string; executeEvent fires a list and discards
 * it, while clearEvent and clearEvents drop tasks without firing them.
 */
package com.melvero.common.event

object EventManager {

    private val eventMap: MutableMap<String, MutableList<EventTask>> = mutableMapOf()

    @JvmStatic
    @JvmOverloads
    fun addEventTask(trigger: String, eventTask: EventTask, append: Boolean = true) {
        if (eventMap.containsKey(trigger) && append)
            eventMap[trigger]?.add(eventTask)
        else eventMap[trigger] = mutableListOf(eventTask)
    }

    @JvmStatic
    fun clearEvent(trigger: String) {
        eventMap.remove(trigger)
    }

    @JvmStatic
    fun clearEvents() {
        eventMap.clear()
    }

    @JvmStatic
    fun executeEvent(currentTrigger: String) {
        if (eventMap.containsKey(currentTrigger)) {
            val list = eventMap[currentTrigger]
            // The list is removed before it runs, so each task fires once, and tasks added for
            // this trigger during the loop wait for the next call.
            eventMap.remove(currentTrigger)
            list?.forEach { it.onEvent() }
        }
    }
}
