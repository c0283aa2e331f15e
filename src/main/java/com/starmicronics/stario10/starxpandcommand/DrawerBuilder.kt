package com.starmicronics.stario10.starxpandcommand

import com.starmicronics.stario10.starxpandcommand.drawer.OpenParameter

/**
 * A builder class for constructing drawer-related commands.
 */
class DrawerBuilder {
    /**
     * A map storing command parameters with string keys and associated values.
     * The "category" key is initially set to "Drawer".
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Drawer")

    /**
     * Opens the drawer using the specified channel and on-time duration.
     *
     * @param parameter The parameters defining the channel and on-time for the drawer.
     * @return The updated [DrawerBuilder] instance.
     */
    fun actionOpen(
        parameter: OpenParameter,
    ): DrawerBuilder {
        // The contents list is created on the first call. Each call appends another open action,
        // so calls run in order.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The channel goes through the converter, while on_time is passed unchanged.
        contents += linkedMapOf(
            "method" to "Action.Open",
            "parameter" to linkedMapOf(
                "channel" to StarXpandCommandParameterConverter.convert(parameter.channel),
                "on_time" to parameter.onTime,
            )
        )

        return this
    }
}
