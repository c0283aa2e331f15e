/*
 * Two models; QRCodeParameter defaults to Model2.
 */
package com.starmicronics.stario10.starxpandcommand.printer

enum class QRCodeModel {
    Model1,
    Model2
}
