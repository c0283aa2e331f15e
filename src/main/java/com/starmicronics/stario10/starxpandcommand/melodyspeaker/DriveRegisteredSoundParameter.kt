/*
 * Picks a stored sound by area and number, with a volume.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

class DriveRegisteredSoundParameter(var area: SoundStorageArea, var number: Int, var volume: Int)
