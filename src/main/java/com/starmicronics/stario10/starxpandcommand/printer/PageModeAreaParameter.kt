/*
 * An area given as x, y, width and height doubles; addPageMode uses it.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class PageModeAreaParameter(var x: Double, var y: Double, var width: Double, var height: Double)
