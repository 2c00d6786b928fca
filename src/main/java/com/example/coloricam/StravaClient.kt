/*
 * Talks to Strava through Retrofit. It builds the browser authorization link and trades either the
 * redirect's code or the stored refresh token for new tokens. Those tokens (access_token,
 * refresh_token, expires_at) are kept in the SharedPreferences the caller hands in. getValidToken
 * is the step callers take before an API call: it returns the stored token while it is unexpired
 * and refreshes it otherwise. Gson maps the snake_case JSON fields by property name, which is why
 * StravaActivity and StravaToken keep Strava's spelling.
 */
package com.example.coloricam

import android.content.SharedPreferences
import android.net.Uri
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import java.time.Instant
import kotlin.math.roundToInt

data class StravaActivity(
    val id: Long, val name: String, val type: String, val distance: Double,
    val moving_time: Int, val calories: Double?, val start_date: String
)

data class StravaToken(val access_token: String, val refresh_token: String, val expires_at: Long)

interface StravaApi {
    @GET("api/v3/athlete/activities")
    suspend fun getActivities(
        @Header("Authorization") auth: String,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 30
    ): List<StravaActivity>

    @FormUrlEncoded
    @POST("oauth/token")
    suspend fun getToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("code") code: String? = null,
        @Field("refresh_token") refreshToken: String? = null
    ): StravaToken
}

object StravaClient {
    // Settings, as Java system properties.
    private val baseUrl get() = System.getProperty("strava.url", "https://www.strava.com/")
    private val clientId get() = System.getProperty("strava.clientId", "")
    private val clientSecret get() = System.getProperty("strava.clientSecret", "")

    private val client = OkHttpClient()

    // Rebuilt to follow the setting, on one shared client.
    val api: StravaApi
        get() = Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonConverterFactory.create())
            .build().create(StravaApi::class.java)

    /**
     * The path is appended straight to baseUrl, so the URL needs a trailing slash, as Retrofit
     * also requires. The redirect_uri is the app's own scheme, which connectStrava reads back from
     * the returning intent.
     */
    fun authorizeUri(): Uri = Uri.parse(
        "${baseUrl}oauth/authorize?response_type=code&scope=activity:read_all&redirect_uri=coloricam%3A%2F%2Fstrava&client_id=$clientId"
    )

    suspend fun exchangeCode(prefs: SharedPreferences, code: String) =
        saveToken(prefs, api.getToken(clientId, clientSecret, "authorization_code", code = code))

    suspend fun getValidToken(prefs: SharedPreferences): String? {
        val token = prefs.getString("access_token", null) ?: return null
        // expires_at is in Unix seconds, so the clock is divided to match; a missing value reads
        // as 0 and forces a refresh.
        if (prefs.getLong("expires_at", 0) > System.currentTimeMillis() / 1000) return token
        // Only an HTTP error status gives null here; a network IOException escapes to the caller.
        return try {
            saveToken(prefs, api.getToken(clientId, clientSecret, "refresh_token", refreshToken = prefs.getString("refresh_token", "")))
        } catch (e: HttpException) {
            null
        }
    }

    private fun saveToken(prefs: SharedPreferences, token: StravaToken): String {
        prefs.edit().putString("access_token", token.access_token).putString("refresh_token", token.refresh_token)
            .putLong("expires_at", token.expires_at).apply()
        return token.access_token
    }

    fun parseStravaDate(date: String): Long = Instant.parse(date).toEpochMilli()

    // Strava's calories, else the type's MET × weight × hours.
    fun estimateCaloriesFromDb(activity: SportActivity, weightKg: Double): Int {
        // A stored 0 counts as missing, so that activity is estimated as well.
        activity.calories?.takeIf { it > 0 }?.let { return it.roundToInt() }
        val met = mapOf("Run" to 9.8, "Ride" to 7.5, "Swim" to 8.0, "Hike" to 6.0, "Walk" to 3.5)[activity.type] ?: 5.0
        // For example, a Run (9.8) at 80 kg over 1800 s gives 9.8 × 80 × 0.5 = 392; a type not in
        // the map uses 5.0.
        return (met * weightKg * activity.movingTime / 3600).roundToInt()
    }
}
