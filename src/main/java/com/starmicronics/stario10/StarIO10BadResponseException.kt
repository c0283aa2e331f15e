package com.starmicronics.stario10

/**
 * Adds nothing to StarIO10Exception but its own type, built from a message.
 */
class StarIO10BadResponseException(message: String) : StarIO10Exception(message)
