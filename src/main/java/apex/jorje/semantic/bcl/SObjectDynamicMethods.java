/*
 * Describes virtual calls that walk the schema. An SObjectType yields its describe result, which
 * yields the fields and field sets holders, and each of these looks up one entry by a name string.
 * A field token yields its own describe result. Each receiver is the previous call's return type,
 * so the calls must be chained in that order.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.*;

import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The schema describe chain: SObjectType, its describe result, its fields and field sets.
 */
public final class SObjectDynamicMethods {
    private SObjectDynamicMethods() {}

    public static AsmMethod getTypeDescribe() {
        return AsmMethod.virtualCall(SCHEMA_SOBJECT_TYPE, "getDescribe", BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT);
    }

    public static AsmMethod getFields() {
        return AsmMethod.virtualCall(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT, "fields", SCHEMA_SOBJECT_TYPE_FIELDS);
    }

    public static AsmMethod getFieldSets() {
        return AsmMethod.virtualCall(BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT, "fieldSets", SCHEMA_SOBJECT_TYPE_FIELD_SETS);
    }

    /** (fields, field name) -> the field token */
    public static AsmMethod getFieldType() {
        // The receiver must be the value getFields returned, with the name string above it on the
        // stack.
        return AsmMethod.virtualCall(SCHEMA_SOBJECT_TYPE_FIELDS, "getField", SCHEMA_SOBJECT_FIELD, TypeInfos.STRING);
    }

    public static AsmMethod getFieldDescribe() {
        // The receiver is the field token from getFieldType.
        return AsmMethod.virtualCall(SCHEMA_SOBJECT_FIELD, "getDescribe", BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT);
    }

    /** (field sets, name) -> the field set */
    public static AsmMethod getFieldSetType() {
        // The receiver must be the value getFieldSets returned.
        return AsmMethod.virtualCall(SCHEMA_SOBJECT_TYPE_FIELD_SETS, "getFieldSet", SCHEMA_FIELD_SET, TypeInfos.STRING);
    }
}
