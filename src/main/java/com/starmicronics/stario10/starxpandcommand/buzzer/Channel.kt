/*
 * Two channels, No1 and No2; DriveParameter requires one, with no default.
 */
package com.starmicronics.stario10.starxpandcommand.buzzer

enum class Channel {
    No1,
    No2
}
