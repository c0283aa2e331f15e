/*
 * An x and a y position as integers, both required.
 */
package com.starmicronics.stario10.starxpandcommand.display

class PositionParameter(var x: Int, var y: Int)
