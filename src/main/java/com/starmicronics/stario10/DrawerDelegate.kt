package com.starmicronics.stario10

/**
 * Cash drawer callbacks; set on [StarPrinter.drawerDelegate] before openAsync.
 */
abstract class DrawerDelegate {
    /**
     * Defaults are no-ops; openCloseSignal carries the new drawer signal state.
     */
    open fun onOpenCloseSignalSwitched(openCloseSignal: Boolean) {}

    open fun onCommunicationError(e: StarIO10Exception) {}
}
