// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

public final class DefaultPolicies {
    private DefaultPolicies() {
    }

    /** A value's sample is its default; objects and arrays get none. */
    public static JsonSchemaInferrer.DefaultPolicy useFirstSamples() {
        return sample -> sample.isValueNode() && !sample.isNull() ? sample : null;
    }
}
