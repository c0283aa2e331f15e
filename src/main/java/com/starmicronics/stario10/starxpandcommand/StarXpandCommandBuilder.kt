/*
 * Collects documents into an insertion-ordered map that starts with a title and a version, and
 * turns that map into the command string through JsonWriter. addDocument calls can be chained
 * before getCommands.
 */
package com.starmicronics.stario10.starxpandcommand

import json.JsonWriter

/**
 * StarXpandCommand Builder.
 */
class StarXpandCommandBuilder {
    companion object {
        /**
         * StarXpandCommand Version.
         */
        private const val VERSION = "1.0.0"
    }

    private val parameters: LinkedHashMap<String, Any> = linkedMapOf(
        "title" to "StarXpandCommand",
        "version" to VERSION
    )

    /**
     * Generate a StarXpandCommands from Builder instance.
     */
    fun getCommands(): String {
        return JsonWriter("\n", "\t").serializeMap(parameters, 0)
    }

    /**
     * Add a document.
     */
    fun addDocument(builder: DocumentBuilder): StarXpandCommandBuilder {
        // The contents list is created on the first addDocument call, so a builder with no
        // documents serializes without a contents key.
        if (!parameters.containsKey("contents")) {
            parameters["contents"] = arrayListOf<Any>()
        }

        @Suppress("UNCHECKED_CAST")
        (parameters["contents"] as MutableList<Any>).add(builder.parameters)

        return this
    }
}
