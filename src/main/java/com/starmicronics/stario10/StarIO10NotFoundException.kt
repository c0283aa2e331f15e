package com.starmicronics.stario10

/**
 * Passes its message to StarIO10Exception and adds no fields or behaviour.
 */
class StarIO10NotFoundException(message: String) : StarIO10Exception(message)
