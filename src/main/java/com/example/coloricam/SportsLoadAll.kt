/*
 * Imports the activity history page by page, saving each page as SportActivity rows before it asks
 * for the next one. Token, error and loading handling follow the recent-only load.
 */
package com.example.coloricam

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

suspend fun loadAllSports(
    prefs: SharedPreferences,
    dao: AppDao,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val token = StravaClient.getValidToken(prefs)
        if (token != null) {
            var page = 1
            var hasMore = true
            // Stops after ten pages, so at most 1,000 activities are fetched.
            while (hasMore && page <= 10) { // Limite de sécurité
                val activities = StravaClient.api.getActivities("Bearer $token", page = page, perPage = 100)
                if (activities.isEmpty()) hasMore = false
                else {
                    dao.insertSports(activities.map {
                        SportActivity(it.id, it.name, it.type, it.distance, it.moving_time, it.calories, StravaClient.parseStravaDate(it.start_date))
                    })
                    // A short page is taken as the last one: a page of 100 moves on to the next
                    // page, and a following page of 42 ends the loop.
                    if (activities.size < 100) hasMore = false else page++
                }
            }
        } else {
            errorMessage.value = "Session expirée."
        }
    } catch (e: Exception) {
        // Pages saved before the failure stay stored.
        errorMessage.value = "Erreur de chargement total."
    } finally {
        isLoading.value = false
    }
}
