/*
 * Holds one trip's recorded results as an immutable value that Android components can pass as a
 * Parcelable and that kotlinx.serialization can encode. The Location and converter fields are
 * marked @Contextual, so the format in use needs a serializer for each registered in its
 * SerializersModule, or encoding throws at runtime.
 */
package com.selrator.appex.core.api.trips

import android.location.Location
import android.os.Parcelable
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * The predicted modes and the user-labeled modes are separate fields, so both travel together. The
 * reject and grade fields are nullable.
 */
@Parcelize
@Serializable
data class TripInfo(
    val id: String,
    val memberDeviceId: String,
    val rejectCode: String?,
    val rejectReason: String?,
    @Contextual val startLocation: Location,
    @Contextual val endLocation: Location,
    @Contextual val startTime: DateConverter,
    @Contextual val endTime: DateConverter,
    val speedingCount: Int,
    val hardBrakingCount: Int,
    val extremeBrakingCount: Int,
    @Contextual val averageSpeed: SpeedConverter,
    @Contextual val maxSpeed: SpeedConverter,
    @Contextual val totalDistance: DistanceConverter,
    @Contextual val duration: TimeConverter,
    val grade: String?,
    val vehicleModePrediction: VehicleMode,
    val driverPassengerPrediction: DriverPassengerMode,
    val userLabeledDriverPassenger: DriverPassengerMode,
    val userLabeledVehicleMode: VehicleMode
) : Parcelable
