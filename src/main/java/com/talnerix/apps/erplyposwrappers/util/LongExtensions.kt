package com.talnerix.apps.erplyposwrappers.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 *  Converts cents into [String] (e.g. 1234 -> "12.34")
 */
fun Long.centsToAmountString(): String =
    toBigDecimal()
        .divide(BigDecimal(100), 2, RoundingMode.HALF_UP)
        .toString()
        .replace(',', '.')
