// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Infers a JSON schema from one sample: objects get their properties, required fields and a rule
 * for other properties; arrays the schema of their items (of the first item of each type, anyOf
 * when the types differ); values their type ("integer" when the criterion says so), a default and,
 * as properties, a title.
 */
public final class JsonSchemaInferrer {
    public interface IntegerTypeCriterion {
        boolean isInteger(JsonNode number);
    }

    public interface DefaultPolicy {
        JsonNode getDefault(JsonNode sample);
    }

    public interface AdditionalPropertiesPolicy {
        JsonNode getAdditionalProperties(ObjectNode properties);
    }

    public interface RequiredPolicy {
        List<String> getRequired(JsonNode objectSample);
    }

    public interface TitleDescriptionGenerator {
        String getTitle(String fieldName);
    }

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private final Builder builder;

    private JsonSchemaInferrer(Builder builder) {
        this.builder = builder;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public ObjectNode inferForSample(JsonNode sample) {
        ObjectNode schema = NODES.objectNode().put("$schema", builder.specVersion.getMetaSchemaUrl());
        return schema.setAll(infer(sample));
    }

    private ObjectNode infer(JsonNode sample) {
        ObjectNode schema = NODES.objectNode();
        if (sample.isObject()) {
            ObjectNode properties = NODES.objectNode();
            sample.fields().forEachRemaining(field -> {
                ObjectNode property = infer(field.getValue());
                if (builder.titles != null) {
                    property.put("title", builder.titles.getTitle(field.getKey()));
                }
                properties.set(field.getKey(), property);
            });
            schema.put("type", "object").set("properties", properties);
            if (builder.required != null) {
                ArrayNode required = schema.putArray("required");
                builder.required.getRequired(sample).forEach(required::add);
            }
            JsonNode additional = builder.additionalProperties == null ? null : builder.additionalProperties.getAdditionalProperties(properties);
            if (additional != null) {
                schema.set("additionalProperties", additional);
            }
        } else if (sample.isArray()) {
            Map<String, ObjectNode> byType = new LinkedHashMap<>();
            // Only the first element of each type shapes the item schema, so a property that
            // appears only in a later object of the array is left out. The json-schema-inferrer
            // library instead treats every element as a sample and merges their schemas.
            sample.elements().forEachRemaining(element -> byType.putIfAbsent(type(element), infer(element)));
            ArrayNode items = NODES.arrayNode().addAll(byType.values());
            JsonNode itemSchema = items.size() == 1 ? items.get(0) : NODES.objectNode();
            if (items.size() > 1) {
                ((ObjectNode) itemSchema).set("anyOf", items);
            }
            schema.put("type", "array").set("items", itemSchema);
        } else {
            schema.put("type", type(sample));
            JsonNode value = builder.defaults == null ? null : builder.defaults.getDefault(sample);
            if (value != null) {
                schema.set("default", value);
            }
        }
        return schema;
    }

    private String type(JsonNode value) {
        if (value.isNumber()) {
            return builder.integers != null && builder.integers.isInteger(value) ? "integer" : "number";
        }
        return value.isObject() ? "object" : value.isArray() ? "array"
                : value.isBoolean() ? "boolean" : value.isNull() ? "null" : "string";
    }

    public static final class Builder {
        private SpecVersion specVersion = SpecVersion.DRAFT_07;
        private IntegerTypeCriterion integers;
        private DefaultPolicy defaults;
        private AdditionalPropertiesPolicy additionalProperties;
        private RequiredPolicy required;
        private TitleDescriptionGenerator titles;

        public Builder setSpecVersion(SpecVersion specVersion) {
            this.specVersion = specVersion;
            return this;
        }

        public Builder setIntegerTypeCriterion(IntegerTypeCriterion integers) {
            this.integers = integers;
            return this;
        }

        public Builder setDefaultPolicy(DefaultPolicy defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder setAdditionalPropertiesPolicy(AdditionalPropertiesPolicy additionalProperties) {
            this.additionalProperties = additionalProperties;
            return this;
        }

        public Builder setRequiredPolicy(RequiredPolicy required) {
            this.required = required;
            return this;
        }

        public Builder setTitleDescriptionGenerator(TitleDescriptionGenerator titles) {
            this.titles = titles;
            return this;
        }

        public JsonSchemaInferrer build() {
            return new JsonSchemaInferrer(this);
        }
    }
}
