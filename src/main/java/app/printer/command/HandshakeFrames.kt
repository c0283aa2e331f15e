/*
 * Assembles a handshake frame: a fixed name zero-padded to 16 bytes, then "RQ" plus a dot-joined
 * numeric version, then four fixed bytes. A malformed version throws IllegalArgumentException.
 */
package app.printer.command

class HandshakeFrames {
    companion object HandshakeBuilder {
        // The builder as its users reach it: HandshakeFrames.builder.buildHandshake and .build.
        val builder: HandshakeBuilder get() = this

        fun build(version: String): List<Byte> = buildHandshake(version)

        fun buildHandshake(version: String): List<Byte> {
            if (!Regex("^[0-9]+(\\.[0-9]+)+\$").matches(version)) {
                throw IllegalArgumentException()
            }
            val frame = mutableListOf<Byte>()
            frame.addAll("STR_BCAST".toByteArray().toList())
            // 固定長フィールドを0で埋める
            for (i in 10..16) {
                frame.add(0)
            }
            frame.addAll("RQ${version}".toByteArray().toList())
            // Pads the request field up to 8 bytes. "RQ1.0" is 5 bytes, so 3 zeros follow and the
            // frame is 28 bytes in all. A field of 8 or more bytes gets no padding.
            for (i in ("RQ${version}".length + 1)..8) {
                frame.add(0)
            }
            frame.addAll(byteArrayOf(0x00, 0x1C, 0x64, 0x31).toList())

            return frame
        }
    }
}
