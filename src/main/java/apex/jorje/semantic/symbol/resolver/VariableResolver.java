/*
 * Resolves a dotted chain of names to variables, starting from a given type, as seen from code in
 * referencingType. The list form of lookup picks a lookup mode from the identifier context and
 * resolves the first name against locals, static fields of enclosing types and fields along the
 * extended types. Each later name is then looked up as an instance-first member of the previous
 * variable's type. When a name is not found there, it is tried as an SObject field reached through
 * an SObject list. lookupStatic tries leading names as a type prefix, and can also record a legacy
 * early bind through the SObject interceptor.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.interceptors.LegacyEarlyBindInterceptor;
import apex.jorje.semantic.symbol.resolver.interceptors.LegacyEarlyBindInterceptors;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Resolver for scoped variables. {@code VariableResolver} looks names up among the local variables
 * of the current symbol resolver context, static fields of enclosing types, and the fields of the
 * type and the types it extends.
 */
public class VariableResolver {
    /**
     * Supplies the local variable scopes, the static-context flag and type lookups, and is passed
     * to every field lookup.
     */
    private final SymbolResolver symbols;
    /**
     * The type whose code is being resolved; locals are consulted only when the type being
     * searched is this exact instance.
     */
    private final TypeInfo referencingType;
    /**
     * Consulted only by lookupStatic, through applyEarlyBindInterceptors; the package-private
     * constructor lets tests substitute it.
     */
    private final LegacyEarlyBindInterceptor sobjectInterceptor;

    public VariableResolver(SymbolResolver symbols, TypeInfo referencingType) {
        this(symbols, referencingType, LegacyEarlyBindInterceptors.SObjectEarlyBindInterceptor.get());
    }

    @VisibleForTesting
    VariableResolver(
            SymbolResolver symbols,
            TypeInfo referencingType,
            LegacyEarlyBindInterceptor sobjectInterceptor) {
        this.symbols = symbols;
        this.referencingType = referencingType;
        this.sobjectInterceptor = sobjectInterceptor;
    }

    /**
     * An explicit STATIC or OBJECT context excludes locals. For example, an unqualified name
     * inside a static method of referencingType gets STATICS_FIRST_LOCALS, while the same name
     * searched against any other type gets INSTANCE_FIRST_LOCALS; the comparison is by identity,
     * not equality.
     */
    private VariableLookupMode getMode(IdentifierContext context, TypeInfo type) {
        VariableLookupMode mode;
        switch (context) {
            case STATIC:
                mode = VariableLookupMode.STATICS_FIRST;
                break;
            case OBJECT:
                mode = VariableLookupMode.INSTANCE_FIRST;
                break;
            default:
                // no explicit context: locals are allowed, statics come first only in a static context
                // of the referencing type itself
                if (symbols.staticContext().get() && type == referencingType) {
                    mode = VariableLookupMode.STATICS_FIRST_LOCALS;
                } else {
                    mode = VariableLookupMode.INSTANCE_FIRST_LOCALS;
                }
                break;
        }
        return mode;
    }

    /**
     * Returns null when the single name cannot be resolved.
     */
    public Variable lookup(IdentifierContext context, TypeInfo type, Identifier name) {
        List<Variable> variables = lookup(context, type, Collections.singletonList(name));
        return variables.isEmpty() ? null : variables.get(0);
    }

    /**
     * The result is a prefix of the resolved chain, because resolution stops at the first name
     * that fails. For example, with a.b.c, where a is a local of type T and b is a field of T but
     * c is not found in b's type, the result is [a, b]. Callers detect a partial resolution by
     * comparing sizes.
     */
    public List<Variable> lookup(
            IdentifierContext context, TypeInfo type, List<Identifier> names) {
        TypeInfo currentType = type;
        List<Variable> variables = new ArrayList<>();
        VariableLookupMode currentMode = getMode(context, type);

        for (Identifier name : names) {
            Variable variable = lookup(currentMode, currentType, name);

            // The SObject list fallback runs only when the normal lookup found nothing.
            variable = variable != null ? variable : attemptSpecialCaseVariableBinds(currentType, variables, name);

            // The mode is reset before the null check; after a break it is simply unused.
            currentMode = VariableLookupMode.INSTANCE_FIRST; // later terms are members of the previous term's type
            if (variable == null) {
                break;
            }
            // The next name is searched in this variable's type, which is the precondition
            // asserted in attemptSpecialCaseVariableBinds.
            currentType = variable.getType();
            variables.add(variable);
        }
        return Collections.unmodifiableList(variables);
    }

    /**
     * Handles a field name applied to a list whose elements are SObjects, wrapping the list type
     * and the element's field in an SObjectListPeelInfo. Returns null for any other type or when
     * the element type lacks the field.
     */
    private Variable attemptSpecialCaseVariableBinds(
            TypeInfo currentType, List<Variable> variables, Identifier name) {
        assert variables.isEmpty() || Iterables.getLast(variables).getType().equals(currentType);
        // X[].FIELD, where FIELD belongs to the SObject element type
        if (SObjectTypeInfoUtil.isSObjectList(currentType)) {
            // Passing false matches the flag that an instance-first mode passes in the general
            // lookup.
            FieldInfo fieldInfo = CollectionTypeInfoUtil.getElementType(currentType).fields().get(symbols, referencingType, name.value, false);
            if (fieldInfo != null) {
                return new SObjectListPeelInfo(currentType, fieldInfo);
            }
        }
        return null;
    }

