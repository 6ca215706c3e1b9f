/*
 * Holds the prebuilt System.ListIterator generic type. Its parents are Object and the internal
 * iterator type, it takes one type argument T, and its methods come from ListIteratorMethods. It
 * carries the LIST basic type and global hidden modifiers.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ListIteratorMethods;
import apex.jorje.semantic.compiler.Namespaces;

public final class WrapperTypeInfos {
    public static final GenericTypeInfo SYSTEM_LIST_ITERATOR = GenericTypeInfo.builder()
        .setApexName("System.ListIterator")
        .setBytecodeName("com/salesforce/api/fast/ListIterator")
        .setParents(TypeInfos.OBJECT, InternalTypeInfos.SYSTEM_ITERATOR)
        .setNamespace(Namespaces.SYSTEM)
        .setMethods(ListIteratorMethods.METHODS)
        .setTypeArguments(ArgumentTypeInfos.T)
        .setBasicType(BasicType.LIST)
        .setModifiers(ModifierGroups.GLOBAL_HIDDEN)
        .buildResolved();

    private WrapperTypeInfos() {}
}
