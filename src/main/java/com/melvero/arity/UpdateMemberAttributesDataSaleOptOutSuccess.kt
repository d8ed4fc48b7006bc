/*
 * After a member-attributes update succeeds, it asks the SDK to opt the user out of data sale if
 * the stored arity entry says so.
 */
package com.melvero.arity

import com.melvero.arity.Constants.ARITY_MCS
import com.melvero.arity.Constants.ARITY_OPTOUT_OF_DATASALE
import com.melvero.common.CommonInit
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.getBoolean
import com.melvero.common.extensions.getMap

class UpdateMemberAttributesDataSaleOptOutSuccess: EventTask {

    override fun onEvent() {
        // Comparing with == true turns a missing level or an absent flag (null) into false. Only a
        // stored true calls dataSaleOptOut.
        val arityDataSaleOptOut = CommonInit.dataManager.get("MemberAttributesData").getMap("derivedData")?.getMap("thirdPartyAttributes")?.getMap(ARITY_MCS)?.getBoolean(ARITY_OPTOUT_OF_DATASALE) == true
        if (arityDataSaleOptOut) {
            arityManager.dataSaleOptOut()
        }
    }

    class ParseException : RuntimeException()

}
