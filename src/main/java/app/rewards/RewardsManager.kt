/*
 * Provides one logout step as a companion function, which clears everything ScreenCache holds
 * under the type "session".
 */
package app.rewards

import app.data.ScreenCache

abstract class RewardsManager {

    companion object {
        /**
         * Runs on logout. The reward display tables that RewardProcessor and
         * RewardsInProgressEnricher keep in the session cache are dropped, so the next member's
         * rewards are built again from the page content.
         */
        fun clearRewards() {
            ScreenCache.getInstance().clearByType("session")
        }
    }
}
