/*
 * Ignores its argument and always returns null, whatever the input.
 */
package com.example.coloricam

object HistoryItemsDefault13 : Function1<Any?, Void?> {
    public override fun invoke(obj: Any?): Void? = null
}