    /**
     * Searches in a fixed order and returns the first hit. Locals come first, then enclosing-type
     * fields, both only when locals are allowed and type is referencingType. Fields along the
     * extended types come last, with mode deciding whether statics are preferred.
     */
    private Variable lookup(VariableLookupMode mode, TypeInfo type, Identifier name) {
        if (mode.areLocalsAllowed() && type == referencingType) {
            LocalInfo localInfo = symbols.variables().lookup(name.value, name.loc);
            if (localInfo != null) {
                return localInfo;
            }
            // For each supertype that is an inner type, a field of its enclosing type counts only
            // if it is static or the enclosing type is a trigger unit.
            for (TypeInfo superType : new SuperTypeIterable(type)) {
                if (TypeInfoUtil.isInnerType(superType)) {
                    FieldInfo enclosingField = superType.getEnclosingType().fields().get(symbols, referencingType, name.value, true);
                    if (enclosingField != null && (enclosingField.getModifiers().has(ModifierTypeInfos.STATIC) || superType.getEnclosingType().getUnitType() == UnitType.TRIGGER)) {
                        return enclosingField;
                    }
                }
            }
        }

        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            FieldInfo fieldInfo = current.fields().get(symbols, referencingType, name.value, mode.areStaticsFirst());
            if (fieldInfo != null) {
                return fieldInfo;
            }
        }

        return null;
    }


    /**
     * Outcome of lookupStatic. position is how many leading names were taken as the type, or -1 in
     * EMPTY. variables holds the names resolved after that prefix, and legacyEarlyBoundType is
     * present only for an early bind.
     */
    public static class StaticResult {
        private static final StaticResult EMPTY =
                new StaticResult(-1, Collections.<Variable>emptyList(), Optional.<TypeInfo>empty());

        public final int position;
        public final List<Variable> variables;
        public final Optional<TypeInfo> legacyEarlyBoundType;

        public StaticResult(
                int position,
                List<Variable> variables,
                Optional<TypeInfo> legacyEarlyBoundType) {

            this.position = position;
            this.variables = variables;
            this.legacyEarlyBoundType = legacyEarlyBoundType;
        }
    }


    /**
     * Attempts a static resolution for each leading type prefix of the names, looking up the
     * remaining names as static variables of that type. The first legacy early bind found is
     * returned only if no prefix resolves to variables.
     */
    public StaticResult lookupStatic(List<Identifier> names, ReferenceType callerReferenceType) {
        // Only the first early bind is kept, and later prefixes are still tried, because a prefix
        // that resolves to variables takes precedence.
        StaticResult earlyBind = null;

        // The prefix length is capped by the number of groups in the default resolution order and
        // must leave at least one name. For example, A.B.c with three names tries type [A] with
        // [B, c], then type [A, B] with [c], provided the order has at least two groups.
        for (int i = 1; i <= TypeNameResolutionOrders.DEFAULT.size() && i < names.size(); i++) {
            TypeInfo type = symbols.lookupTypeInfoIdentifiers(referencingType, names.subList(0, i));
            List<Identifier> remainingTerms = names.subList(i, names.size());

            if (earlyBind == null && applyEarlyBindInterceptors(callerReferenceType, remainingTerms, type)) {
                // An early bind records the prefix length but resolves none of the remaining
                // names.
                earlyBind = new StaticResult(i, Collections.<Variable>emptyList(), Optional.of(type));
            } else {
                List<Variable> variables = lookup(
                        IdentifierContext.STATIC,
                        type,
                        names.subList(i, names.size()));
                // The check i + 1 == names.size() means exactly one name remains after the type
                // prefix.
                if (!variables.isEmpty()) {
                    // Label and QuickAction types only bind here when a single remaining term is used for a method call
                    if (!TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_LABEL) &&
                            !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_QUICK_ACTION) ||
                            (i + 1 == names.size() && callerReferenceType == ReferenceType.METHOD)) {
                        return new StaticResult(i, variables, Optional.<TypeInfo>empty());
                    }
                }
            }
        }
        // Falls back to the early bind, or to EMPTY when there is neither a variable resolution
        // nor an early bind.
        return MoreObjects.firstNonNull(earlyBind, StaticResult.EMPTY);
    }


    /**
     * Short-circuit order means the interceptor is asked only for resolved types.
     */
    private boolean applyEarlyBindInterceptors(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type) {
        // Early binding only applies to code at or below the compiler release version.
        return referencingType.getCodeUnitDetails()
                        .getVersion()
                        .isLessThanOrEqual(Version.COMPILER_RELEASE)
                && type.isResolved() && sobjectInterceptor.applies(callerReferenceType, remainingTerms, type);
    }
}
