/*
 * Wraps deleting one meal as a no-argument function: each invoke launches dao.deleteMeal(meal) in
 * coroutineScope without waiting.
 */
package com.example.coloricam

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteMealAction2(
    private val coroutineScope: CoroutineScope,
    private val dao: AppDao,
    private val meal: Meal,
) : Function0<Unit> {
    override fun invoke() {
        coroutineScope.launch { dao.deleteMeal(meal) }
    }
}
