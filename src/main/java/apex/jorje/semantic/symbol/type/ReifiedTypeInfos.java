/*
 * Shared type constants built once, at class load, through the generic type factory: lists of
 * Object and String, a list of SObject lists, and a String-to-Object map.
 */
package apex.jorje.semantic.symbol.type;

/**
 * Built-in collections with fixed type arguments that generated code uses.
 */
public final class ReifiedTypeInfos {
    public static final TypeInfo OBJECT_LIST = GenericTypeInfoFactory.createList(TypeInfos.OBJECT);
    public static final TypeInfo STRING_LIST = GenericTypeInfoFactory.createList(TypeInfos.STRING);
    /**
     * Each element of this list is itself a list of SObject.
     */
    public static final TypeInfo SOBJECT_LIST_LIST =
            GenericTypeInfoFactory.createList(GenericTypeInfoFactory.createList(TypeInfos.SOBJECT));
    public static final TypeInfo STRING_TO_OBJECT_MAP =
            GenericTypeInfoFactory.create(TypeInfos.MAP, TypeInfos.STRING, TypeInfos.OBJECT);

    private ReifiedTypeInfos() {}
}
