package device.util

data class StatusBits(val bits: Int) {

    /**
     * True only when every bit of flags is also set here, so empty flags (0) always give true. For
     * example, 0b0101 has 0b0100 but not 0b0110.
     */
    infix fun hasFlags(flags: StatusBits): Boolean =
        (this intersect flags) == flags

    infix fun hasFlags(flags: Int): Boolean = hasFlags(StatusBits(flags))

    /**
     * Bit test by position, for the parsers that name bits by index: isSet(BIT_0) tests 0b0001 and
     * isSet(BIT_5) tests 0b0010_0000. BIT_1, BIT_2 and BIT_4 thus stand for positions here, not values.
     */
    infix fun isSet(position: StatusBits): Boolean = hasFlags(1 shl position.bits)

    infix fun intersect(flags: StatusBits): StatusBits =
        StatusBits(bits and flags.bits)

    override fun toString(): String = "a(bits=0b${bits.toString(2)})"

    companion object {
        /**
         * Each constant is named by its bit value, not its position, so BIT_8 is 0b1000.
         */
        val BIT_1: StatusBits = StatusBits(0b0000_0001)
        val BIT_2: StatusBits = StatusBits(0b0000_0010)
        val BIT_4: StatusBits = StatusBits(0b0000_0100)
        val BIT_8: StatusBits = StatusBits(0b0000_1000)
        val BIT_16: StatusBits = StatusBits(0b0001_0000)
        val BIT_32: StatusBits = StatusBits(0b0010_0000)
        val BIT_64: StatusBits = StatusBits(0b0100_0000)
        val BIT_128: StatusBits = StatusBits(0b1000_0000)

        /**
         * Positions used only with isSet, beside BIT_1, BIT_2 and BIT_4 above.
         */
        val BIT_0: StatusBits = StatusBits(0)
        val BIT_3: StatusBits = StatusBits(3)
        val BIT_5: StatusBits = StatusBits(5)
        val BIT_6: StatusBits = StatusBits(6)
        val BIT_7: StatusBits = StatusBits(7)
    }
}
