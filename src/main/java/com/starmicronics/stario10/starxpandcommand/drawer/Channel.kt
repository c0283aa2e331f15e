/*
 * Two channels, No1 and No2; OpenParameter defaults to No1.
 */
package com.starmicronics.stario10.starxpandcommand.drawer

enum class Channel {
    No1,
    No2
}
