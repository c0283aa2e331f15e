package com.starmicronics.stario10

/**
 * Message-only StarIO10Exception subclass, told apart from its siblings only by class.
 */
class StarIO10CommunicationException(message: String) : StarIO10Exception(message)
