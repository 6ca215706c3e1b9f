/*
 * Static checks used by PostTypeResolveVisitor, each reporting problems through the scope's errors
 * or an annotation context. One check counts HTTP and invocable annotations per type and finds
 * duplicate remote-action or web-service methods. Another forbids a test-setup method alongside
 * seeAllData set on a method, the class or the enclosing class. Another reports instance methods
 * whose signature matches a visible static method up the supertype chain. The last checks that
 * each visible interface's instance methods are implemented with an assignable return type, and,
 * for non-abstract classes, with global or public visibility and without the deprecated
 * annotation. That check also records, on each implementing method, the set of interface methods
 * it satisfies.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodLookupMode;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PostTypeResolveVisitorUtil {
    /**
     * Ensures that at most one user method per type carries each of these annotations, and that remote action
     * and web service methods are not duplicated.
     */
    static void validateOneAnnotationPerType(Compilation node, SymbolScope scope) {
        // Only these six annotations are counted. Each starts at zero so the loop below can
        // increment it without a null check.
        Map<StandardAnnotationTypeInfo, Integer> types = new HashMap<>();
        types.put(AnnotationTypeInfos.HTTP_DELETE, 0);
        types.put(AnnotationTypeInfos.HTTP_GET, 0);
        types.put(AnnotationTypeInfos.HTTP_PATCH, 0);
        types.put(AnnotationTypeInfos.HTTP_POST, 0);
        types.put(AnnotationTypeInfos.HTTP_PUT, 0);
        types.put(AnnotationTypeInfos.INVOCABLE_METHOD, 0);

        Multimap<String, Integer> remoteActionMethods = HashMultimap.create();
        Set<String> webServiceMethods = new HashSet<>();

        for (MethodInfo methodInfo : node.getDefiningType().methods().all()) {
            // Generated methods are ignored by every check in this loop.
            if (methodInfo.getGenerated() != Generated.USER) {
                continue;
            }

            for (Map.Entry<StandardAnnotationTypeInfo, Integer> typeEntry : types.entrySet()) {
                if (methodInfo.getModifiers().has(typeEntry.getKey())) {
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap, so updating it while iterating its entry set is allowed.
                    types.put(typeEntry.getKey(), typeEntry.getValue() + 1);
                }
            }

            if (methodInfo.getModifiers().has(AnnotationTypeInfos.REMOTE_ACTION)) {
                // Two remote action methods with the same name and arity are an error,
                // so record each method's name together with its arity.
                if (remoteActionMethods.containsEntry(methodInfo.getName(), methodInfo.getParameters().size())) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.remote.action.methods"));
                } else {
                    remoteActionMethods.put(methodInfo.getName(), methodInfo.getParameters().size());
                }
            }

            if (methodInfo.getModifiers().has(ModifierTypeInfos.WEB_SERVICE)) {
                // Names are lower-cased and parameters are ignored, so doWork() and
                // DoWork(Integer) count as duplicates.
                boolean alreadyContained = !webServiceMethods.add(methodInfo.getName().toLowerCase());
                if (alreadyContained) {
                    scope.getErrors().markInvalid(node,
                            I18nSupport.getLabel("duplicate.web.service.methods", methodInfo));
                }
            }
        }

        for (Map.Entry<StandardAnnotationTypeInfo, Integer> typeEntry : types.entrySet()) {
            // This runs after every method has been counted. For example, two @HttpGet methods
            // give a count of 2 and produce one error for that annotation.
            if (typeEntry.getValue() > 1) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.multiple.methods.with.modifier", typeEntry.getKey()));
            }
        }
    }

    static void validateTestSetupClass(AnnotationContext context, UserClass node) {
        boolean methodHasTestSetup = false;
        boolean methodHasSeeAllData = false;
        // Constructors are excluded, so annotations on a constructor never trigger these errors.
        final Collection<MethodInfo> nonConstructorMethods = Collections2.filter(node.getDefiningType().methods().all(),
                Predicates.not(MethodTable.CONSTRUCTORS_ONLY));

        for (MethodInfo method : nonConstructorMethods) {
            // The flags accumulate across methods, so the error fires even when seeAllData and
            // test setup are on different methods. The early return limits this to one error per
            // class.
            methodHasSeeAllData |= hasSeeAllData(method.getModifiers());
            if (method.getModifiers().has(AnnotationTypeInfos.TEST_SETUP)) {
                methodHasTestSetup = true;
            }
            if (methodHasSeeAllData && methodHasTestSetup) {
                context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.see.all.data"));
                return;
            }
        }

        // && binds tighter than ||, so the enclosing type's IsTest is consulted only when this
        // class is an inner type.
        boolean classHasSeeAllData = hasSeeAllData(node.getDefiningType().getModifiers()) || TypeInfoUtil.isInnerType(node.getDefiningType()) && hasSeeAllData(node.getDefiningType().getEnclosingType().getModifiers());

        // This is reached only if the method-level error above was not raised.
        if (classHasSeeAllData && methodHasTestSetup) {
            context.addNodeError(I18nSupport.getLabel("test.setup.cannot.have.defining.type.see.all.data"));
        }
    }

    private static boolean hasSeeAllData(ModifierGroup modifiers) {
        // Returns the seeAllData parameter's boolean value only when IsTest is present and that
        // parameter has a value; otherwise the result is false.
        if (modifiers.has(AnnotationTypeInfos.IS_TEST)) {
            AnnotationParameter isTestParam = modifiers.get(AnnotationTypeInfos.IS_TEST).getParameter("seeAllData");
            if (isTestParam.getValue() != null) {
                return isTestParam.getBooleanValue();
            }
        }
        return false;
    }

    static void validateNoStaticMethodClashes(UserClass node, SymbolScope scope) {
        // Loop through all instance methods in this class, and then if any method by the same signature can
        // be found in any class going up the hierarchy, then check for a collision with a static.
        for (MethodInfo methodInfo : node.getDefiningType().methods().instance()) {
            for (TypeInfo current : new SuperTypeIterable(node.getDefiningType())) {
                // The instance method's signature is looked up among the statics of each supertype
                // in turn, from this type's point of view.
                Result<MethodInfo> result = current.methods().getApproximate(node.getDefiningType(),
                        methodInfo.getSignature(), MethodLookupMode.STATICS);
                // A lookup error is recorded and stops the search for this method.
                if (scope.getErrors().addIfError(node, result)) {
                    break;
                }
                // Only a static visible to this class counts. The first one found is reported and
                // ends the search, so each instance method gives at most one error.
                if (result.isPresent() && Visibility
                        .isMemberVisible(scope.getSymbols().getAccessEvaluator(), node.getDefiningType(), result.get(), false)) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("cannot.override.static.method",
                            result.get().getSignature(), methodInfo.getSignature()));
                    break;
                }
            }
        }
    }

    static void validateInterfaceImplementations(UserClass node, SymbolScope scope) {
        // It's possible for more than one interface method to map to the same
        // concrete method.
        HashMultimap<MethodInfo, MethodInfo> implementations = HashMultimap.create();
        TypeInfo definingType = node.getDefiningType();

        // Abstract classes may leave interface methods unimplemented or mismatched without error.
        boolean isAbstract = definingType.getModifiers().has(ModifierTypeInfos.ABSTRACT);

        for (TypeInfo interfaceType : ParentTableFactory.getVersionedInterfaces(definingType, definingType)) {

            boolean isVisible = Visibility
                    .isTypeVisible(scope.getSymbols().getAccessEvaluator(), definingType, interfaceType, false,
                            Visibility.CheckGenericTypeArguments.YES);

            // Interfaces that are not visible to this class are not checked at all.
            if (!isVisible) {
                continue;
            }

            for (MethodInfo methodInterface : interfaceType.methods().instance()) {
                Result<MethodInfo> result = getApproximate(definingType, methodInterface.getSignature());

                // An abstract class skips this silently. Otherwise the failed result is passed to
                // addIfError with the missing-method message.
                if (result.hasError() || result.absent()) {
                    if (isAbstract) {
                        continue;
                    }

                    scope.getErrors()
                            .addIfError(node, result, I18nSupplier
                                    .create("interface.implementation.missing.method", definingType,
                                            methodInterface));
                    continue;
                }

                MethodInfo methodImpl = result.get();

                // The implementation's return type must be assignable to the interface's. A
                // mismatch uses the same missing-method label, and the method is not recorded as
                // an implementation.
                if (!Distance.get()
                        .canAssign(definingType, methodImpl.getReturnType(), methodInterface.getReturnType())) {
                    if (!isAbstract) {
                        scope.getErrors().markInvalid(node,
                                I18nSupport.getLabel("interface.implementation.missing.method", definingType,
                                        methodInterface));
                    }
                    continue;
                }

                if (!isAbstract) {
                    if (methodImpl.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                        scope.getErrors().markInvalid(node,
                                I18nSupport.getLabel("interface.implementation.method.not.visible", definingType,
                                        methodInterface, interfaceType));
                    }
                    if (methodImpl.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                        scope.getErrors().markInvalid(node,
                                I18nSupport.getLabel("interface.implementation.method.deprecated", methodInterface));
                    }
                }

                // Implementations are recorded for abstract classes too, provided the return types
                // fit.
                implementations.put(methodImpl, methodInterface);
            }
        }

        // keys() repeats a key once for each interface method it maps to, so the same set may be
        // assigned more than once; each assignment is the same set.
        for (MethodInfo methodImpl : implementations.keys()) {
            methodImpl.setMethodInterfaces(Collections.unmodifiableSet(implementations.get(methodImpl)));
        }
    }

    private static Result<MethodInfo> getApproximate(TypeInfo type, Signature signature) {

        // Virtual instance methods are searched first. The statics lookup runs only when that
        // search yields no result.
        Result<MethodInfo> result = type.virtualMethods()
                .getApproximate(type, signature, MethodLookupMode.INSTANCE);
        return result.hasResult() ? result
                : type.methods().getApproximate(type, signature, MethodLookupMode.STATICS);
    }
}
