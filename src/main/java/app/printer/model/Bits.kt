package app.printer.model

// Bit values (BIT_8 is 0b1000), as plain Ints for masking.
internal const val BIT_1 = 0b0000_0001
/**
 * Each value has one bit set, so any of them can be ORed without overlap.
 */
internal const val BIT_2 = 0b0000_0010
internal const val BIT_4 = 0b0000_0100
internal const val BIT_8 = 0b0000_1000
internal const val BIT_16 = 0b0001_0000
internal const val BIT_32 = 0b0010_0000
internal const val BIT_64 = 0b0100_0000
internal const val BIT_128 = 0b1000_0000
