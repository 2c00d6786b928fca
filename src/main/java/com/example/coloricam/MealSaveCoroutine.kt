/*
 * Stores the current form values as one Meal through the DAO, then closes the dialog and clears
 * the form for the next entry.
 */
package com.example.coloricam

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import java.util.Calendar

suspend fun saveMeal(
    dao: AppDao,
    mealDate: MutableState<Calendar>,
    mealName: MutableState<String>,
    resultText: MutableState<String>,
    caloriesStr: MutableState<String>,
    selectedType: MutableState<String>,
    showSaveDialog: MutableState<Boolean>,
    bitmap: MutableState<Bitmap?>
) {
    dao.insertMeal(
        Meal(
            date = mealDate.value.timeInMillis,
            name = mealName.value,
            description = resultText.value,
            calories = caloriesStr.value.toIntOrNull() ?: 0,
            type = selectedType.value
        )
    )
    // The reset runs only after insertMeal returns, so if the insert throws, the form keeps its
    // values.
    showSaveDialog.value = false
    bitmap.value = null
    mealName.value = ""
    caloriesStr.value = ""
    // The date resets to now; resultText and selectedType keep their values.
    mealDate.value = Calendar.getInstance()
}
