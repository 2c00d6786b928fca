/*
 * Asks the model for a calorie estimate from the typed meal name alone. It stores the reply and
 * the parsed total in shared Compose states and clears isLoading on every exit.
 */
package com.example.coloricam

import androidx.compose.runtime.MutableState
import com.google.ai.client.generativeai.GenerativeModel

suspend fun estimateCalories(
    generativeModel: GenerativeModel,
    mealName: MutableState<String>,
    resultText: MutableState<String>,
    caloriesStr: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        val prompt = "Estime les calories pour ce repas : ${mealName.value}. Réponds en français. Termine impérativement par 'Total : [nombre] kcal'. Si c'est trop vague, demande des précisions sur les quantités ou ingrédients."
        val response = generativeModel.generateContent(prompt)
        // A null reply becomes empty text, which leaves calories at "0".
        resultText.value = response.text ?: ""
        // A reply that only asks for more detail has no "Total :" line, so calories become "0".
        val match = Regex("""Total\s*:\s*(\d+)""").find(resultText.value)
        caloriesStr.value = match?.groupValues?.get(1) ?: "0"
    } catch (e: Exception) {
        // mealName is left untouched on both the success and the failure path.
        resultText.value = "Erreur d'estimation."
    } finally {
        isLoading.value = false
    }
}
