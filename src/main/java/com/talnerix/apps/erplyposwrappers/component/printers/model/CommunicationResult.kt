/*
 * Lists the outcomes of talking to a printer, each paired with a readable message in result.
 * SUCCESS is the only value that is not an error; the others name the stage or printer state that
 * failed.
 */
package com.talnerix.apps.erplyposwrappers.component.printers.model

enum class CommunicationResult(val result: String) {
    SUCCESS("Success!"),

    ERROR_UNKNOWN("Unknown error"),

    ERROR_OPEN_PORT("Failed while opening communication port"),

    ERROR_BEGIN_CHECKED_BLOCK("Failed while starting self-check procedure"),

    ERROR_END_CHECKED_BLOCK("Failed while finishing self-check procedure"),

    ERROR_WRITE_PORT("Failed while sending data to the printer"),

    ERROR_READ_PORT("Failed while receiving data from the printer"),

    ERROR_COVER_OPEN("Error, cover is open"),

    ERROR_PAPER_EMPTY("Error, no paper in printer"),

    ERROR_OFFLINE("Error, printer is offline")
}
