/*
 * Maps a list index to what key returns for the item at that index.
 */
package com.example.coloricam

class HistoryItemsKey14(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any? = key(items[index])
}
