// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

public final class TitleDescriptionGenerators {
    private TitleDescriptionGenerators() {
    }

    /** A property's title is its name. */
    public static JsonSchemaInferrer.TitleDescriptionGenerator useFieldNamesAsTitles() {
        return fieldName -> fieldName;
    }
}
