/*
 * Drawer open settings; channel defaults to No1 and onTime to 200.
 */
package com.starmicronics.stario10.starxpandcommand.drawer

class OpenParameter(var channel: Channel = Channel.No1, var onTime: Int = 200)
