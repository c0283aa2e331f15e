/*
 * Small string helpers for newline replacement and MAC address normalisation, each reachable under
 * several alias names.
 */
package device.util

class TextUtils {
  companion object {
    /**
     * "\r\n" is replaced first so that a Windows line break yields one newValue rather than two.
     */
    fun replaceNewlines(input: String, newValue: String)
      = input.replace("\r\n", newValue)
            .replace("\n", newValue)
            .replace("\r", newValue)

    // A MAC address (with or without ':' / '-' separators) becomes bare upper-case hex; anything else is returned unchanged.
    fun normalizeMac(mac: String?): String {
      // Null becomes an empty string rather than passing through.
      if (mac == null) return ""
      if (!mac.matches(Regex("^([0-9A-Fa-f]{2}[:-]?){5}[0-9A-Fa-f]{2}$"))) return mac
      return mac.replace(":", "").replace("-", "").uppercase()
    }

    val ops: Companion get() = this

    fun format(mac: String?): String = normalizeMac(mac)

    fun normalize(identifier: String?): String = normalizeMac(identifier)

    fun normalizeIdentifier(identifier: String?): String = normalizeMac(identifier)

    fun format(format: String, newValue: String): String = replaceNewlines(format, newValue)
  }
}
