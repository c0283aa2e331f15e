package com.starmicronics.stario10

/**
 * A message-only StarIO10Exception subclass whose sole distinction is its class name.
 */
class StarIO10InvalidOperationException(message: String) : StarIO10Exception(message)
