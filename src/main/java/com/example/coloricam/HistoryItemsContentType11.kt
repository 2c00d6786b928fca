/*
 * Maps a list index to the contentType of the item there; an out-of-range index throws.
 */
package com.example.coloricam

class HistoryItemsContentType11(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
