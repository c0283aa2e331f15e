/*
 * Immutable value holding one isClosed flag; two instances are equal when their flags match.
 */
package com.talnerix.apps.erplyposwrappers.model

data class EventCloseDialog(val isClosed: Boolean)
