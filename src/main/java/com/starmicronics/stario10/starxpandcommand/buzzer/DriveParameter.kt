/*
 * Buzzer drive settings; channel and repeat are required, and onTime and offTime default to 500
 * each.
 */
package com.starmicronics.stario10.starxpandcommand.buzzer

class DriveParameter(var channel: Channel, var repeat: Int, var onTime: Int = 500, var offTime: Int = 500)
