/*
 * enable is required; position defaults to Front, the first BlackMarkPosition.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class BlackMarkParameter(var enable: Boolean, var position: BlackMarkPosition = BlackMarkPosition.Front)
