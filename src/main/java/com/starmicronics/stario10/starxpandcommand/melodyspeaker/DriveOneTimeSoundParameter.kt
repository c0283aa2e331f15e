/*
 * Raw sound bytes in source plus a volume, both required.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

class DriveOneTimeSoundParameter(var source: ByteArray, var volume: Int)
