/*
 * Names a logo by keyCode; PrinterBuilder.actionPrintLogo takes it.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class LogoParameter(var keyCode: String)
