package com.dradetor.kotlin.example

/** Typed response returned by the resource. */
data class Greeting(
    val message: String,
    val language: String = "Kotlin",
)
