package com.example.coloricam

// Every item gets the same (null) content type
internal val historyNullKey9: (Any.() -> Nothing?) = { null }
