/*
 * Immutable value holding one isTerminal flag; the data class supplies equality and copy.
 */
package com.talnerix.apps.erplyposwrappers.model

data class EventChangePrinter(val isTerminal: Boolean)
