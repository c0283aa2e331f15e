// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdditionalPropertiesPolicies {
    private AdditionalPropertiesPolicies() {
    }

    /** Other properties may be present with the types that the known ones have. */
    public static JsonSchemaInferrer.AdditionalPropertiesPolicy existingTypes() {
        return properties -> {
            Set<String> seen = new LinkedHashSet<>();
            properties.elements().forEachRemaining(property -> seen.add(property.path("type").asText()));
            seen.remove("");
            ArrayNode types = JsonNodeFactory.instance.arrayNode();
            seen.forEach(types::add);
            return types.isEmpty() ? null : JsonNodeFactory.instance.objectNode().set("type", types);
        };
    }
}
