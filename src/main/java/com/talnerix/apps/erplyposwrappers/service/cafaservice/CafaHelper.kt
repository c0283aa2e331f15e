/*
 * Builds the upload body for an application by placing a settings object under payload and a
 * draft-07 JSON Schema inferred from that same object under schema. Both go into one JSON string,
 * which is the last constructor argument of ResponsesCreateApplication.
 */
package com.talnerix.apps.erplyposwrappers.service.cafaservice

import com.talnerix.apps.erplyposwrappers.model.remot.ResponsesCreateApplication
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.saasquatch.jsonschemainferrer.AdditionalPropertiesPolicies
import com.saasquatch.jsonschemainferrer.DefaultPolicies
import com.saasquatch.jsonschemainferrer.IntegerTypeCriteria
import com.saasquatch.jsonschemainferrer.JsonSchemaInferrer
import com.saasquatch.jsonschemainferrer.RequiredPolicies
import com.saasquatch.jsonschemainferrer.SpecVersion
import com.saasquatch.jsonschemainferrer.TitleDescriptionGenerators
import org.json.JSONObject

class CafaHelper {
    fun generateApiRequest(appName: String, typeSetting: String, userSetting: JSONObject): ResponsesCreateApplication {
        // posInfoHeader ends up as {"payload": userSetting, "schema": inferredSchema} and is only
        // turned into text by the toString below.
        val posInfoHeader = JSONObject().apply {
            this.put("payload", userSetting)
        }

        val objectMapper = ObjectMapper()

        // infers a JSON schema from the given settings sample
        val jsonSchemaInferrer: JsonSchemaInferrer = JsonSchemaInferrer.newBuilder()
            .setSpecVersion(SpecVersion.DRAFT_07)
            .setIntegerTypeCriterion(IntegerTypeCriteria.mathematicalInteger())
            .setDefaultPolicy(DefaultPolicies.useFirstSamples())
            .setAdditionalPropertiesPolicy(AdditionalPropertiesPolicies.existingTypes())
            .setRequiredPolicy(RequiredPolicies.nonNullCommonFields())
            .setTitleDescriptionGenerator(TitleDescriptionGenerators.useFieldNamesAsTitles())
            .build()

        // The inferrer works on Jackson nodes, so the org.json object is passed through its string
        // form.
        val posInfoNode: JsonNode = objectMapper.readTree(userSetting.toString())

        // With a single sample, nonNullCommonFields marks every non-null field as required, and
        // useFirstSamples uses each field's current value as its default.
        var generatedSchemaFromPos = jsonSchemaInferrer.inferForSample(posInfoNode)
        var generatedSchema2 = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(generatedSchemaFromPos)

        // The schema is parsed back into a JSONObject so that it nests as an object rather than as
        // an escaped string.
        posInfoHeader.put("schema", JSONObject(generatedSchema2))

        val data = posInfoHeader.toString()
        return ResponsesCreateApplication(appName, "Pos", "1", "android-wrapper", typeSetting, data)
    }
}
