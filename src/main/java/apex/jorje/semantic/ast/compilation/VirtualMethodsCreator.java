/*
 * Fills and resolves a type's virtual method table. It first recurses into the supertype, using
 * Object when there is none, and for interfaces it also recurses into parent interfaces. Inherited
 * instance methods are copied, the parent's clone is dropped, and each declared instance method is
 * checked against the inherited entry with the same signature. Override problems are recorded in a
 * shared multimap keyed by the type being built. Non-abstract classes are also checked for
 * unimplemented abstract methods, and resolving the table at the end makes any later call for the
 * same type return at once.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.VirtualMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Multimap;

public class VirtualMethodsCreator {
    private VirtualMethodsCreator() {
    }

    public static void create(
            Multimap<TypeInfo, CompilationException> errorsMap,
            SymbolResolver symbols,
            TypeInfo type) {

        MethodTable virtualMethods = type.virtualMethods();

        // An already built table is left alone, so a parent shared by many types is processed only
        // once.
        if (virtualMethods.isResolved()) {
            return;
        }

        TypeInfo superType;
        // When the parents are unresolved or there is no supertype, Object is used, so every type
        // still inherits Object's methods.
        if (type.parents().isResolved() && type.parents().superType() != null) {
            superType = type.parents().superType();
            if (!superType.virtualMethods().isResolved()) {
                create(errorsMap, symbols, superType);
            }
        } else {
            superType = TypeInfos.OBJECT;
        }

        // Start with the parent class's virtual methods
        for (MethodInfo method : superType.virtualMethods().instance()) {
            // Inherited methods are wrapped and may not collide. A collision is recorded against
            // this type but located at the parent method.
            Result<Void> result = virtualMethods.addNoDuplicatesAllowed(VirtualMethodInfo.create(method));
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // Exclude the parent's clone()
        if (type.parents().isResolved() && type.parents().superType() != null) {
            // Runs only when a real supertype exists; with the Object fallback nothing is removed
            // here.
            virtualMethods.remove(SignatureFactory.create("clone", type.parents().superType()));
        }

        for (MethodInfo method : type.methods().instance()) {
            // The parent is looked up before the equals and hashCode removals. For a one-argument
            // equals, parent can therefore still be Object's equals even after that entry leaves
            // the table.
            final MethodInfo parent = virtualMethods.get(method.getSignature());

            removeObjectEqualsIfNecessary(virtualMethods, method);
            removeObjectHashCodeIfNecessary(virtualMethods, method);

            // An inherited method this type cannot see is treated as if there were no parent.
            boolean isVisible = parent != null &&
                    Visibility.isMemberVisible(symbols.getAccessEvaluator(), method.getDefiningType(), parent, false);

            // Short-circuiting means isSpecial only runs when parent is non-null.
            if (!isVisible || isSpecial(parent)) {
                // Nothing to override here, so an OVERRIDE modifier is an error.
                if (method.getModifiers().has(ModifierTypeInfos.OVERRIDE)) {
                    errorsMap.put(type,
                            new SemanticException(
                                    method.getLoc(),
                                    I18nSupport.getLabel("method.does.not.override",
                                            new Object[]{method.getSignature()})));
                    continue;
                }
            } else {
                boolean hasErrors = false;
                // The parent must be virtual or abstract to be overridden; this error is recorded,
                // but the remaining checks still run.
                if (parent.getModifiers().none(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.ABSTRACT)) {
                    errorsMap.put(type,
                            new SemanticException(method.getLoc(),
                                    I18nSupport.getLabel("non.virtual.methods.cannot.override",
                                            new Object[]{method.getSignature()})));
                    hasErrors = true;
                }

                // For example, when the parent is Object's equals or hashCode this is false, so a
                // missing override modifier and reduced visibility are not reported.
                final boolean overrideIsRequired = overrideIsRequired(parent);
                if (method.getModifiers().not(ModifierTypeInfos.OVERRIDE) && overrideIsRequired) {
                    errorsMap.put(type,
                            new SemanticException(
                                    method.getLoc(),
                                    I18nSupport.getLabel("methods.must.override",
                                            new Object[]{method.getSignature()})));
                    hasErrors = true;
                }

                if (Visibility.isLowerForOverride(parent.getModifiers(), method.getModifiers())
                        && overrideIsRequired) {
                    errorsMap.put(type,
                            new SemanticException(
                                    method.getLoc(),
                                    I18nSupport.getLabel("cannot.reduce.method.visibility.override",
                                            new Object[]{method.getSignature()})));
                    // Reduced visibility skips the method at once, whatever hasErrors holds, so it
                    // is reported a single time.
                    continue;
                }

                if (hasErrors) {
                    continue;
                }

                // Set the canonical name as the parent class's method
                method.setCanonicalName(parent.getCanonicalName());
            }

            // Unlike the inherited copies above, declared methods are added with duplicates
            // allowed; any error the table still returns is recorded against this type.
            Result<Void> result = virtualMethods.addDuplicatesAllowed(method);
            if (result.hasError()) {
                errorsMap.put(type, new SemanticException(method.getLoc(), result.getError()));
            }
        }

        // Only non-abstract classes are checked. Each abstract entry not defined by this exact
        // type, compared by reference, yields one error naming the type and the method.
        if (type.getModifiers().not(ModifierTypeInfos.ABSTRACT) && type.getUnitType() == UnitType.CLASS) {
            virtualMethods.instance()
                    .stream()
                    .filter(method -> method.getModifiers().has(ModifierTypeInfos.ABSTRACT)
                            && method.getDefiningType() != type)
                    .forEach(method -> errorsMap.put(type,
                            new SemanticException(
                                    method.getLoc(),
                                    I18nSupport.getLabel("class.must.implement.abstract.method",
                                            new Object[]{type, method}))));
        }


        // Interfaces also take methods from their parent interfaces before the table is marked
        // resolved.
        if (type.getUnitType() == UnitType.INTERFACE) {
            addMethodsToInterface(errorsMap, symbols, type, virtualMethods);
        }

        virtualMethods.resolve();
    }

    /**
     * Each immediate parent interface is built first if needed, then all of its virtual methods,
     * not only instance ones, are merged with duplicates allowed. Errors are recorded against the
     * child interface at the parent method's location.
     */
    private static void addMethodsToInterface(
            Multimap<TypeInfo, CompilationException> errorsMap,
            SymbolResolver symbols,
            TypeInfo interfaceType,
            MethodTable virtualMethods) {

        interfaceType.parents().immediateInterfaces().stream()
                .forEach(parentInterface -> {
                    if (!parentInterface.virtualMethods().isResolved()) {
                        create(errorsMap, symbols, parentInterface);
                    }

                    parentInterface.virtualMethods().all().stream()
                            .forEach(parentInterfaceMethod -> {
                                Result<Void> result = virtualMethods.addDuplicatesAllowed(parentInterfaceMethod);
                                if (result.hasError()) {
                                    errorsMap.put(interfaceType, new SemanticException(parentInterfaceMethod.getLoc(), result.getError()));
                                }
                            });
                });
    }

    /**
     * Only a non-null, visible parent reaches this; a special-invocation parent cannot be
     * overridden.
     */
    private static boolean isSpecial(MethodInfo parent) {
        return parent.getInvocationType() == InvocationType.SPECIAL;
    }

    // Removes Object's equals when the type declares its own one-argument equals.
    private static void removeObjectEqualsIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method != null &&
                method.getName().equalsIgnoreCase("equals") &&
                method.getParameterTypes().size() == 1) {

            // The name match ignores case, but only an entry defined by Object or ApexObject is
            // removed, so an equals inherited from a user class stays.
            MethodInfo equalsMethod = methodTable.get(ObjectMethods.EQUALS_METHOD.get().getSignature());
            if (equalsMethod != null && isObjectOrApexObject(equalsMethod.getDefiningType())) {
                methodTable.remove(equalsMethod.getSignature());
            }
        }
    }

    // Removes Object's hashCode when the type declares a no-argument hashCode that does not return Integer.
    private static void removeObjectHashCodeIfNecessary(MethodTable methodTable, MethodInfo method) {
        if (method != null &&
                method.getName().equalsIgnoreCase("hashCode") &&
                !method.getReturnType().equals(TypeInfos.INTEGER) &&
                method.getParameterTypes().isEmpty()) {
            // For example, "String hashCode()" removes Object's entry, while "Integer hashCode()"
            // keeps it and is checked as a normal override.
            MethodInfo hashCodeMethod = methodTable.get(ObjectMethods.HASH_CODE_METHOD.get().getSignature());
            if (hashCodeMethod != null && isObjectOrApexObject(hashCodeMethod.getDefiningType())) {
                methodTable.remove(hashCodeMethod.getSignature());
            }
        }
    }

    /**
     * Checks equivalence rather than reference identity against both the internal ApexObject type
     * and Object.
     */
    private static boolean isObjectOrApexObject(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT)
                || TypeInfoEquivalence.isEquivalent(type, TypeInfos.OBJECT);
    }

    /**
     * For example, equals defined by a user class gives true, while equals or hashCode defined by
     * Object gives false; any other Object method gives true.
     */
    private static boolean overrideIsRequired(MethodInfo original) {
        // Overriding equals or hashCode of Object does not require the override modifier.
        return !isObjectOrApexObject(original.getDefiningType()) ||
                !("equals".equalsIgnoreCase(original.getName()) || "hashCode".equalsIgnoreCase(original.getName()));
    }
}
