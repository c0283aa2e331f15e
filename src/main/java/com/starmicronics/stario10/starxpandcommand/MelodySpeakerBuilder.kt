package com.starmicronics.stario10.starxpandcommand

import android.util.Base64
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.DriveOneTimeSoundParameter
import com.starmicronics.stario10.starxpandcommand.melodyspeaker.DriveRegisteredSoundParameter

/**
 * Builder class for constructing commands related to the melody speaker in a StarXpand document.
 *
 * This class provides methods to add one-time and registered sound actions to the document.
 *
 * @property parameters A map that holds the command parameters.
 */
class MelodySpeakerBuilder {
    /**
     * "category" is inserted first and LinkedHashMap keeps order, so "contents" always follows it.
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "MelodySpeaker")

    /**
     * Adds an action to drive a one-time sound.
     *
     * @param parameter The parameter object containing the sound source and volume level.
     * @return The builder instance for method chaining.
     */
    fun actionDriveOneTimeSound(parameter: DriveOneTimeSoundParameter): MelodySpeakerBuilder {
        // Actions are appended in call order, and repeated calls add repeated entries.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The raw sound bytes are Base64-encoded with NO_WRAP so the text has no line breaks. An
        // empty array encodes to an empty string, and volume is passed unchanged.
        contents += linkedMapOf(
            "method" to "Action.Drive.OneTimeSound",
            "parameter" to linkedMapOf(
                "source" to Base64.encodeToString(parameter.source, Base64.NO_WRAP),
                "volume" to parameter.volume,
            )
        )
        return this
    }

    /**
     * Adds an action to drive a registered sound.
     *
     * @param parameter The parameter object containing the sound area, number, and volume level.
     * @return The builder instance for method chaining.
     */
    fun actionDriveRegisteredSound(
        parameter: DriveRegisteredSoundParameter,
    ): MelodySpeakerBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The area goes through the converter, while number and volume are passed through with no
        // range check here.
        contents += linkedMapOf(
            "method" to "Action.Drive.RegisteredSound",
            "parameter" to linkedMapOf(
                "area" to StarXpandCommandParameterConverter.convert(parameter.area),
                "number" to parameter.number,
                "volume" to parameter.volume,
            )
        )
        return this
    }
}
