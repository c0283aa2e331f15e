/*
 * Receives the single outcome of a StarCommunication send, with optional extra detail.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.star

import com.talnerix.apps.erplyposwrappers.component.printers.model.CommunicationResult

interface StarCommunicationListener {
    /**
     * additionalInfo is filled only when a StarIOPortException supplies a message. Status-based
     * failures and SUCCESS leave it empty.
     */
    fun onStatus(result: CommunicationResult, additionalInfo: String = "")
}
