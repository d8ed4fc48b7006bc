/*
 * Trip-specific failure carrying only a message, typed as an ArityException subtype.
 */
package com.selrator.appex.core.api.trips

import com.selrator.appex.core.api.exception.ArityException

class ArityTripFailure(
    message : String
) : ArityException(message)
