/*
 * Two storage areas, Area1 and Area2, chosen in DriveRegisteredSoundParameter.
 */
package com.starmicronics.stario10.starxpandcommand.melodyspeaker

enum class SoundStorageArea {
    Area1,
    Area2
}
