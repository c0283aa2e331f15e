/*
 * Maps notification severities to the lowercase strings carried in messages.
 */
package com.talnerix.apps.erplyposwrappers.model.enums

enum class NotificationLevel(val value: String) {
    ERROR("error"),
    WARN("warning"),
    SUCCESS("success"),
}
