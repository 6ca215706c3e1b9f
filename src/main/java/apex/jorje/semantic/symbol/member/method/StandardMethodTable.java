/*
 * Holds the methods of one type, keyed by Signature but compared with equalsSignature and
 * hashCodeSignature instead of equals. Use falls into two phases. Adds and removes are allowed
 * only before resolve, and approximate lookup only after it, as checked by assertions. Exact get
 * works in either phase. Approximate lookup returns the overload whose parameter distance is
 * strictly the smallest among methods of the requested kind, or an error when the best distance is
 * tied.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.base.Equivalence;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class StandardMethodTable implements MethodTable {
    /**
     * Wrapping keys in this Equivalence makes map lookups use the signature-specific equality and
     * hash.
     */
    private static final Equivalence<Signature> SIGNATURE_WRAPPER = new Equivalence<Signature>() {
        @Override
        protected boolean doEquivalent(Signature signature, Signature other) {
            return signature.equalsSignature(other);
        }

        @Override
        protected int doHash(Signature signature) {
            return signature.hashCodeSignature();
        }
    };

    private final Map<Equivalence.Wrapper<Signature>, MethodInfo> methods;
    private boolean resolved;

    public StandardMethodTable() {
        // The linked map keeps insertion order, so all() and the filtered views iterate in the
        // order methods were first added. Replacing a key keeps its original position.
        methods = Maps.newLinkedHashMap();
        resolved = false;
    }

    @Override
    public Result<MethodInfo> getApproximate(TypeInfo referencingType, Signature signature, MethodLookupMode mode) {
        assert resolved : "can't get methods until method table is resolved";

        switch (mode) {
            case CONSTRUCTORS:
                // Constructor mode expects a constructor signature.
                assert signature.isConstructor();
                return getApproximate(referencingType, constructors(), signature);
            case STATICS:
                return getApproximate(referencingType, statics(), signature);
            case INSTANCE:
                return getApproximate(referencingType, instance(), signature);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    @Override
    public MethodInfo get(Signature signature) {
        return methods.get(SIGNATURE_WRAPPER.wrap(signature));
    }

    @Override
    public MethodInfo remove(Signature signature) {
        assert !resolved : "can't remove methods after method table is resolved";

        return methods.remove(SIGNATURE_WRAPPER.wrap(signature));
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";

        // A method with an equal signature already present yields an error result and leaves the
        // table unchanged.
        if (methods.containsKey(SIGNATURE_WRAPPER.wrap(method.getSignature()))) {
            return VoidResult.error(
                    I18nSupport.getLabel("method.already.exists", method.getSignature().getName(), method.getSignature(), method.getDefiningType()));
        }

        // The entry is stored under the signature of MethodUtil.getUnreifiedMethod(method), while
        // the check above used the method's own signature.
        methods.put(SIGNATURE_WRAPPER.wrap(MethodUtil.getUnreifiedMethod(method).getSignature()), method);

        return VoidResult.of();
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";

        final MethodInfo parent = methods.get(SIGNATURE_WRAPPER.wrap(method.getSignature()));
        Result<Void> result = VoidResult.of();

        // Only a differing return type counts as a clash. An identical signature with an
        // equivalent return type silently replaces the earlier method.
        if (parent != null && !TypeInfoEquivalence.isEquivalent(parent.getReturnType(), method.getReturnType())) {
            result = VoidResult.error(I18nSupport.getLabel("method.types.clash", method.getReturnType(), parent.getReturnType(), method.getDefiningType()));
        }

        // The put happens even after a clash. If the earlier method returned Integer and this one
        // String, the error is returned but this method now occupies the entry.
        methods.put(SIGNATURE_WRAPPER.wrap(method.getSignature()), method);

        return result;
    }

    @Override
    public MethodTable resolve() {
        this.resolved = true;

        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.values();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        // Collections2.filter returns live views over the map's values, so these collections
        // reflect later changes to the table.
        return Collections2.filter(methods.values(), CONSTRUCTORS_ONLY);
    }

    @Override
    public Collection<MethodInfo> statics() {
        return Collections2.filter(methods.values(), STATICS_ONLY);
    }

    @Override
    public Collection<MethodInfo> instance() {
        // Instance methods are whatever is neither a constructor nor a static.
        return Collections2.filter(methods.values(), Predicates.not(Predicates.or(CONSTRUCTORS_ONLY, STATICS_ONLY)));
    }

    /**
     * Picks the single closest method by distance; a tie for the closest distance yields an
     * ambiguity error.
     */
    private Result<MethodInfo> getApproximate(TypeInfo referencingType, Collection<MethodInfo> methods, Signature signature) {
        // Stays none when no method passes the name, arity and distance checks.
        Result<MethodInfo> currentBest = Result.none();
        int[] currentBestDistance = null;

        for (MethodInfo method : methods) {
            // Cheap pre-filter: the parameter count must match and the name is compared
            // case-insensitively.
            if (signature.getParameterTypes().size() != method.getParameterTypes().size() || !signature.getName().equalsIgnoreCase(method.getName())) {
                continue;
            }
            final int[] candidateDistance = Distance.get().getDistance(referencingType, signature.getParameterTypes(), method.getParameterTypes());

            // Do nothing when no candidate can be found
            if (candidateDistance == null) {
                continue;
            }

            // The first candidate is compared against null. A negative result is taken as strictly
            // closer and becomes the new best.
            final int distanceDiff = Distance.get().isCloser(candidateDistance, currentBestDistance);
            if (distanceDiff < 0) {
                currentBest = Result.of(method);
                currentBestDistance = candidateDistance;
            } else if (distanceDiff == 0) {
                // A tie turns the result into an ambiguity error but keeps the best distance. With
                // A at [1], then B at [1], the result is an error. A later C at [0] is strictly
                // closer and replaces it, while another [1] keeps the error.
                currentBest = Result.error(I18nSupport.getLabel("ambiguous.method.signature", signature));
            }
        }

        return currentBest;
    }
}
