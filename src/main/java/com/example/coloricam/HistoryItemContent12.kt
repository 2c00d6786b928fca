/*
 * Renders the history row at a given index. It takes the meal from items, then reuses a remembered
 * DeleteMealAction6 for that meal or builds a new one. Finally it passes the meal and that action
 * to MealItem as its onDelete.
 */
package com.example.coloricam

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import kotlinx.coroutines.CoroutineScope

class HistoryItemContent12(
    private val items: List<Meal>,
    private val coroutineScope: CoroutineScope,
    private val dao: AppDao,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // index must lie in 0 until items.size, or the lookup throws.
        val item = items[index]
        // Keep the same delete action while scope, dao and meal are unchanged
        val invalid = composer.changedInstance(coroutineScope) or
            composer.changedInstance(dao) or
            composer.changed(item)
        var remembered = composer.rememberedValue()
        // Using `or` instead of `||` runs all three checks on every pass. The action is rebuilt on
        // first use (Composer.Empty) or when any check reports a change.
        if (invalid || remembered === Composer.Empty) {
            remembered = DeleteMealAction6(coroutineScope = coroutineScope, dao = dao, meal = item)
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val deleteMealAction6 = remembered as Function0<Unit>
        (@Composable { meal: Meal, onDelete: () -> Unit -> MealItem(meal, onDelete) } as (Meal, () -> Unit, Composer, Int) -> Unit)(item, deleteMealAction6, composer, 0 shl 3)
    }
}
