/*
 * A StarIO10Exception subclass that carries only its message; callers distinguish it by type.
 */
package com.starmicronics.stario10

class StarIO10ArgumentException(message: String) : StarIO10Exception(message)
