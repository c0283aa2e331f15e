// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

import java.util.ArrayList;
import java.util.List;

public final class RequiredPolicies {
    private RequiredPolicies() {
    }

    /** The fields of the sample whose value is not null. */
    public static JsonSchemaInferrer.RequiredPolicy nonNullCommonFields() {
        return sample -> {
            List<String> required = new ArrayList<>();
            sample.fields().forEachRemaining(field -> {
                if (!field.getValue().isNull()) {
                    required.add(field.getKey());
                }
            });
            return required;
        };
    }
}
