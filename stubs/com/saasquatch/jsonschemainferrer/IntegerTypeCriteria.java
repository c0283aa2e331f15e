// Stand-in for json-schema-inferrer (com.saasquatch.jsonschemainferrer), which is not served here
// and has no served equivalent that infers a schema from a sample: a small replacement, on Jackson,
// with the members the app calls. See JsonSchemaInferrer.java.
package com.saasquatch.jsonschemainferrer;

public final class IntegerTypeCriteria {
    private IntegerTypeCriteria() {
    }

    /** A number is an integer when its value is whole, as 2 and 2.0 are. */
    public static JsonSchemaInferrer.IntegerTypeCriterion mathematicalInteger() {
        return number -> number.isIntegralNumber()
                || number.decimalValue().stripTrailingZeros().scale() <= 0;
    }
}
