// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

public enum SpecVersion {
    DRAFT_07("http://json-schema.org/draft-07/schema#");

    private final String metaSchemaUrl;

    SpecVersion(String metaSchemaUrl) {
        this.metaSchemaUrl = metaSchemaUrl;
    }

    public String getMetaSchemaUrl() {
        return metaSchemaUrl;
    }
}
