package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * SObject: its built-in methods, which run as static helpers taking the record first.
 */
public final class SObjectMethods {
    private SObjectMethods() {}

    /**
     * Returns a new initializer on each call, unlike the METHODS constants of the other types.
     */
    public static Initializer<MethodTable, TypeInfo> get() {
        return BuiltInTables.table(type -> Arrays.asList(
                BuiltInTables.constructor(type),
                instance(type, "addError", VOID, STRING),
                instance(type, "addError", VOID, STRING, BOOLEAN),
                instance(type, "get", OBJECT, STRING),
                instance(type, "put", OBJECT, STRING, OBJECT),
                instance(type, "getSObjects", GenericTypeInfoFactory.createList(SOBJECT), STRING),
                instance(type, "getSObjectType", InternalTypeInfos.SCHEMA_SOBJECT_TYPE)));
    }

    /**
     * The static helper running an instance method of a record: the record comes first, and every
     * record type travels as SObject.
     */
    public static AsmMethod mapToStatic(MethodInfo method) {
        Signature signature = method.getEmitSignature();
        // One slot more than the emitted parameters, for the record. An emitted (String, Boolean)
        // becomes (SObject, String, Boolean).
        TypeInfo[] parameters = new TypeInfo[signature.getParameterTypes().size() + 1];
        parameters[0] = SOBJECT;
        // Starts at 1 because slot 0 holds the record. Emitted parameter i - 1 fills slot i.
        for (int i = 1; i < parameters.length; i++) {
            parameters[i] = toSObject(signature.getParameterTypes().get(i - 1));
        }
        // Static on SOBJECT under the instance method's name, so every record type calls the same
        // helper.
        return AsmMethod.staticCall(SOBJECT, method.getName(), toSObject(signature.getReturnType()), parameters);
    }

    private static TypeInfo toSObject(TypeInfo type) {
        // Only types whose basic type is SOBJECT are collapsed. Others, such as STRING, pass
        // through unchanged.
        return type.getBasicType() == BasicType.SOBJECT ? SOBJECT : type;
    }

    /** (record, relationship name or field token) -> a query locator over the child rows */
    public static AsmMethod getSObjectsSelectLoop(TypeInfo relationshipType) {
        // relationshipType passes straight into the descriptor, so one helper serves a name and a
        // token.
        return AsmMethod.staticCall(SOBJECT, "getSObjectsSelectLoop", InternalTypeInfos.DATABASE_QUERY_LOCATOR,
                SOBJECT, relationshipType);
    }

    /** Tells a new record of the type that its initial fields are set. */
    public static AsmMethod initializationCompleted(TypeInfo type) {
        return AsmMethod.virtualCall(type, "initializationCompleted", VOID);
    }

    /** (target, the target again or the name of its field, message) */
    public static AsmMethod addErrorOne() {
        // Both targets are typed Object so a record and a field name fit the same slot.
        return AsmMethod.staticCall(SOBJECT, "addError", VOID, OBJECT, OBJECT, STRING);
    }

    /** (target, the target again or the name of its field, message, escape) */
    public static AsmMethod addErrorTwo() {
        return AsmMethod.staticCall(SOBJECT, "addError", VOID, OBJECT, OBJECT, STRING, BOOLEAN);
    }
}
