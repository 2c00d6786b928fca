package com.example.coloricam

// Every item gets the same (null) content type
internal val historyNullContentType9: (Any.() -> Nothing?) = { null }
