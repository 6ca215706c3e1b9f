package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;

/**
 * The accessor methods of a property, which loads and stores of it call.
 */
public interface PropertyDescriptor {
    /**
     * Called for a load of the property.
     */
    MethodInfo getGetter();

    /**
     * Called for a store to the property.
     */
    MethodInfo getSetter();
}
