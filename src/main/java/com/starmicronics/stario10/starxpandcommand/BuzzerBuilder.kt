package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.buzzer.DriveParameter

/**
 * A builder class used to construct commands related to the buzzer functionalities
 * for the StarXpand printer.
 */
class BuzzerBuilder {
    /**
     * A map storing command parameters with string keys and associated values.
     * The "category" is initially set to "Buzzer".
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Buzzer")

    /**
     * Constructs a command to drive the buzzer of the printer.
     *
     * This function adds a drive action to the buzzer's contents based
     * on the specified parameters.
     *
     * @param parameter The parameter containing the details for driving the device.
     * @return The [BuzzerBuilder] instance with the added drive action.
     */
    fun actionDrive(
        parameter: DriveParameter,
    ): BuzzerBuilder {
        // The contents list is created on the first action, so a builder with no actions has no
        // "contents" key. The cast holds only while every writer stores a MutableList under that
        // key.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Each call appends another drive step, so calls run in the order made.
        contents += linkedMapOf(
            "method" to "Action.Drive",
            "parameter" to linkedMapOf(
                "channel" to StarXpandCommandParameterConverter.convert(parameter.channel),
                "repeat" to parameter.repeat,
                "on_time" to parameter.onTime,
                "off_time" to parameter.offTime,
            )
        )

        return this
    }
}
