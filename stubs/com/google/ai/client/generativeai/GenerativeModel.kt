// Replacement for the Gemini Android SDK, which no registry serves: it sends Gemini's REST request.
package com.google.ai.client.generativeai

import com.google.ai.client.generativeai.type.Content
import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.content
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class GenerativeModel(val modelName: String, val apiKey: String) {
    suspend fun generateContent(prompt: String) = generateContent(content { text(prompt) })

    suspend fun generateContent(vararg prompt: Content) = withContext(Dispatchers.IO) {
        // The base URL comes from the gemini.url system property; the Gemini Android SDK has no
        // such setting.
        val baseUrl = System.getProperty("gemini.url", "https://generativelanguage.googleapis.com/")
        val connection = URL("${baseUrl}v1beta/models/$modelName:generateContent").openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("x-goog-api-key", apiKey)
        val contents = JSONArray(prompt.map { JSONObject().put("role", "user").put("parts", JSONArray(it.parts)) })
        connection.outputStream.use { it.write(JSONObject().put("contents", contents).toString().toByteArray()) }
        if (connection.responseCode != 200) throw IOException("Gemini : HTTP ${connection.responseCode}")
        GenerateContentResponse(JSONObject(connection.inputStream.reader().readText()))
    }
}
