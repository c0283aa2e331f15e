package com.starmicronics.stario10

/**
 * StarIO10Exception subclass with a message and nothing else; matched by its type.
 */
class StarIO10UnknownException(message: String) : StarIO10Exception(message)
