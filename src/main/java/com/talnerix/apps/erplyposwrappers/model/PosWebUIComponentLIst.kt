/*
 * Builds an ordered list of UI components through chained builder calls. Each append adds one
 * component with a fixed type string and returns the same builder, and build() wraps the builder's
 * list in the serializable result.
 */
package com.talnerix.apps.erplyposwrappers.model

import kotlinx.serialization.Serializable

@Serializable
class PosWebUIComponentLIst private constructor(
    val fields: List<PosWebUIComponent>
) {
    data class Builder(
        val fields: MutableList<PosWebUIComponent> = mutableListOf()
    ) {
        fun build(): PosWebUIComponentLIst {
            return PosWebUIComponentLIst(fields)
        }

        fun appendEmptyLine(): Builder {
            // Every call uses the fixed name emptyLine, so repeated calls add components that
            // share a name.
            fields.add(PosWebUIComponent("emptyLine", "paragraph", ""))
            return this
        }

        fun appendHeader(name: String, title: String): Builder {
            fields.add(PosWebUIComponent(name, "header", title))
            return this
        }

        fun appendButton(name: String, title: String): Builder {
            fields.add(PosWebUIComponent(name, "button", title))
            return this
        }
    }
}
