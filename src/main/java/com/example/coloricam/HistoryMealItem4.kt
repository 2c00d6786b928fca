package com.example.coloricam

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the content for one row. Index must lie within items, and delete actions use the shown
 * meal.
 */
internal fun historyMealItem4(
    items: List<Meal>,
    coroutineScope: CoroutineScope,
    dao: AppDao
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val meal = items[index]
    MealItem(
        meal = meal,
        // The delete callback is kept across recompositions while scope, dao and meal stay the same
        onDeleteRequested = remember(coroutineScope, dao, meal) { DeleteMealAction2(coroutineScope, dao, meal) }
    )
}
