package com.starmicronics.stario10.starxpandcommand

import android.graphics.Bitmap
import android.util.Base64
import device.util.MonochromeBitmap
import com.starmicronics.stario10.starxpandcommand.display.CharacterEncodingType
import com.starmicronics.stario10.starxpandcommand.display.Contrast
import com.starmicronics.stario10.starxpandcommand.display.CursorState
import com.starmicronics.stario10.starxpandcommand.display.ImageParameter
import com.starmicronics.stario10.starxpandcommand.display.InternationalCharacterType
import com.starmicronics.stario10.starxpandcommand.display.PositionParameter

/**
 * A builder class used to construct commands related to the display functionalities for the StarXpand printer.
 */
class DisplayBuilder {
    /**
     * "category" is inserted first, and LinkedHashMap keeps insertion order, so it stays ahead of
     * "contents".
     */
    internal val parameters: LinkedHashMap<String, Any> = linkedMapOf("category" to "Display")

    /**
     * Constructs a command to show an image on the display.
     *
     * This method processes the image and converts it into a Base64 encoded string.
     * The image is scaled to 160x40 pixels, and thresholding or dithering
     * is applied based on the parameters.
     *
     * @param parameter The [ImageParameter] containing details about the image to display and processing options.
     * @return The current [DisplayBuilder] instance with the image action added.
     */
    fun actionShowImage(parameter: ImageParameter): DisplayBuilder {
        // Scales to exactly 160x40 whatever the source aspect ratio, so wider or taller images are
        // stretched. The last argument turns on filtering while scaling.
        val bmp: Bitmap = Bitmap.createScaledBitmap(parameter.image, 160, 40, true)
        // Copies into a mutable ARGB_8888 bitmap so the monochrome step gets a writable bitmap in
        // a known pixel format.
        var mapped = bmp.copy(Bitmap.Config.ARGB_8888, true)

        val monochromeBitmap = MonochromeBitmap(mapped)
        // Dithering and thresholding are alternatives: when effectDiffusion is true,
        // parameter.threshold is ignored.
        if (parameter.effectDiffusion) {
            monochromeBitmap.ditherFloydSteinberg()
        } else {
            monochromeBitmap.threshold(parameter.threshold)
        }

        // Must run after dithering or thresholding so the bytes reflect the chosen conversion.
        val monochromeBytes = monochromeBitmap.toMonochromeBytes()
        // NO_WRAP keeps the Base64 text on one line with no inserted line breaks.
        val base64EncodedBytes = Base64.encodeToString(monochromeBytes, Base64.NO_WRAP)

        // Width is padded up to a multiple of 8 pixels.
        val width = monochromeBitmap.bitmap.width
        // Rounds up to the next multiple of 8, for example 160 stays 160 and 162 becomes 162 + (8
        // - 2) = 168.
        val resizedWidth = if (width % 8 == 0) width else width + (8 - (width % 8))
        // Height is taken as is and is not padded.
        val resizedHeight = monochromeBitmap.bitmap.height

        // Actions are appended in call order. Repeated calls add repeated entries rather than
        // replacing earlier ones.
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += linkedMapOf(
            "method" to "Action.Show.Image",
            "parameter" to linkedMapOf(
                "source" to base64EncodedBytes,
                "width" to resizedWidth,
                "height" to resizedHeight
            )
        )

        return this
    }

    /**
     * Constructs a command to clear all content from the display.
     *
     * @return The current [DisplayBuilder] instance with the clear all action added.
     */
    fun actionClearAll(): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // An empty parameter map is still sent, so every entry has both "method" and "parameter".
        contents += linkedMapOf(
            "method" to "Action.Clear.All",
            "parameter" to linkedMapOf<String, Any>()
        )

        return this
    }

    /**
     * Constructs a command to clear the current line on the display.
     *
     * @return The current [DisplayBuilder] instance with the clear line action added.
     */
    fun actionClearLine(): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += linkedMapOf(
            "method" to "Action.Clear.Line",
            "parameter" to linkedMapOf<String, Any>()
        )

        return this
    }

    /**
     * Constructs a command to set the display's backlight state.
     *
     * @param on Whether the backlight should be turned on (true) or off (false).
     * @return The current [DisplayBuilder] instance with the backlight action added.
     */
    fun actionSetBackLightState(on: Boolean): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The on flag is passed as a plain boolean.
        contents += linkedMapOf(
            "method" to "Action.Set.BackLightState",
            "parameter" to linkedMapOf("on" to on)
        )

        return this
    }

    /**
     * Constructs a command to set the display's contrast level.
     *
     * @param value The contrast level to be set.
     * @return The current [DisplayBuilder] instance with the contrast action added.
     */
    fun actionSetContrast(value: Contrast): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // The enum is turned into its command value by the converter rather than sent as the
        // Kotlin enum.
        contents += linkedMapOf(
            "method" to "Action.Set.Contrast",
            "parameter" to linkedMapOf(
                "value" to StarXpandCommandParameterConverter.convert(value),
            )
        )

        return this
    }

    /**
     * Constructs a command to set the cursor state on the display.
     *
     * @param state The state of the cursor.
     * @return The current [DisplayBuilder] instance with the cursor state action added.
     */
    fun actionSetCursorState(
        state: CursorState,
    ): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += linkedMapOf(
            "method" to "Action.Set.CursorState",
            "parameter" to linkedMapOf(
                "value" to StarXpandCommandParameterConverter.convert(state),
            )
        )

        return this
    }

    /**
     * Constructs a command to show text on the display.
     *
     * @param text The text to be displayed.
     * @return The current [DisplayBuilder] instance with the show text action added.
     */
    fun actionShowText(
        text: String,
    ): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Text goes through the converter before being stored.
        contents += linkedMapOf(
            "method" to "Action.Show.Text",
            "parameter" to linkedMapOf(
                "content" to StarXpandCommandParameterConverter.convert(text),
            )
        )

        return this
    }

    /**
     * Constructs a command to set the character encoding for the display.
     *
     * @param type The character encoding type to use.
     * @return The current [DisplayBuilder] instance with the character encoding style added.
     */
    fun styleCharacterEncoding(
        type: CharacterEncodingType,
    ): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // Style entries share one list with actions and keep call order among them.
        contents += linkedMapOf(
            "method" to "Style.CharacterEncoding",
            "parameter" to linkedMapOf(
                "type" to StarXpandCommandParameterConverter.convert(type),
            )
        )

        return this
    }

    /**
     * Constructs a command to move the cursor to a specified position on the display.
     *
     * @param parameter The position parameter specifying the new cursor location.
     * @return The current [DisplayBuilder] instance with the position change action added.
     */
    fun styleCursorPositionTo(
        parameter: PositionParameter,
    ): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        // x and y are passed through unchanged. No range check is made here.
        contents += linkedMapOf(
            "method" to "Style.CursorPositionTo",
            "parameter" to linkedMapOf(
                "x" to parameter.x,
                "y" to parameter.y,
            )
        )

        return this
    }


    /**
     * Constructs a command to set the international character type for the display.
     *
     * @param type The international character type to use.
     * @return The current [DisplayBuilder] instance with the international character style added.
     */
    fun styleInternationalCharacter(
        type: InternationalCharacterType,
    ): DisplayBuilder {
        val contents = this.parameters.getOrPut("contents") { mutableListOf<Any>() } as MutableList<Any>
        contents += linkedMapOf(
            "method" to "Style.InternationalCharacter",
            "parameter" to linkedMapOf(
                "type" to StarXpandCommandParameterConverter.convert(type),
            )
        )

        return this
    }
}
