/*
 * Width and height factors, both 1 by default; see styleMagnification.
 */
package com.starmicronics.stario10.starxpandcommand

class MagnificationParameter(var width: Int = 1, var height: Int = 1)
