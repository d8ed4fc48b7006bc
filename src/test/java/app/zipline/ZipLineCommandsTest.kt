package app.zipline

import android.app.Application
import android.util.Base64
import app.action.ActionRegistry
import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import com.melvero.common.event.EventManager
import com.quaridor.ccmd.ui.BaseComponent
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.security.KeyPairGenerator
import javax.crypto.Cipher
import zipline.ZipLineTokenClient

// Behind the CcmdApplication stop (ConfigManager.init): a plain Application with the start's
// DataStore and ApiLoader steps. The ZipLine commands run from a page's action through
// CcmdActionHandler; their API requests stop in the transport, so the tests hand on what DataLoader
// would: the stored answer and its "<data key>Available" event.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZipLineCommandsTest {

    private lateinit var activity: CcmdActivity
    private lateinit var page: BaseComponent

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        ApiLoader.getInstance().initialize(app)
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        page = BaseComponent.createComponent(JsonData("{\"type\":\"ContainerVertical\",\"name\":\"Wallet\",\"children\":[]}"), null)
        page.createView(activity, JsonData())
        DataStore.getInstance().put("UserData", JsonData("{\"emailAddress\":\"ana@example.test\"}"), "no")
        DataStore.getInstance().put("ZipLineCardData", JsonData("{\"cardNumber\":\"6011000000001234\",\"cardType\":\"ACH\"," +
            "\"enrollmentStatus\":{\"Zipline\":\"Enrolled\"}}"), "no")
    }

    @After
    fun tearDown() {
        CcmdActivity.instance = null
        EventManager.clearEvents()
    }

    private fun run(cmd: String) = CcmdActionHandler(page, JsonData("{\"cmd\":\"$cmd\"}"), activity, null).also { it.runAction(null) }

    // Job: a ZipLine card command reaches its handler, which sends it with the member's e-mail in
    // its load data (ZipLine's actions file named); the enrolment form is stored for the page.
    @Test
    fun cardCommandsReachTheirHandlers() {
        val validate = run("ZipLineACHValidateCard").loadData
        assertEquals("ana@example.test", validate.getString("postParams.email"))
        assertEquals("ZipLineACHValidateCard", validate.getStringOrEmpty("actionName"))
        assertEquals("ZipLineApiActions.json", validate.getStringOrEmpty("apiActionsFileName"))

        assertEquals("success", run("ZIPLINEACHGETENROLLUSERHTML").status)
        val html = DataStore.getInstance().getString("ZiplineEnrollUserHTMLData.html")
        assertTrue(String(Base64.decode(html, Base64.DEFAULT)).contains("id=\"submitForm\""))
    }

    // Job: replacing the card waits for the ZipLine answer, chains MWSREPLACEZIPLINECARD with the
    // stored card's number, type and status, and finishes with that call's result.
    @Test
    fun replaceCardChainsTheMwsCallAndFinishesOnItsResult() {
        val replace = run("ZipLineACHReplaceCard")
        assertEquals("waiting", replace.status)
        assertEquals("6011000000001234", replace.loadData.getString("postParams.oldcardnumber"))

        EventManager.executeEvent("ZipLineReplaceCardDataAvailable")
        val mws = ActionRegistry.getInstance().getAction(replace.actionId + 1)
        assertEquals("MWSREPLACEZIPLINECARD", mws.data.getStringOrEmpty("cmd"))
        assertEquals("6011000000001234", mws.loadData.getString("postParams.oldCardNumber"))
        assertEquals("ACH", mws.loadData.getString("postParams.cardType"))
        assertEquals("Enrolled", mws.loadData.getString("postParams.cardStatus"))

        DataStore.getInstance().put("MWSReplaceCardData", JsonData("{\"responseCode\":\"FAILURE\"}"), "no")
        EventManager.executeEvent("MWSREPLACEZIPLINECARDAvailable")
        assertEquals("failed", mws.status)
        assertEquals("failed", replace.status)
    }

    // Job: GETLOCATIONSWITHZIPLINE loads the ZipLine stores and the locations; once the locations
    // are in, each location whose udk is a ZipLine store code is marked and listed under
    // derivedData.zipLineStores, and the action succeeds.
    @Test
    fun locationsWithZipLineMergeTheStores() {
        val action = run("GETLOCATIONSWITHZIPLINE")
        DataStore.getInstance().put("ZipLineStoresData", JsonData("{\"Stores\":[{\"StoreCode\":\"S2\",\"Name\":\"Two\"},{\"StoreCode\":\"S9\"}]}"), "no")
        DataStore.getInstance().put("LocationsData", JsonData("{\"locations\":[{\"udk\":\"S1\"},{\"udk\":\"S2\"}]}"), "no")
        EventManager.executeEvent("LocationsDataAvailable")

        val locations = DataStore.getInstance().getData("LocationsData")
        val zipLineStores = locations.getData("derivedData").getDataList("zipLineStores")
        assertEquals(listOf("S2"), zipLineStores.map { it.getStringOrEmpty("udk") })
        assertEquals("true", locations.getDataList("locations")[1].getStringOrEmpty("zipLinePay"))
        assertEquals("Two", zipLineStores[0].getString("derivedData.zipLine.Name"))
        assertEquals("", locations.getDataList("locations")[0].getStringOrEmpty("zipLinePay"))
        assertEquals("success", action.status)
    }

    // Job: the transaction token request carries the user token encrypted with the stored public key.
    @Test
    fun transactionTokenEncryptsTheUserTokenWithTheStoredKey() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // no user token is stored yet
        assertFalse(ZipLineTokenClient().isTokenValid())
        DataStore.getInstance().put("ZipLineUserTokenData", JsonData().apply {
            putString("UserToken", "user-token-1")
            putString("KeyID", "k7")
            putString("PublicKey", Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP))
        }, "no")

        val loadData = run("ZipLineGetTransactionToken").loadData
        assertEquals("k7", loadData.getString("postParams.KeyID"))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keys.private) }
        val encrypted = Base64.decode(loadData.getString("postParams.EncryptedUserToken"), Base64.DEFAULT)
        assertEquals("user-token-1", String(cipher.doFinal(encrypted)))
        assertEquals("ZipLineGetTransactionToken", loadData.getStringOrEmpty("actionName"))
    }
}
