package com.example.coloricam

// Every item gets the same (null) content type
internal val historyNullContentType17: (Any.() -> Nothing?) = { null }
