/*
 * Adds category presentation fields to each offer in rewards-in-progress data and groups the
 * offers by primary category. enrichOfferCategories reads two static-content maps, one from
 * category to image name and one from category to display name, through session-cached helpers. It
 * copies each offer, sets its primary-category fields with an OTHER fallback, and passes the copy
 * through RewardDisplayMapper.deriveOfferData. The results are stored under derivedData. If there
 * are no offers or either map is empty, the input comes back unchanged with no derivedData.
 */
package app.rewards

import app.action.ViewUtils2
import app.data.JsonData
import app.data.DataList
import app.data.RewardDisplayMapper
import app.data.ScreenCache

abstract class RewardsInProgressEnricher : BaseCommand() {

    companion object {
        /**
         * Returns the session-cached map if one is present; an empty parse result is not cached,
         * so later calls parse the page data again until it yields entries.
         */
        private fun getCategoryDisplayNames(): JsonData {
            val cached = ScreenCache.getInstance().getCached("session", "AppOfferCategoryDisplayName")
            if (cached is JsonData) {
                return cached
            }
            // The cast throws if the page data does not resolve to a JsonData.
            val parsed = ViewUtils2.parsePageData("|~ StaticContent.AppOfferCategoryDisplayName.Container.AppOfferCategoryDisplayNameContainer ~|") as JsonData
            if (!parsed.isEmpty()) {
                ScreenCache.getInstance().put("session", "AppOfferCategoryDisplayName", parsed)
            }
            return parsed
        }

        /**
         * Same caching rule as getCategoryDisplayNames, applied to the category-to-image map.
         */
        private fun getCategoryImageMap(): JsonData {
            val cached = ScreenCache.getInstance().getCached("session", "AppOfferCategoryImageMap")
            if (cached is JsonData) {
                return cached
            }
            val parsed = ViewUtils2.parsePageData("|~ StaticContent.AppOfferCategoryImageMap.Container.AppOfferCategoryImageMapContainer ~|") as JsonData
            if (!parsed.isEmpty()) {
                ScreenCache.getInstance().put("session", "AppOfferCategoryImageMap", parsed)
            }
            return parsed
        }

        /**
         * Mutates the object it receives and returns that same object.
         */
        fun enrichOfferCategories(rewardsInProgressData: JsonData): JsonData {
            val derivedData = JsonData()
            val categories = JsonData()
            val enrichedDetails = DataList()
            val offerRewardDetails = DataList(rewardsInProgressData.getDataList("offerRewardDetails"))
            if (offerRewardDetails.isEmpty()) {
                return rewardsInProgressData
            }
            val categoryImageMap = getCategoryImageMap()
            val categoryDisplayNames = getCategoryDisplayNames()
            if (categoryImageMap.isEmpty() || categoryDisplayNames.isEmpty()) {
                return rewardsInProgressData
            }

            for (next in offerRewardDetails.items) {
                val offerData = next as JsonData
                // Built from the offer's string form, so the added keys go on a separate object
                // rather than on the entry in offerRewardDetails.
                var enrichedOfferData = JsonData(offerData.toString())
                // The non-null assertion throws if an offer has no offerCategories list.
                val offerCategories = offerData.getStringList("offerCategories")!!
                if (!offerCategories.isEmpty()) {
                    // Only the first category counts: for a list of DINING then TRAVEL, the
                    // primary category is DINING.
                    val primaryCategory = offerCategories[0] as String
                    enrichedOfferData.putString("primaryCategory", primaryCategory)
                    // Fall back to the "OTHER" entry when the category has no mapping of its own
                    if (categoryImageMap.hasKey(primaryCategory)) {
                        enrichedOfferData.putString("primaryCategoryImageName", categoryImageMap.getStringOrEmpty(primaryCategory))
                    } else if (categoryImageMap.hasKey("OTHER")) {
                        enrichedOfferData.putString("primaryCategoryImageName", categoryImageMap.getStringOrEmpty("OTHER"))
                    }
                    // The display name falls back independently of the image, so an offer can get
                    // the OTHER image while keeping its own display name; when neither key exists,
                    // the field stays unset.
                    if (categoryDisplayNames.hasKey(primaryCategory)) {
                        enrichedOfferData.putString("primaryCategoryDisplayName", categoryDisplayNames.getStringOrEmpty(primaryCategory))
                    } else if (categoryDisplayNames.hasKey("OTHER")) {
                        enrichedOfferData.putString("primaryCategoryDisplayName", categoryDisplayNames.getStringOrEmpty("OTHER"))
                    }
                }
                enrichedOfferData = RewardDisplayMapper.deriveOfferData(enrichedOfferData)
                enrichedDetails.add(enrichedOfferData)
                // Offers are grouped under the primaryCategory read after deriveOfferData, so
                // offers sharing a primary category end up in one list.
                categories.addToList(enrichedOfferData.getStringOrEmpty("primaryCategory"), enrichedOfferData)
            }

            // The enriched copies live only under derivedData, next to the grouped categories.
            derivedData.putData("categories", categories)
            derivedData.putDataListItems("offerRewardDetails", enrichedDetails)
            rewardsInProgressData.putData("derivedData", derivedData)
            return rewardsInProgressData
        }
    }
}
