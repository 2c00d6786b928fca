package com.example.coloricam

/**
 * Returns an index-based key lookup; each call reads items at that index.
 */
internal fun <T> historyKeyAt6(
    key: (T) -> Any,
    items: List<T>
): (Int) -> Any = { i -> key(items[i]) }
