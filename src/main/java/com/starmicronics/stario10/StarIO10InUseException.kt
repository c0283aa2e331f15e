package com.starmicronics.stario10

/**
 * Carries just a message up to StarIO10Exception; it is caught by type alone.
 */
class StarIO10InUseException(message: String) : StarIO10Exception(message)
