/*
 * Only content is required; column and line default to 0, module to 2, aspect to 3, level to Ecc4.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class Pdf417Parameter(var content: String, var column: Int = 0, var line: Int = 0, var module: Int = 2, var aspect: Int = 3, var level: Pdf417Level = Pdf417Level.Ecc4)
