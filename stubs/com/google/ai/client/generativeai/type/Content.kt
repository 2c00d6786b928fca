// Replacement for the Gemini Android SDK's prompt and reply types.
package com.google.ai.client.generativeai.type

import android.graphics.Bitmap
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.util.Base64

/**
 * Holds raw JSON parts and no role, while the SDK's Content has a role and typed Part objects.
 */
class Content(val parts: List<JSONObject>) {
    class Builder {
        val parts = mutableListOf<JSONObject>()

        fun text(text: String) {
            parts += JSONObject().put("text", text)
        }

        fun image(image: Bitmap) {
            val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            val data = Base64.getEncoder().encodeToString(jpeg.toByteArray())
            parts += JSONObject().put("inline_data", JSONObject().put("mime_type", "image/jpeg").put("data", data))
        }
    }
}

fun content(init: Content.Builder.() -> Unit) = Content(Content.Builder().apply(init).parts)

class GenerateContentResponse(json: JSONObject) {
    val text: String? = json.optJSONArray("candidates")?.optJSONObject(0)?.optJSONObject("content")
        ?.optJSONArray("parts")?.let { parts -> (0 until parts.length()).joinToString("") { parts.getJSONObject(it).optString("text") } }
        ?.ifEmpty { null }
}
