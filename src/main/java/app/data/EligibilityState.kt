package app.data

import com.quaridor.ccmd.ui.CcmdActionHandler
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask

/**
 * Static utility class that holds the ids that have already been checked for eligibility
 * and registers the event tasks for the eligibility check.
 *
 * verifiedPreferenceIds - ids that have already been checked against the verification flags
 * of the preferences pulled from UserData
 *
 */
abstract class EligibilityState {

    /**
     * State is static and shared by all callers; getVerifiedIds returns the live set, so changing
     * it alters later checks.
     */
    companion object {
        // Ids that have already been checked against the verification flags in UserData
        private  var verifiedPreferenceIds = HashSet<Int>()

        /**
         * Getter for verifiedPreferenceIds
         */
        fun getVerifiedIds(): HashSet<Int>{
            return verifiedPreferenceIds
        }

        /**
         * Checks if the preference ID is verified in the User Data
         * @param verifiedId The id that is the current state to check
         * @param preferenceId The Preference ID to check in User Data
         * @return false when a verification flag of the preference is set and the id was not checked yet
         */
        fun checkPreference(verifiedId: Int, preferenceId: String): Boolean {
            // One-shot pass: after a false result, the next call with the same verifiedId returns
            // true and forgets the id, so the call after that reads UserData again.
            if (verifiedPreferenceIds.contains(verifiedId)) {
                verifiedPreferenceIds.remove(verifiedId)
                return true
            }
            val userData = DataStore.getInstance().getData("UserData")
            // No matching preference, or no verification flag set to true, yields true.
            for (preference in userData.getDataList("preferences")) {
                if (preference.getStringOrEmpty("id").equals(preferenceId)) {
                    // Without verification data the preference needs no check
                    if (!preference.hasKey("verification")) {
                        return true
                    }
                    val verification = preference.getData("verification")
                    for (key in verification.keys()) {
                        // The first true flag is enough to block and record the id.
                        if (verification.getBoolean(key.toString())) {
                            verifiedPreferenceIds.add(verifiedId)
                            return false
                        }
                    }
                }
            }
            return true
        }

        /**
         * Attaches the event tasks for setting up preferences relating to eligibility
         * @param action The handler that runs when eligibility is verified
         */
        fun registerEligibilityEvent(action: CcmdActionHandler){
            EventManager.addEventTask("EligibilityVerified", ActionEventTask(action))
            // BackEvent clears the EligibilityVerified event.
            EventManager.addEventTask("BackEvent", ClearEligibilityTask())
        }
    }

    /**
     * Runs the given action when eligibility is verified
     */
    class ActionEventTask (private var action: CcmdActionHandler): EventTask {

        override fun onEvent() {
            // The handler is always run with a null argument.
            action.runAction(null)
        }
    }

    /**
     * Simple task that clears the EligibilityVerified event
     */
    class ClearEligibilityTask: EventTask{
        override fun onEvent() {
            EventManager.clearEvent("EligibilityVerified")
        }
    }


}
