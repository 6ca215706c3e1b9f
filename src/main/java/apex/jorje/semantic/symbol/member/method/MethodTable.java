/*
 * Defines the contract for a per-type store of MethodInfo entries. Entries can be added with or
 * without duplicate checks. They can be fetched by exact Signature or by approximate lookup in a
 * given mode. The stored methods can be listed whole or split into constructors, statics and
 * instance methods. A shared empty table and two filter predicates are provided for
 * implementations and callers.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Predicate;

import java.util.Collection;

public interface MethodTable {
    /**
     * Built and resolved once, when this interface is initialized, from a fresh
     * StandardMethodTable.
     */
    Initializer<MethodTable, TypeInfo> EMPTY =
            Initializers.ofInstance(new StandardMethodTable().resolve());

    Predicate<MethodInfo> CONSTRUCTORS_ONLY = MethodInfo::isConstructor;
    /**
     * Selects methods whose modifier group carries STATIC; MultipleMethodTable uses the same test
     * to route methods into its static table.
     */
    Predicate<MethodInfo> STATICS_ONLY =
            method -> method.getModifiers().has(ModifierTypeInfos.STATIC);

    /**
     * The mode decides which kind of method is searched; the returned Result reports through
     * hasResult whether a match was found.
     */
    Result<MethodInfo> getApproximate(TypeInfo targetType, Signature soughtSig, MethodLookupMode mode);

    MethodInfo get(Signature soughtSig);

    MethodInfo remove(Signature sig);

    Result<Void> addNoDuplicatesAllowed(MethodInfo methodInfo);

    Result<Void> addDuplicatesAllowed(MethodInfo methodInfo);

    MethodTable resolve();

    boolean isResolved();

    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();

    Collection<MethodInfo> statics();

    Collection<MethodInfo> instance();
}
