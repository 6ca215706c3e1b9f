package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Loophole for property setter access. Check the implementation for details. */
public interface PropertyWriteLoophole {
    /**
     * Whether referencing type (caller) can touch property by setter through
     * loophole.
     *
     * @param property       What caller is trying to use.
     * @param referencingType Caller's type.
     * @return Whether caller can access property without violating visibility declaration.
     */
    boolean isVisibleThroughLoophole(Variable property, TypeInfo referencingType);
}
