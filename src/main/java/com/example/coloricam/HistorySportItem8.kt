/*
 * Builds a lazy-list item renderer showing each sport activity with calories estimated from
 * userWeight.
 */
package com.example.coloricam

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The calorie estimate isn't remembered, so it is recomputed on every composition of an item.
 */
internal fun historySportItem8(
    items: List<SportActivity>,
    userWeight: Double
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val activity: SportActivity = items[index]
    SportItemView(
        activity = activity,
        calories = StravaClient.estimateCaloriesFromDb(
            activity = activity,
            weightKg = userWeight
        )
    )
}
