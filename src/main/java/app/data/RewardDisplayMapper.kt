/*
 * Turns raw reward, offer, member-attribute and payment-card JSON into display-ready JsonData,
 * mostly by adding computed keys under a "derivedData" child. Each public mapper in the companion
 * takes a JsonData and returns it with that child filled in, so callers can chain them.
 * aggregateAttributeRewards reads keys that deriveOfferData writes, so it must run after it. Offer
 * labels come from a static table of text templates keyed by offer categories; the table is filled
 * once when the companion initializes, and ContentStringUtils resolves the templates against the
 * offer. Card syncing may instead dispatch follow-up sync actions, and building card config
 * fetches terms text through HttpClient.
 */
package app.data

import android.text.TextUtils
import com.quaridor.ccmd.core.network.api.request.BaseCcmdHttpRequest
import com.quaridor.ccmd.data.tools.ContentStringUtils
import app.action.ActionDispatcher
import network.HttpClient
import java.util.Locale
import app.rewards.RewardProcessor
import app.rewards.RewardsInProgressEnricher
import x3.PaymentCardCodec

/**
 * Holds no instance state: every member lives in the companion, so all callers share one
 * display-text table.
 */
abstract class RewardDisplayMapper {

    companion object {

        private val cache = mutableMapOf<Any, Any>()
        /**
         * Maps a category key such as "AMT_OFF__SINGLE_VISIT__BASKET_OFFER" to a text template.
         * "DEFAULT" is the fallback, and keys prefixed "attributeRewardsDisplayValue__" serve the
         * per-tag labels.
         */
        private val displayTexts = mutableMapOf<String, String>()

        /**
         * Runs once, on first use of the companion, so the table is full before any mapper reads
         * it.
         */
        init {
            populateDisplayTexts()
        }

        /**
         * Member attributes are normalized first, then third-party attributes. The second step
         * reads derivedData from the first step's result, so the "tiers" added first survive
         * alongside "thirdPartyAttributes". Input lacking either key passes through that step
         * unchanged.
         */
        fun normalizeAttributesData(attributesData: JsonData): JsonData {
            var data = attributesData
            data = normalizeMemberAttributes(rawData = data)
            data = normalizeThirdPartyAttributes(rawData = data)
            return data
        }

        /**
         * Both this and mapRewardsInProgress hand the whole input to the shown helpers and add
         * nothing under derivedData here.
         */
        fun mapBalance(balanceData: JsonData): JsonData = RewardProcessor.processBalance(balanceData)

        fun mapRewardsInProgress(rewardsInProgressData: JsonData): JsonData =
            RewardsInProgressEnricher.enrichOfferCategories(rewardsInProgressData)

        /**
         * Returns the input unchanged when its paymentCards list is empty; otherwise the outcome
         * depends on whether a card config is already stored.
         */
        fun syncRetailerCards(retailerCardsData: JsonData): JsonData {
            var data = retailerCardsData
            val paymentCards = data.getDataList("paymentCards")
            if (paymentCards.isEmpty()) {
                return data
            }

            // An absent or empty stored config sends control into the branch below instead of
            // decoding the cards.
            val paymentCardConfigData = DataStore.getInstance().getData("PaymentCardConfigData")
            if (paymentCardConfigData == null || paymentCardConfigData.isEmpty()) {
                // Without a card config, sync the config and the retailer cards instead.
                val actionJson =
                    "{\"preActions\":[{\"cmd\":\"sync\",\"syncActions\":[{\"cmd\":\"GETPAYMENTCARDCONFIG\",\"suppressError\":\"true\"},{\"cmd\":\"GETRETAILERCARDS\"}]}]}"
                val actionData = JsonData(actionJson)
                val actions = actionData.getDataList("preActions")
                // The actions are built with no surrounding context and applied. The data is
                // returned as it came, so in this branch the cards are neither decoded nor copied
                // into derivedData.
                ActionDispatcher.applyToActions(
                    ActionDispatcher.buildActionsFromList(null, actions, null, null),
                    null
                )
                return data

            }

            // Only reached when a non-empty config exists.
            data = moveCardsToDerivedData(rawData = data)
            return data
        }

        /**
         * Groups the "CardRange" entries by participant name into one entry per participant, each
         * holding every range listed for it. For example, ranges for A, B, A give two entries, A
         * with two ranges and B with one. They keep first-seen order because mutableMapOf keeps
         * insertion order. A fresh derivedData replaces any the input already had.
         */
        fun buildPaymentCardConfig(cardConfigData: JsonData): JsonData {
            var data = cardConfigData
            val derivedData = JsonData()
            val participantMap = mutableMapOf<String, JsonData>()
            // Each entry must have "participant" and "range" children; a missing one throws at the
            // non-null assertion.
            data.getDataList("CardRange").forEach { paymentCardConfig ->
                val participant = paymentCardConfig.getData("participant")!!
                val name = participant.getString("name")
                val cardRange = paymentCardConfig.getData("range")!!

                // Only the first range seen for a name is passed to buildParticipant, so that
                // range sets the link flags and the terms fetch happens once per name. Later
                // ranges only add to the ranges list.
                val existingParticipant: JsonData = if (participantMap.containsKey(name)) {
                    participantMap.get(name)!!
                } else {
                    buildParticipant(participant = participant, range = cardRange)
                }

                val participantData = existingParticipant.getData("participant")!!
                participantData.addToList("ranges", buildRangeData(cardRange = cardRange))
                participantMap[name] = existingParticipant
            }

            participantMap.values.toList().forEach { item ->
                derivedData.addToList("paymentCardConfig", item)
            }

            // The output list sits at derivedData.paymentCardConfig.
            data.putData("derivedData", derivedData)
            return data
        }

        /**
         * Classifies an offer and stores the categories plus a resolved display label under
         * derivedData, keeping keys already there. The category parts are joined into a
         * displayTexts key, and that template is filled from the offer itself.
         */
        fun deriveOfferData(offerData: JsonData): JsonData {
            var data = offerData
            val rewardType = data.getString("rewardType")!!
            // Fixed, so every key built below carries SINGLE_VISIT.
            val visitType = "SINGLE_VISIT"
            var offerType = ""
            var productGroupType = ""
            var productRewardCategory = ""

            // "products" is read as a string and parsed as an Int, and "rewardAmount" as a Double.
            // Absent or empty values keep the -1 sentinels, and non-numeric text throws
            // NumberFormatException.
            var numberOfProducts = -1
            val productsValue = data.getString("products")
            if (!productsValue.isNullOrEmpty()) {
                numberOfProducts = productsValue.toInt()
            }
            var rewardAmount = -1.0
            val rewardAmountPathValue = data.getString("rewardAmount")
            if (!rewardAmountPathValue.isNullOrEmpty()) {
                rewardAmount = rewardAmountPathValue.toDouble()
            }

            // Zero or fewer products, including the -1 default, make a basket offer with
            // productGroupType and productRewardCategory left blank.
            offerType = when {
                numberOfProducts <= 0 -> "BASKET_OFFER"
                // With one product, SAME_REQ_REW needs requiredunits present and equal to
                // rewardunits: 2 and 2 give SAME_REQ_REW, while 2 and 1, or a blank requiredunits,
                // give DIFF_REQ_REW.
                numberOfProducts == 1 -> {
                    productGroupType = "SINGLE_PRODUCT_GROUP"
                    if (
                        !data.getString("products[0].requiredunits").isNullOrBlank() &&
                        data.getString("products[0].requiredunits") ==
                        data.getString("products[0].rewardunits")
                    ) {
                        productRewardCategory = "SAME_REQ_REW"
                        "PRODUCT_OFFER"
                    } else {
                        productRewardCategory = "DIFF_REQ_REW"
                        "PRODUCT_OFFER"
                    }
                }

                else -> {
                    // A product whose non-blank requiredunits differs from its rewardunits marks
                    // DIFF_REQ_REW. The first product whose rewardtype differs from products[0]
                    // sets the diff-type group and ends the scan, so later products aren't checked
                    // for units. Example: types X, X, Y with units (1,1), (2,1), (1,1) give
                    // DIFF_REQ_REW at the second and the diff-type group at the third. Blank
                    // results then default to the same-type group and SAME_REQ_REW.
                    run {
                        val products = data.getDataList("products")
                        val firstProductRewardType = data.getString("products[0].rewardtype")
                        for (product in products) {
                            val required = product.getString("requiredunits")
                            val reward = product.getString("rewardunits")
                            if (!required.isNullOrBlank() && required != reward) {
                                productRewardCategory = "DIFF_REQ_REW"
                            }
                            if (firstProductRewardType != product.getString("rewardtype")) {
                                productGroupType = "MULTIPLE_PRODUCT_GROUP_DIFF_REWARD_TYPE"
                                break
                            }
                        }
                        if (productGroupType.isBlank()) {
                            productGroupType = "MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE"
                        }
                        if (productRewardCategory.isBlank()) {
                            productRewardCategory = "SAME_REQ_REW"
                        }
                    }
                    "PRODUCT_OFFER"
                }
            }

            val rewardAmountValue = rewardAmount
            val unitType = data.getString("unitType")

            // PERCNT_OFF is split by exact amount: 100 gives PERCNT_OFF_100, 0 gives PERCNT_OFF_0,
            // and anything else, including the -1.0 default, gives PERCNT_OFF_1_99. Other reward
            // types are used as they are.
            val offerRewardCategory =
                if (rewardType == "PERCNT_OFF") {
                    when {
                        rewardAmountValue == 100.0 -> "PERCNT_OFF_100"
                        rewardAmountValue == 0.0 -> "PERCNT_OFF_0"
                        else -> "PERCNT_OFF_1_99"
                    }
                } else {
                    rewardType
                }

            // Amount-based reward types are bucketed by the reward amount for display.
            val offerRewardDisplayCategory = when {
                // AMT_OFF with rewardAmount 5 gives AMT_OFF_1_10, and 150 gives AMT_OFF_Above_100.
                // The -1.0 default fits no band and falls back to the bare type. TARGET_PRC and
                // CPG use the same bands.
                rewardType == "AMT_OFF" -> when {
                    rewardAmountValue in 0.0..0.99 -> "AMT_OFF_0_1"
                    rewardAmountValue in 1.0..9.99 -> "AMT_OFF_1_10"
                    rewardAmountValue in 10.0..99.99 -> "AMT_OFF_10_100"
                    rewardAmountValue in 100.0..Double.MAX_VALUE -> "AMT_OFF_Above_100"
                    else -> "AMT_OFF"
                }
                rewardType == "TARGET_PRC" -> when {
                    rewardAmountValue in 0.0..0.99 -> "TARGET_PRC_0_1"
                    rewardAmountValue in 1.0..9.99 -> "TARGET_PRC_1_10"
                    rewardAmountValue in 10.0..99.99 -> "TARGET_PRC_10_100"
                    rewardAmountValue in 100.0..Double.MAX_VALUE -> "TARGET_PRC_Above_100"
                    else -> "TARGET_PRC"
                }
                rewardType == "CPG" -> when {
                    rewardAmountValue in 0.0..0.99 -> "CPG_0_1"
                    rewardAmountValue in 1.0..9.99 -> "CPG_1_10"
                    rewardAmountValue in 10.0..99.99 -> "CPG_10_100"
                    rewardAmountValue in 100.0..Double.MAX_VALUE -> "CPG_Above_100"
                    else -> "CPG"
                }
                else -> offerRewardCategory
            }

            // Existing derivedData is reused so keys written earlier stay; a new object is made
            // only when absent.
            val combinedDerivedData = data.getData("derivedData") ?: JsonData()
            combinedDerivedData.putString("visitType", visitType)
            combinedDerivedData.putString("offerType", offerType)
            combinedDerivedData.putString("productGroupType", productGroupType)
            combinedDerivedData.putString("productRewardCategory", productRewardCategory)
            combinedDerivedData.putString("offerRewardCategory", offerRewardCategory.uppercase(Locale.getDefault()))
            combinedDerivedData.putString(
                "offerRewardDisplayCategory",
                offerRewardDisplayCategory.uppercase(Locale.getDefault())
            )
            // The unit type follows an underscore. For example, AMT_OFF_1_10 with unitType "item"
            // gives AMT_OFF_1_10_ITEM; uppercasing uses the default locale.
            combinedDerivedData.putString(
                "offerRewardDisplayUnitType",
                "${offerRewardDisplayCategory.uppercase(Locale.getDefault())}_${unitType.uppercase(Locale.getDefault())}"
            )

            // The key is built from offerRewardCategory, not the display bucket, and isn't
            // uppercased. Basket offers stop after the offer type, as in
            // "AMT_OFF__SINGLE_VISIT__BASKET_OFFER". Product offers append group and category, as
            // in
            // "PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW",
            // which maps to "FREE".
            val displayValueKey = if ("BASKET_OFFER" == offerType) {
                "${offerRewardCategory}__${visitType}__${offerType}"
            } else {
                "${offerRewardCategory}__${visitType}__${offerType}__${productGroupType}__${productRewardCategory}"
            }
            val displayValue = displayTexts.get(displayValueKey)
            // Keys with no template, such as any PERCNT_OFF_0 combination, and blank templates
            // fall back to the DEFAULT text.
            val finalDisplayValue = if (displayValue.isNullOrBlank()) {
                displayTexts.get("DEFAULT")
            } else {
                displayValue
            }

            // The offer JsonData itself is the variable source, so a template naming rewardAmount
            // or products[0].requiredunits reads those fields of this offer.
            val resolvedDisplayValue = ContentStringUtils.resolveAll(finalDisplayValue, data)
            combinedDerivedData.putString("displayValueKey", displayValueKey)
            combinedDerivedData.putString("displayValue", resolvedDisplayValue)

            data.putData("derivedData", combinedDerivedData)
            return data

        }


        /**
         * Sums attribute rewards by tag and stores the sums under derivedData twice, sorted
         * ascending and descending, each entry optionally carrying a resolved label. Without
         * attributeRewards or derivedData, the offer comes back untouched. Offers in the
         * diff-reward-type product group also come back untouched.
         */
        fun aggregateAttributeRewards(offerData: JsonData): JsonData {
            if (!offerData.hasKey("attributeRewards")) {
                return offerData
            }
            if ("MULTIPLE_PRODUCT_GROUP_DIFF_REWARD_TYPE".equals(
                    offerData.getString("derivedData.productGroupType"),
                    ignoreCase = true
                )
            ) {
                return offerData
            }

            val attributeRewards = offerData.getDataList("attributeRewards") ?: return offerData
            val derivedData = offerData.getData("derivedData") ?: return offerData
            val attributeRewardsMap = mutableMapOf<String, Double>()
            // Amounts with the same tag are added: tags A 2.0, B 3.0, A 1.5 give A 3.5 and B 3.0,
            // so the ascending list is B then A.
            attributeRewards.forEach { attributeReward ->
                val aggregateKey = attributeReward.getString("tag")
                val amount = attributeReward.getDouble("rewardAmount")
                if (attributeRewardsMap.containsKey(aggregateKey)) {
                    attributeRewardsMap[aggregateKey] = attributeRewardsMap[aggregateKey]!! + amount
                } else {
                    attributeRewardsMap[aggregateKey] = amount
                }
            }

            val aggregateAttributesList = mutableListOf<JsonData>()

            val offerRewardCategory = offerData.getString("derivedData.offerRewardCategory")
            val visitType = offerData.getString("derivedData.visitType")
            val offerType = offerData.getString("derivedData.offerType")
            val productGroupType = offerData.getString("derivedData.productGroupType")
            val productRewardCategory = offerData.getString("derivedData.productRewardCategory")
            // Only TARGET_PRC product combinations have an attribute template. For any other offer
            // displayText is null, and entries carry just tag and sum.
            val displayTextPrefix =
                "attributeRewardsDisplayValue__${offerRewardCategory}__${visitType}__${offerType}__${productGroupType}__${productRewardCategory}"
            val displayText = displayTexts[displayTextPrefix]

            // One variables object is shared across tags. aggregateRewardAmount is overwritten
            // before each resolve, so each label uses its own tag's sum while the unit values stay
            // the same.
            val resolveVariables = JsonData()
            resolveVariables.putString("singleProductRequiredUnits", offerData.getString("products[0].requiredunits"))
            resolveVariables.putString("singleProductRewardUnits", offerData.getString("products[0].rewardunits"))

            attributeRewardsMap.forEach { (key, value) ->
                val aggregateAmountJson = JsonData()
                aggregateAmountJson.putString("tag", key)
                aggregateAmountJson.putDouble("aggregateRewardAmount", value)
                resolveVariables.putDouble("aggregateRewardAmount", value)
                if (!displayText.isNullOrBlank()) {
                    aggregateAmountJson.putString(
                        "attributeRewardsDisplayValue",
                        ContentStringUtils.resolveAll(displayText, resolveVariables)
                    )
                }
                aggregateAttributesList.add(aggregateAmountJson)
            }

            // The descending list is the ascending one reversed, so entries with equal sums appear
            // in opposite orders in the two lists.
            val aggrAttributeRewardsAscending = aggregateAttributesList.sortedWith(AggregateAmountComparator())
            val aggrAttributeRewardsDescending = aggrAttributeRewardsAscending.reversed()
            derivedData.putDataList("aggrAttributeRewardsAscending", aggrAttributeRewardsAscending)
            derivedData.putDataList("aggrAttributeRewardsDescending", aggrAttributeRewardsDescending)
            offerData.putData("derivedData", derivedData)
            return offerData

        }

        /**
         * Indexes the thirdPartyAttributes list by each item's name under
         * derivedData.thirdPartyAttributes. When two items share a name, the later one wins.
         */
        private fun normalizeThirdPartyAttributes(rawData: JsonData): JsonData {
            var memberData = rawData
            if (!memberData.hasKey("thirdPartyAttributes")) {
                return memberData
            }

            // Reads from a string round-trip copy. The derivedData it builds, with any keys
            // already present, is then put back on the caller's object, which is also what is
            // returned.
            memberData = JsonData(memberData.toString())
            val derivedData = memberData.getData("derivedData") ?: JsonData()

            val thirdPartyAttributes = memberData.getDataList("thirdPartyAttributes")

            val thirdPartyAttributesMap = JsonData()
            thirdPartyAttributes.forEach { thirdPartyAttribute ->
                val attributeName = thirdPartyAttribute.getString("name")
                thirdPartyAttributesMap.putData(attributeName, thirdPartyAttribute)
            }

            derivedData.putData("thirdPartyAttributes", thirdPartyAttributesMap)
            rawData.putData("derivedData", derivedData)
            return rawData
        }

        /**
         * Builds derivedData.tiers, a map from participantId to that participant's attribute with
         * "details" removed and its progress entries spread out. The first progress entry becomes
         * nextStatus, and each entry is also stored under the key its own nextStatus value gives.
         * Entries without a participantId are skipped.
         */
        private fun normalizeMemberAttributes(rawData: JsonData): JsonData {
            var memberData = rawData
            if (!memberData.hasKey("memberAttributes")) {
                return memberData
            }

            memberData = JsonData(memberData.toString())
            val derivedData = memberData.getData("derivedData") ?: JsonData()

            val tierMap = JsonData()
            val memberAttributesList = memberData.getDataList("memberAttributes")
            memberAttributesList.forEach { memberAttribute ->
                val participantId = memberAttribute.getString("participantId")
                if (participantId == null) {
                    return@forEach
                }

                val participantData = JsonData(memberAttribute.toString())
                val detailsData = memberAttribute.getData("details")

                if (detailsData != null) {
                    val progressList = detailsData.getDataList("progress")
                    // Index 0 is read without a check, so any details object must hold at least
                    // one progress entry.
                    participantData.putData("nextStatus", progressList[0])

                    progressList.forEach forEach@{ progressItem ->
                        if (progressItem.hasKey("purchaseBalance") && progressItem.hasKey("requirement")) {
                            // The balance is capped at the requirement: purchaseBalance 9 with
                            // requirement 6 becomes "6". Both values must parse as Int or toInt
                            // throws.
                            val purchaseBalance = progressItem.getString("purchaseBalance").toInt()
                            val requirement = progressItem.getString("requirement").toInt()
                            if (purchaseBalance > requirement) {
                                progressItem.putString("purchaseBalance", progressItem.getString("requirement"))
                            }
                        }

                        participantData.putData(progressItem.getString("nextStatus"), progressItem.copy())
                    }
                }

                participantData.remove("details")
                val id = memberAttribute.getString("participantId")
                val name = memberAttribute.getString("name")
                val status = memberAttribute.getString("status")

                // When an id repeats with name and status set, the data stored earlier for that id
                // is merged in before the entry is overwritten, so several attributes for one
                // participant accumulate. Each attribute adds a child named after its name holding
                // its status; two entries for id P named N1 and N2 end with both under tiers.P.
                if (id.isNotEmpty() && name.isNotEmpty() && status.isNotEmpty()) {
                    if (tierMap.hasKey(id)) {
                        participantData.merge(tierMap.getData(id))
                    }

                    val nameData = JsonData()
                    nameData.putString("status", status)
                    participantData.putData(name, nameData)
                }

                if (id.isNotEmpty()) {
                    tierMap.putData(id, participantData)
                }
            }

            derivedData.putData("tiers", tierMap)
            rawData.putData("derivedData", derivedData)

            // The next-status purchase balance of tier 12805 is capped at 6.
            val nextStatusPurchaseBalance = rawData.getString("derivedData.tiers.12805.nextStatus.purchaseBalance")
            if (nextStatusPurchaseBalance.isNotEmpty() && nextStatusPurchaseBalance.toInt() > 6) {
                rawData.putStringByPath("derivedData.tiers.12805.nextStatus.purchaseBalance", "6")
            }

            return rawData
        }


        /**
         * Flattens a participant and its first range into display fields as strings. Missing
         * opt-in display and default values and the link flags become "true"; a missing opt-in
         * disabled value and isPLC become "false". The terms text is fetched here through
         * fetchTermsText.
         */
        private fun buildParticipant(participant: JsonData, range: JsonData): JsonData {
            val cardConfig = JsonData()
            val participantData = JsonData()
            participantData.putString("udk", participant.getString("udk"))
            participantData.putString("name", participant.getString("name"))
            val images = participant.getDataList("image")
            participantData.putString("imageName", extractImageName(images = images))
            val termsUrl = participant.getString("terms.url")
            participantData.putString("termsURL", termsUrl)
            val termsString = fetchTermsText(url = termsUrl)
            participantData.putString("terms", termsString ?: "")
            val optInDisplay = participant.getString("optIn.display")
            participantData.putString("singleSwipeToggleDisplay", if (optInDisplay.isNullOrEmpty()) "true" else optInDisplay)
            val optInDefault = participant.getString("optIn.defaultvalue")
            participantData.putString("singleSwipeToggleDefaultValue", if (optInDefault.isNullOrEmpty()) "true" else optInDefault)
            val optInDisabled = participant.getString("optIn.disabled")
            participantData.putString("singleSwipeToggleDisabled", if (optInDisabled.isNullOrEmpty()) "false" else optInDisabled)
            val isLinkable = range.getString("display.isLinkable")
            participantData.putString("isLinkable", if (isLinkable.isNullOrEmpty()) "true" else isLinkable)
            val isUnlinkable = range.getString("display.isUnlinkable")
            participantData.putString("isUnLinkable", if (isUnlinkable.isNullOrEmpty()) "true" else isUnlinkable)
            val plc = participant.getString("isPlc")
            participantData.putString("isPLC", if (plc.isNullOrEmpty()) "false" else plc)
            cardConfig.putData("participant", participantData)
            return cardConfig
        }

        /**
         * Takes the url of the first image whose usage list has an entry containing "Mobile" and
         * returns its last path segment without extension. For "img/cards/blue.logo.png/", the
         * trailing empty segment is dropped, "blue.logo.png" is taken, and cutting at the last dot
         * gives "blue.logo". With no match the path stays empty and the result is "".
         */
        private fun extractImageName(images: MutableList<JsonData>): String {
            var imagePath: String? = ""
            for (image in images) {
                val usages = image.getStringList("usage")
                for (usage in usages) {
                    if (usage.contains("Mobile")) {
                        imagePath = image.getString("url")
                        break
                    }
                }
                // A matching image with an empty url doesn't end the scan; the next image is
                // tried.
                if (!imagePath.isNullOrEmpty()) break
            }

            val parts = imagePath!!.split(Regex("\\/"))
            val imagePathReducedList =
                if (parts.isEmpty()) {
                    emptyList<String>()
                } else {
                    val lastNonBlank = parts.indexOfLast { it.isNotEmpty() }
                    if (lastNonBlank == -1) emptyList<String>() else parts.take(lastNonBlank + 1)
                }

            var imageName = ""
            if (imagePathReducedList.isNotEmpty()) {
                imageName = imagePathReducedList.last()
            }

            if (!TextUtils.isEmpty(imageName)) {
                if (imageName.contains(".")) {
                    imageName = imageName.substring(0, imageName.lastIndexOf('.'))
                }
            }

            return imageName
        }

        /**
         * A null or empty url returns "" with no request. Otherwise the GET result, requested as
         * plain text, is returned, and buildParticipant stores a null result as "".
         */
        private fun fetchTermsText(url: String?): String? = if (url.isNullOrEmpty()) {
            ""
        } else {
            val request = BaseCcmdHttpRequest(BaseCcmdHttpRequest.RequestType.GET).apply {
                setUrl(url)
                putHeader("Content-Type", "text/plain")
                setResponseFormat("plainText")
            }

            HttpClient.getInstance().execute(request)
        }

        /**
         * Copies start, end and length as strings; the zip-code and expiration flags default to
         * "false" when absent.
         */
        private fun buildRangeData(cardRange: JsonData): JsonData {
            val rangeData = JsonData()
            rangeData.putString("start", cardRange.getString("start"))
            rangeData.putString("end", cardRange.getString("end"))
            rangeData.putString("length", cardRange.getString("length"))
            val zipCodeDisabled = cardRange.getString("display.zipCode.disabled")
            rangeData.putString("zipCodeDisabled", if (zipCodeDisabled.isNullOrEmpty()) "false" else zipCodeDisabled)
            val expirationDisabled = cardRange.getString("display.expiration.disabled")
            rangeData.putString("expirationDisabled", if (expirationDisabled.isNullOrEmpty()) "false" else expirationDisabled)
            return rangeData
        }

        /**
         * Replaces the raw card list with the PaymentCardCodec.deserialize output. It then sets
         * derivedData.paymentCards from PaymentCardCodec.buildDerivedData, called on a new empty
         * JsonData.
         */
        private fun moveCardsToDerivedData(rawData: JsonData): JsonData {
            val paymentCards = rawData.getDataList("paymentCards")
            if (paymentCards.isEmpty()) {
                return rawData
            }

            rawData.remove("paymentCards")
            rawData.putDataList("paymentCards", PaymentCardCodec.deserialize(paymentCards))

            val derivedData = rawData.getData("derivedData") ?: JsonData()
            val paymentCardsData = PaymentCardCodec.buildDerivedData(JsonData())
            derivedData.putData("paymentCards", paymentCardsData)


            rawData.putData("derivedData", derivedData)
            return rawData
        }

        /**
         * Templates mark placeholders as "|~ path ~|", optionally with FORMAT_CURRENCY, and
         * ContentStringUtils.resolveAll fills them. The names after "Local." match keys of the
         * object each caller passes, such as singleProductRewardUnits set in
         * aggregateAttributeRewards.
         */
        private fun populateDisplayTexts() {
            displayTexts["AMT_OFF__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "SAVE |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["AMT_OFF__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "Buy |~ Local.products[0].requiredunits ~|, SAVE |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["AMT_OFF__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "SAVE |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["AMT_OFF__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "SAVE |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["AMT_OFF__SINGLE_VISIT__BASKET_OFFER"] =
                "SAVE |~ Local.rewardAmount FORMAT_CURRENCY ~|"

            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_DIFF_REWARD_TYPE__SAME_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_DIFF_REWARD_TYPE__DIFF_REQ_REW"] =
                "FREE"
            displayTexts["PERCNT_OFF_100__SINGLE_VISIT__BASKET_OFFER"] =
                "FREE"

            displayTexts["PERCNT_OFF_1_99__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "|~ Local.rewardAmount ~|% OFF"
            displayTexts["PERCNT_OFF_1_99__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "Buy |~ Local.products[0].requiredunits ~|, Get |~ Local.products[0].rewardunits ~| for |~ Local.rewardAmount ~|% OFF"
            displayTexts["PERCNT_OFF_1_99__SINGLE_VISIT__BASKET_OFFER"] =
                "|~ Local.rewardAmount ~|% OFF"

            displayTexts["TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "|~ Local.products[0].rewardunits ~| for |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "Buy |~ Local.products[0].requiredunits ~|, Get |~ Local.products[0].rewardunits ~| for |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "Deal Price : |~ Local.rewardAmount FORMAT_CURRENCY ~|"
            displayTexts["TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "Deal Price : |~ Local.rewardAmount FORMAT_CURRENCY ~|"

            displayTexts["CPG__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "|~ Local.rewardAmount FORMAT_CURRENCY ~|/gal"
            displayTexts["CPG__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "|~ Local.rewardAmount FORMAT_CURRENCY ~|/gal"
            displayTexts["CPG__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "|~ Local.rewardAmount FORMAT_CURRENCY ~|/gal"
            displayTexts["CPG__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "|~ Local.rewardAmount FORMAT_CURRENCY ~|/gal"
            displayTexts["CPG__SINGLE_VISIT__BASKET_OFFER"] =
                "|~ Local.rewardAmount FORMAT_CURRENCY ~|/gal"

            displayTexts["POINTS__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "|~ Local.rewardAmount ~| PTS"
            displayTexts["POINTS__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "|~ Local.rewardAmount ~| PTS"
            displayTexts["POINTS__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "|~ Local.rewardAmount ~| PTS"
            displayTexts["POINTS__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "|~ Local.rewardAmount ~| PTS"
            displayTexts["POINTS__SINGLE_VISIT__BASKET_OFFER"] =
                "|~ Local.rewardAmount ~| PTS"

            // These keys are reached only when rewardType itself is LOW_AMT or HIGH_AMT, since
            // unlisted types pass through unchanged as the category.
            displayTexts["LOW_AMT__SINGLE_VISIT__BASKET_OFFER"] =
                "FREE"
            displayTexts["HIGH_AMT__SINGLE_VISIT__BASKET_OFFER"] =
                "FREE"
            displayTexts["DEFAULT"] = "See Details"

            displayTexts["attributeRewardsDisplayValue__TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__SAME_REQ_REW"] =
                "|~ Local.singleProductRewardUnits ~| for |~ Local.aggregateRewardAmount FORMAT_CURRENCY ~|"
            displayTexts["attributeRewardsDisplayValue__TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__SINGLE_PRODUCT_GROUP__DIFF_REQ_REW"] =
                "Buy |~ Local.singleProductRequiredUnits ~|, Get |~ Local.singleProductRewardUnits ~| for |~ Local.aggregateRewardAmount FORMAT_CURRENCY ~|"
            displayTexts["attributeRewardsDisplayValue__TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__SAME_REQ_REW"] =
                "Deal Price : |~ Local.aggregateRewardAmount FORMAT_CURRENCY ~|"
            displayTexts["attributeRewardsDisplayValue__TARGET_PRC__SINGLE_VISIT__PRODUCT_OFFER__MULTIPLE_PRODUCT_GROUP_SAME_REWARD_TYPE__DIFF_REQ_REW"] =
                "Deal Price : |~ Local.aggregateRewardAmount FORMAT_CURRENCY ~|"

        }


        /**
         * Orders entries by their aggregateRewardAmount, smallest first; it backs the ascending
         * list in aggregateAttributeRewards.
         */
        class AggregateAmountComparator : Comparator<JsonData> {
            override fun compare(first: JsonData, second: JsonData): Int {
                return compareValues(
                    first.getDouble("aggregateRewardAmount"),
                    second.getDouble("aggregateRewardAmount")
                )
            }

        }

    }

}
