/*
 * Sends a captured photo with a French instruction prompt to the GenerativeModel, then writes the
 * reply, a parsed meal name and a calorie total into Compose states that the caller owns. On
 * success it also opens the save dialog. isLoading is cleared whether the call succeeds or fails.
 */
package com.example.coloricam

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.content

suspend fun analyzePhoto(
    generativeModel: GenerativeModel,
    capturedBitmap: Bitmap,
    resultText: MutableState<String>,
    mealName: MutableState<String>,
    caloriesStr: MutableState<String>,
    showSaveDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
) {
    try {
        val prompt = content {
            image(capturedBitmap)
            text("Analyse ce repas. Détaille les ingrédients et estime le total des calories. Réponds en français. Termine impérativement par :\nNom : [Nom court du repas]\nTotal : [nombre] kcal")
        }
        val response = generativeModel.generateContent(prompt)
        // A null reply still fills resultText with an error text that contains neither tag, so the
        // regexes below fall back to "Repas" and "0".
        resultText.value = response.text ?: "Erreur d'analyse."
        // Name and calorie total are read from the trailing lines requested in the prompt
        mealName.value = Regex("""Nom\s*:\s*(.*)""").find(resultText.value)?.groupValues?.get(1)?.trim() ?: "Repas"
        // The first "Total :" followed by digits wins, so "Total : 650 kcal" gives "650"; a reply
        // without one leaves "0".
        val totalMatch = Regex("""Total\s*:\s*(\d+)""").find(resultText.value)
        caloriesStr.value = totalMatch?.groupValues?.get(1) ?: "0"
        showSaveDialog.value = true
    } catch (e: Exception) {
        // On failure the save dialog is not opened here, and the name and calories are not
        // changed.
        resultText.value = "Erreur : ${e.localizedMessage}"
    } finally {
        isLoading.value = false
    }
}
