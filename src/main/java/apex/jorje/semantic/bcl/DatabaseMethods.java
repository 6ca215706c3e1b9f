/*
 * Describes static calls into the runtime's Database owner type, each built through one private
 * helper so all share that owner and a static invoke. Query calls take the query text and a map of
 * bind values. Data operations take one record or a list and have names formed from the operation.
 * Schema calls resolve types and fields by name.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LIST;
import static apex.jorje.semantic.symbol.type.TypeInfos.MAP;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Calls of the runtime's Database helpers, all static: queries (query text and bind map on the
 * stack), data operations and schema tokens.
 */
public final class DatabaseMethods {
    private DatabaseMethods() {}

    /**
     * Every public method here goes through this, so changing the owner type moves all of them at
     * once.
     */
    private static AsmMethod call(String function, TypeInfo returnType, TypeInfo... parameters) {
        return AsmMethod.staticCall(InternalTypeInfos.DATABASE, function, returnType, parameters);
    }

    public static AsmMethod queryMap() {
        // Returns the rows as a LIST; countQueryMap takes the same inputs but returns an INTEGER.
        return call("queryMap", LIST, STRING, MAP);
    }

    public static AsmMethod countQueryMap() {
        return call("countQueryMap", INTEGER, STRING, MAP);
    }

    /** (query, binds, keep cursor alive, chunked) */
    public static AsmMethod getQueryLocator() {
        return call("getQueryLocator", InternalTypeInfos.DATABASE_QUERY_LOCATOR, STRING, MAP, BOOLEAN, BOOLEAN);
    }

    public static AsmMethod getQueryLocatorWithStringMap() {
        // Same runtime name as getQueryLocator but without the two BOOLEAN flags, so the two
        // differ only by signature.
        return call("getQueryLocator", InternalTypeInfos.DATABASE_QUERY_LOCATOR, STRING, MAP);
    }

    public static AsmMethod dml(DmlOperation operation) {
        // The name is built from the operation, e.g. UPDATE gives dmlUpdate taking one SObject.
        return call("dml" + operation.getApexName(), OBJECT, SOBJECT);
    }

    public static AsmMethod dmlList(DmlOperation operation) {
        // Same name as dml for the same operation, told apart only by its LIST parameter.
        return call("dml" + operation.getApexName(), OBJECT, LIST);
    }

    /** Undelete of a list of ids. */
    public static AsmMethod dmlUndeleteId() {
        // dmlList(UNDELETE) would also be dmlUndelete with a LIST parameter, so the id form gets
        // its own name.
        return call("dmlUndeleteIds", OBJECT, LIST);
    }

    /** (master, duplicate) */
    public static AsmMethod dmlMerge() {
        return call("dmlMerge", OBJECT, SOBJECT, SOBJECT);
    }

    public static AsmMethod dmlMergeList() {
        // Same name as dmlMerge; the second argument is a list instead of one record.
        return call("dmlMerge", OBJECT, SOBJECT, LIST);
    }

    /** (record, type name, external id field, namespace) */
    public static AsmMethod dmlUpsert() {
        return call("dmlUpsert", OBJECT, SOBJECT, STRING, STRING, STRING);
    }

    public static AsmMethod dmlUpsertList() {
        // The list form of dmlUpsert, with the same three trailing strings.
        return call("dmlUpsert", OBJECT, LIST, STRING, STRING, STRING);
    }

    /** (entity name) -> its Schema.SObjectType */
    public static AsmMethod getSObjectType() {
        // The return is declared as OBJECT, not as a schema type.
        return call("getSObjectType", OBJECT, STRING);
    }

    /** (entity, field, namespace) */
    public static AsmMethod getApexFieldToken() {
        return call("getApexFieldToken", InternalTypeInfos.SCHEMA_SOBJECT_FIELD, STRING, STRING, STRING);
    }
}
