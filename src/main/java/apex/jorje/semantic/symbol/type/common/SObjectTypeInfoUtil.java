package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Questions about SObject types: concrete or generic, lists of them, what DML they allow.
 */
public final class SObjectTypeInfoUtil {
    private SObjectTypeInfoUtil() {}

    /**
     * The size check comes before getElementType, so a List without a type argument is never
     * treated as an SObject list.
     */
    public static boolean isSObjectList(TypeInfo type) {
        return CollectionTypeInfoUtil.isList(type) && type.getTypeArguments().size() == 1
                && CollectionTypeInfoUtil.getElementType(type).getBasicType() == BasicType.SOBJECT;
    }

    /**
     * A named SObject type, not the generic SObject.
     */
    public static boolean isConcreteSObject(TypeInfo type) {
        // Equivalence is used here, not identity, so any TypeInfo equivalent to the generic
        // SObject counts as not concrete.
        return type.getBasicType() == BasicType.SOBJECT && !TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT);
    }

    public static boolean isConcreteSObjectList(TypeInfo type) {
        return isSObjectList(type) && isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    public static boolean isGenericSObjectList(TypeInfo type) {
        return isSObjectList(type) && !isConcreteSObject(CollectionTypeInfoUtil.getElementType(type));
    }

    public static SObjectTypeInfo.MethodsForEmit getMethodsForEmit(TypeInfo type) {
        // The assert runs only with assertions enabled. Every SObject type gets DEFAULT.
        assert type.getBasicType() == BasicType.SOBJECT : type + " is not an sobject";
        return SObjectTypeInfo.MethodsForEmit.DEFAULT;
    }

    /**
     * Whether the schema allows the operation on the type (or the element type of a list). The
     * generic SObject allows every operation; the check then happens at run time.
     */
    public static boolean isDmlOperationAllowedStatically(TypeInfo definingType, DmlOperation operation, TypeInfo type) {
        // For a list, the element type is checked, not the list. Any type that is not an
        // SObjectTypeInfo passes.
        TypeInfo recordType = isSObjectList(type) ? CollectionTypeInfoUtil.getElementType(type) : type;
        return !(recordType instanceof SObjectTypeInfo)
                || ((SObjectTypeInfo) recordType).getMetadata().isAllowed(operation);
    }

    /**
     * Whether a field can identify records of the type for an upsert: its id or a column field.
     */
    public static boolean isLookupField(TypeInfo type, String fieldName) {
        // An unknown field, or a field that is not an SObjectFieldInfo, gives false. instanceof is
        // also false on null.
        FieldInfo field = type.fields().get(null, type, fieldName, false);
        return field instanceof SObjectFieldInfo
                && (((SObjectFieldInfo) field).isPrimaryKey() || ((SObjectFieldInfo) field).isColumnInfo());
    }

    /**
     * Whether the field name already carries the namespace prefix, as in ns__Key__c.
     */
    public static boolean isQualifiedField(Namespace namespace, String fieldName) {
        // Case is ignored and the "__" must follow the prefix directly. For namespace ns,
        // "NS__Key__c" is true while "nsx__Key__c" and "ns_Key" are false.
        return fieldName.toLowerCase().startsWith(namespace.getNameLower() + "__");
    }
}
