package device.util

data class StatusBits(val bits: Int) {

    /**
     * True only when every bit of flags is also set here, so empty flags (0) always give true. For
     * example, 0b0101 has 0b0100 but not 0b0110.
     */
    infix fun hasFlags(flags: StatusBits): Boolean =
        (this intersect flags) == flags

    infix fun intersect(flags: StatusBits): StatusBits =
        StatusBits(bits and flags.bits)

    override fun toString(): String = "a(bits=0b${bits.toString(2)})"

    companion object {
        /**
         * Each constant is named by its bit value, not its position, so BIT_8 is 0b1000.
         */
        val BIT_1: StatusBits = StatusBits(0b_0000_0001)
        val BIT_2: StatusBits = StatusBits(0b_0000_0010)
        val BIT_4: StatusBits = StatusBits(0b_0000_0100)
        val BIT_8: StatusBits = StatusBits(0b_0000_1000)
        val BIT_16: StatusBits = StatusBits(0b_0001_0000)
        val BIT_32: StatusBits = StatusBits(0b_0010_0000)
        val BIT_64: StatusBits = StatusBits(0b_0100_0000)
        val BIT_128: StatusBits = StatusBits(0b_1000_0000)
    }
}
