/*
 * Describes the shape of a service-endpoints response that Gson fills from JSON: a status block
 * and a list of records. Each record holds one nested object per named service, and each of those
 * carries documentation and url strings. Gson pairs each JSON key with the property named in its
 * @SerializedName annotation, so property names may differ from keys. Data only moves from parsed
 * JSON into these read-only values; no class here has behaviour beyond data-class equality, copy
 * and toString. Callers reach an endpoint as records[i].sales.url once parsing is done.
 */
package com.talnerix.apps.erplyposwrappers.model.remot

import com.google.gson.annotations.SerializedName

/**
 * Every property is a non-null val with no default, so Gson creates the object without calling
 * this constructor. A key missing from the JSON leaves its field null, and Kotlin fails only when
 * that field is read. Nothing checks records.size against status.recordsInResponse; both keep
 * whatever the JSON held.
 */
data class ResponseGetServiceEndpoints(
    @SerializedName("records")
    val records: List<Record>,
    @SerializedName("status")
    val status: Status
) {

    /**
     * Maps 18 service keys, each to its own class. Seventeen of these classes share the same
     * documentation and url fields, and Talnerix adds one more. Because each service has its own
     * type, a Crm value cannot be passed where a Sales is expected even though their fields match.
     */
    data class Record(
        @SerializedName("account-admin")
        val accountAdmin: AccountAdmin,

        @SerializedName("auth")
        val auth: Auth,

        @SerializedName("cafa")
        val cafa: Cafa,

        @SerializedName("cdn")
        val cdn: Cdn,

        @SerializedName("chair")
        val chair: Chair,

        @SerializedName("clockin")
        val clockin: Clockin,

        @SerializedName("crm")
        val crm: Crm,

        @SerializedName("ems")
        val ems: Ems,

        @SerializedName("talnerix")
        val talnerix: Talnerix,

        @SerializedName("import")
        val `import`: Import,

        @SerializedName("inventory")
        val inventory: Inventory,

        @SerializedName("json")
        val json: Json,

        @SerializedName("pim")
        val pim: Pim,

        @SerializedName("reports")
        val reports: Reports,

        @SerializedName("sales")
        val sales: Sales,

        @SerializedName("user")
        val user: User,

        @SerializedName("webhook")
        val webhook: Webhook,

        @SerializedName("wms")
        val wms: Wms
    ) {
        /**
         * A Kotlin identifier cannot contain the hyphen in "account-admin", so only this
         * annotation links the key to accountAdmin. Renaming the property keeps parsing intact;
         * changing the annotation string breaks it.
         */
        data class AccountAdmin(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Auth(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Cafa(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Cdn(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Chair(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Clockin(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Crm(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Ems(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        /**
         * The only service with a third field. isSandbox is a non-null Boolean, which becomes a
         * JVM primitive, so a missing key reads as false, the same as a sent false.
         */
        data class Talnerix(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("isSandbox")
            val isSandbox: Boolean,
            @SerializedName("url")
            val url: String
        )

        data class Import(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Inventory(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Json(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Pim(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Reports(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Sales(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class User(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Webhook(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )

        data class Wms(
            @SerializedName("documentation")
            val documentation: String,
            @SerializedName("url")
            val url: String
        )
    }

    /**
     * errorCode, generationTime and the three counts are primitives, so a missing key reads as 0
     * or 0.0 rather than null. An errorCode of 0 therefore looks the same whether it was sent or
     * absent. request and responseStatus are strings and become null when absent.
     */
    data class Status(
        @SerializedName("errorCode")
        val errorCode: Int,
        @SerializedName("generationTime")
        val generationTime: Double,
        @SerializedName("recordsInResponse")
        val recordsInResponse: Int,
        @SerializedName("recordsTotal")
        val recordsTotal: Int,
        @SerializedName("request")
        val request: String,
        @SerializedName("requestUnixTime")
        val requestUnixTime: Int,
        @SerializedName("responseStatus")
        val responseStatus: String
    )
}
