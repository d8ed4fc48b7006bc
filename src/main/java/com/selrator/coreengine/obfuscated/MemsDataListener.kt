/*
 * Callback that receives the CSV bundle built for a MEMS data request.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.coreengine.commonevent.beans.MemsSensorDataCsv

fun interface MemsDataListener {
    fun onDataReady(memsSensorDataCsv: MemsSensorDataCsv?)
}
