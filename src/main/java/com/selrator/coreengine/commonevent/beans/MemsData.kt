/*
 * Groups a MEMS data request with per-sensor sample queues, visible only within this module.
 */
package com.selrator.coreengine.commonevent.beans

import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * ConcurrentLinkedQueue lets threads add and poll samples without external locking.
 */
internal data class MemsData(
    val memsDataRequest: MemsDataRequest,
    val accelerometerData: ConcurrentLinkedQueue<SensorData>,
    val gyroscopeData: ConcurrentLinkedQueue<SensorData>,
    val barometerData: ConcurrentLinkedQueue<SensorData>,
    val locationData: ConcurrentLinkedQueue<LocationData>
)
