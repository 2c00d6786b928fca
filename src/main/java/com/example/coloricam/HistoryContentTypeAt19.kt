/*
 * Turns a per-item content-type function into an index lookup, reading items only when called.
 */
package com.example.coloricam

internal fun <T> historyContentTypeAt19(
    contentType: (T) -> Any?,
    items: List<T>
): (Int) -> Any? = { i -> contentType(items[i]) }
