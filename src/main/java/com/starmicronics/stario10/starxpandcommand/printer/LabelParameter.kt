/*
 * Wraps one required Boolean, enable; nothing else is stored.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class LabelParameter(var enable: Boolean)
