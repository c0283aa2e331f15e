/*
 * Holds a single required flag, enable, which has no default.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class HoldPrintParameter(var enable: Boolean)
