/*
 * Holds a printer's network interface details (firmware versions, current and configured
 * addressing, DHCP and RARP flags, device identity and a raw status byte list) in one data class
 * whose every field starts as null until set.
 */
package com.starmicronics.stario10.printerinformation

/**
 * Every property is a nullable var with a null default, so an empty instance can be built and
 * filled in piecemeal; equals and hashCode follow the current values, so changing an instance used
 * as a map key breaks its lookup.
 */
data class StarNicInformation (
    var responseVersion: String? = null,
    var name: String? = null,
    var firmwareVersionMain: String? = null,
    var firmwareVersionBoot: String? = null,
    var pldRevision: String? = null,
    var ipVersion: Int? = null,
    var macAddress: String? = null,
    var ipAddress: String? = null,
    var ipAddressProtocol: String? = null,
    var subnetMask: String? = null,
    var gateway: String? = null,
    var configPrint: Boolean? = null,
    var configIPAddress: String? = null,
    var configSubnetMask: String? = null,
    var configGateway: String? = null,
    var dhcp: Boolean? = null,
    var rarp: Boolean? = null,
    var multiSession: Boolean? = null,
    var deviceManufacture: String? = null,
    var deviceCommandSet: String? = null,
    var deviceModel: String? = null,
    var deviceClass: String? = null,
    var hostName: String? = null,
    var usedPort: Int? = null,
    var usedIPAddress: String? = null,
    var deviceStatus: List<Byte>? = null,
    var nameDetail: String? = null,
    var productSerialNumber: String? = null
)
