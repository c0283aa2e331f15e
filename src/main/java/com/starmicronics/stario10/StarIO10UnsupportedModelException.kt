package com.starmicronics.stario10

/**
 * Only forwards its message to StarIO10Exception; its class is its whole meaning.
 */
class StarIO10UnsupportedModelException(message: String) : StarIO10Exception(message)
