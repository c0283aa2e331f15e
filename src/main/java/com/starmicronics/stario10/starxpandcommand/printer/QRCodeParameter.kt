/*
 * Only content is required; the defaults are Model2, level L and cellSize 8.
 */
package com.starmicronics.stario10.starxpandcommand.printer

class QRCodeParameter(var content: String, var model: QRCodeModel = QRCodeModel.Model2, var level: QRCodeLevel = QRCodeLevel.L, var cellSize: Int = 8)
