/*
 * Fetches the 30 newest Strava activities with a valid token and saves them through the DAO as
 * SportActivity rows. Failures and the loading state are reported back through the caller's
 * Compose state.
 */
package com.example.coloricam

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun loadRecentSports(
    prefs: SharedPreferences,
    dao: AppDao,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val token = StravaClient.getValidToken(prefs)
        if (token != null) {
            val activities = StravaClient.api.getActivities("Bearer $token", perPage = 30)
            dao.insertSports(activities.map {
                SportActivity(it.id, it.name, it.type, it.distance, it.moving_time, it.calories, StravaClient.parseStravaDate(it.start_date))
            })
        } else {
            errorMessage.value = "Session expirée."
        }
    } catch (e: Exception) {
        errorMessage.value = "Erreur de chargement."
    } finally {
        // Runs on success, on a missing token and on an exception, so the caller's loading flag is
        // cleared on every path.
        isLoading.value = false
    }
}
