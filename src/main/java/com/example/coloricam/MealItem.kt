/*
 * Draws the history rows. A meal row shows its name, type, French-style date and calories, with a
 * delete button whose action the caller supplies. A sport row shows calories that the caller
 * computes. formatDate is also used by the meal dialog's date button.
 */
package com.example.coloricam

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatDate(millis: Long): String = SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(Date(millis))

@Composable
fun MealItem(meal: Meal, onDeleteRequested: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(meal.name, fontWeight = FontWeight.Bold)
            Text("${meal.type} · ${formatDate(meal.date)} · ${meal.calories} kcal")
        }
        TextButton(onClick = onDeleteRequested) { Text("Supprimer") }
    }
}

@Composable
fun SportItemView(activity: SportActivity, calories: Int) {
    Column {
        Text(activity.name, fontWeight = FontWeight.Bold)
        // Distance in metres is shown as kilometres with one decimal and a French comma.
        // movingTime is divided as an Int, so 1800 s shows as 30 min and 119 s as 1 min.
        Text(String.format(Locale.FRANCE, "%s · %.1f km · %d min · %d kcal",
            activity.type, activity.distance / 1000, activity.movingTime / 60, calories))
    }
}
