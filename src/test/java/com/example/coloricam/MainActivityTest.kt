/*
 * Robolectric UI tests drive MainActivity through Compose and answer both Strava and Gemini from
 * one MockWebServer. Replies are queued with reply in the order the requests will arrive. Each
 * test queues its responses, clicks, waits for text and then inspects the recorded requests.
 * takeRequest yields requests oldest first, so its first call returns the test's first request.
 */
package com.example.coloricam

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.ProgressBarRangeInfo.Companion.Indeterminate
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.room.Room
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Instant

// Strava and Gemini are played by a MockWebServer on this machine.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val server = MockWebServer()

    init {
        // These properties are set in the constructor, before the rule creates the activity.
        // StravaClient rebuilds Retrofit on each access and the model reads gemini.url on every
        // request, so both reach this server.
        System.setProperty("strava.url", server.url("/").toString())
        System.setProperty("gemini.url", server.url("/").toString())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val prefs get() = rule.activity.getSharedPreferences("coloricam", 0)
    private val tokens = """{"access_token":"tok","refresh_token":"r2","expires_at":4102444800}"""

    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))
    /**
     * Wraps the text in the candidates, content and parts shape that GenerateContentResponse
     * reads; quote escapes the newlines.
     */
    private fun gemini(text: String) = reply("""{"candidates":[{"content":{"parts":[{"text":${JSONObject.quote(text)}}]}}]}""")
    /**
     * Activity n reports (n − 1) × 150 calories, so the first has 0 and gets a MET estimate.
     * Higher ids start later, so they are listed first.
     */
    private fun activities(ids: IntRange) = reply(ids.joinToString(",", "[", "]") {
        """{"id":$it,"name":"Course $it","type":"Run","distance":5000,"moving_time":1800,"calories":${(it - 1) * 150},"start_date":"${Instant.ofEpochSecond(it * 60L)}"}"""
    })
    /**
     * commit writes synchronously, so the activity sees the token at once; a future expiresAt
     * skips the refresh and 0 forces it.
     */
    private fun token(expiresAt: Long) = prefs.edit().putString("access_token", "old").putString("refresh_token", "r1").putLong("expires_at", expiresAt).commit()
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * The dialog's content scrolls, so lower items must be scrolled into view before they can be
     * clicked.
     */
    private fun clickInDialog(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextReplacement(text)
    /**
     * Polls for up to five seconds until the text appears, or with shown false until it
     * disappears.
     */
    private fun waitFor(text: String, shown: Boolean = true) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == shown }

    @Test
    fun photoReplyOpensTheDialogWithItsNameAndCaloriesAndAFailureLeavesItClosed() {
        val camera = shadowOf(rule.activity)
        val photo = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        fun takePhoto(shown: String) {
            click("Photographier un repas")
            camera.receiveResult(camera.nextStartedActivityForResult.intent, RESULT_OK, photo)
            waitFor(shown)
        }
        // The 500 shows up as the model's IOException message, and no dialog opens.
        reply("", 500)
        takePhoto("Erreur : Gemini : HTTP 500")
        rule.onNodeWithText("Enregistrer").assertDoesNotExist()
        gemini("Riz et poulet.\nNom : Poulet riz\nTotal : 650 kcal")
        takePhoto("Poulet riz")
        rule.onNodeWithText("650").assertExists()
        // This is the first, failed request; the JSON writer escapes the slash in the MIME type.
        assertTrue(server.takeRequest().body.readUtf8().contains("image\\/jpeg"))
    }

    @Test
    fun estimateOfTheTypedNameFillsTheCaloriesAndAFailureKeepsThem() {
        click("Saisir un repas")
        type("Nom", "Carbonara")
        type("Calories", "42")
        reply("", 500)
        click("Estimer")
        waitFor("Erreur d'estimation.")
        rule.onNodeWithText("42").assertExists()
        gemini("Total : 600 kcal")
        click("Estimer")
        waitFor("600")
        assertTrue(server.takeRequest().body.readUtf8().contains("Carbonara"))
    }

    @Test
    fun savedMealIsListedAndItsDeleteRemovesIt() {
        click("Saisir un repas")
        type("Nom", "Soupe")
        type("Calories", "250")
        clickInDialog("Dîner")
        // Opens the platform DatePickerDialog; month 0 set there shows as 01 in the history row.
        clickInDialog("Date : " + formatDate(System.currentTimeMillis()))
        (ShadowAlertDialog.getLatestAlertDialog() as DatePickerDialog).updateDate(2025, 0, 15)
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        click("Enregistrer")
        click("Historique")
        waitFor("Dîner · 15/01/2025 · 250 kcal")
        click("Supprimer")
        waitFor("Soupe", false)
    }

    @Test
    fun stravaRedirectCodeIsExchangedForSavedTokens() {
        click("Sport")
        click("Connecter Strava")
        assertEquals("/oauth/authorize", shadowOf(rule.activity).nextStartedActivity.data!!.path)
        reply(tokens)
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("coloricam://strava?code=abc"))
        // A second activity built with the redirect intent runs connectStrava from its onCreate.
        val redirected = Robolectric.buildActivity(MainActivity::class.java, redirect).setup()
        rule.waitUntil(5000) { prefs.getString("access_token", null) == "tok" }
        redirected.destroy()
        assertTrue(server.takeRequest().body.readUtf8().contains("grant_type=authorization_code&code=abc"))
    }

    @Test
    fun recentImportNeedsATokenAndIsListedWithStravasCaloriesOrOnesForTheKeptWeight() {
        click("Sport")
        click("Importer les récentes")
        // With no stored token the import fails before any request; the later path check shows
        // that the first request recorded is the successful one.
        waitFor("Session expirée.")
        token(4102444800)
        activities(1..2)
        type("Poids (kg)", "80")
        click("Importer les récentes")
        click("Historique")
        // Run 1 reports 0 calories, so 9.8 × 80 kg × 1800/3600 h = 392; Run 2 keeps Strava's 150.
        waitFor("Run · 5,0 km · 30 min · 392 kcal")
        waitFor("Run · 5,0 km · 30 min · 150 kcal")
        assertEquals("/api/v3/athlete/activities?page=1&per_page=30", server.takeRequest().path)
        assertEquals("80", prefs.getString("weight", null))
    }

    @Test
    fun fullImportReadsPagesOfHundredUntilAShortOne() {
        token(4102444800)
        activities(1..100)
        activities(101..103)
        click("Sport")
        click("Importer tout")
        // Waits for the progress indicator to disappear, which means the import has ended.
        rule.waitUntil(5000) { rule.onAllNodes(hasProgressBarRangeInfo(Indeterminate)).fetchSemanticsNodes().isEmpty() }
        click("Historique")
        waitFor("Course 103")
        // The 103 activities make one full page of 100 and a short page of 3, after which no third
        // page is requested.
        assertEquals(listOf(1, 2).map { "/api/v3/athlete/activities?page=$it&per_page=100" },
            List(server.requestCount) { server.takeRequest().path })
    }

    @Test
    fun expiredTokenIsRefreshedAndSavedAndARefusedRefreshGivesNull() = runBlocking {
        token(0)
        reply(tokens)
        assertEquals("tok", StravaClient.getValidToken(prefs))
        // The refreshed expiry lies in the future, so this call sends no request.
        assertEquals("tok", StravaClient.getValidToken(prefs))
        token(0)
        reply("", 401)
        // The 401 raises HttpException, which getValidToken turns into null.
        assertNull(StravaClient.getValidToken(prefs))
        // takeRequest returns the first refresh, which carries r1 as stored by token().
        assertTrue(server.takeRequest().body.readUtf8().endsWith("refresh_token=r1"))
        assertEquals(2, server.requestCount)
    }

    @Test
    fun fullImportKeepsPagesBeforeAFailureAndStopsAtTenPages() = runBlocking {
        val dao = Room.inMemoryDatabaseBuilder(rule.activity, AppDatabase::class.java).build().dao()
        val error = mutableStateOf<String?>(null)
        token(4102444800)
        activities(1..100)
        reply("", 500)
        loadAllSports(prefs, dao, error, mutableStateOf(true))
        // The failure on page 2 keeps the 100 rows from page 1.
        assertEquals("Erreur de chargement total.", error.value)
        assertEquals(100, dao.getSports().first().size)
        // Page 1 again replaces its activities.
        for (page in 0..10) activities(page * 100 + 1..page * 100 + 100)
        loadAllSports(prefs, dao, error, mutableStateOf(true))
        // Eleven full pages are queued but only ten are read: the 2 earlier requests plus 10 make
        // 12, and the rows total ids 1 to 1000.
        assertEquals(12, server.requestCount)
        assertEquals(1000, dao.getSports().first().size)
    }
}
