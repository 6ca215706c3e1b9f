/*
 * Decides whether two TypeInfo values denote the same type, and supplies Guava equivalence,
 * hashing and set-wrapping helpers built on that decision. A comparison is a double dispatch:
 * CalculateEquivalenceInputTypeVisitor looks at the kind of the first type and returns a visitor
 * that holds it, and the second type then accepts that visitor. Each holder visitor overrides only
 * the right-hand kinds it can match and returns false for every other kind, so many pairs are
 * rejected by kind alone. Pairs that get past the kind check are settled by bytecode names, by
 * Apex names when a trigger type is involved, or by Java class assignability for wrapper types.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class TypeInfoEquivalence extends Equivalence<TypeInfo> {

    /**
     * Compares the two lists position by position, so order matters and two empty lists are
     * equivalent; lists of different sizes fail before any element is compared.
     */
    public static boolean isEquivalent(List<TypeInfo> list1, List<TypeInfo> list2) {
        if (list1.size() != list2.size()) {
            return false;
        }

        int size = list1.size();
        for (int i = 0; i < size; i++) {
            if (!isEquivalent(list1.get(i), list2.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Order-sensitive hash built from each element's equivalence wrapper hash. Each step computes
     * hash + 31 * hash + h, which is 32 * hash + h; for one element whose wrapper hash is 5 the
     * result is 1 + 31 + 5 = 37, and an empty list hashes to 1.
     */
    public static int doHash(List<TypeInfo> typeInfo) {
        int hash = 1;
        for (TypeInfo type : typeInfo) {
            hash += 31 * hash + type.getEquivalenceWrapper().hashCode();
        }
        return hash;
    }

    /**
     * The left argument's kind decides which rules apply, so swapping the arguments can change the
     * answer: a JavaTypeInfo on the left accepts an InternalTypeInfo on the right, but an
     * InternalTypeInfo on the left rejects a JavaTypeInfo.
     */
    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        // The same reference is equivalent without any visiting.
        if (left == right) {
            return true;
        }

        // A resolved type is never equivalent to an unresolved one, whatever their names.
        if (left.isResolved() != right.isResolved()) {
            return false;
        }

        // the left type selects a comparison visitor, which is then applied to the right type
        TypeInfoVisitor<Boolean> comparison = left.accept(CalculateEquivalenceInputTypeVisitor.get());
        return right.accept(comparison);
    }

    /**
     * If either side is in a trigger, both are compared by Apex name instead of bytecode name; one
     * trigger type on either side is enough to switch the rule.
     */
    private static boolean equivalentBytecodeName(TypeInfo left, TypeInfo right) {
        if (TypeInfoUtil.isInTrigger(left) || TypeInfoUtil.isInTrigger(right)) {
            return left.getApexName().equals(right.getApexName());
        } else {
            return left.getBytecodeName().equals(right.getBytecodeName());
        }
    }

    /**
     * Plain Apex-name equality with no trigger rule; only ApexNameEquivalence uses it.
     */
    private static boolean equivalentApexName(TypeInfo left, TypeInfo right) {
        return left.getApexName().equals(right.getApexName());
    }

    /**
     * Calculates if a StandardTypeInfo and a JavaTypeInfo are equivalent. Wrapper types with a
     * backing Java class are compared by class assignability.
     */
    private static Boolean isStandardTypeEquivalentToJavaType(StandardTypeInfo standardType, JavaTypeInfo javaType) {
        // Only a WrapperTypeInfo with a backing Java class takes the class test; other standard
        // types, and wrappers whose class is null, fall back to the name comparison below.
        if (standardType instanceof WrapperTypeInfo) {
            Class<?> otherClass = ((WrapperTypeInfo) standardType).getJavaType();
            if (otherClass != null) {
                Class<?> thisClass = javaType.getJavaType();
                // True when the Java type's class is the wrapper's class or a subtype of it: a
                // wrapper backed by java.util.Collection matches a Java type for
                // java.util.ArrayList, but a wrapper backed by ArrayList does not match a Java
                // type for Collection.
                return otherClass.isAssignableFrom(thisClass);
            }
        }
        return equivalentBytecodeName(standardType, javaType);
    }

    @SfdcCalled
    public static Set<Wrapper<TypeInfo>> wrapAll(Set<TypeInfo> types) {
        return types.stream().map(TypeInfo::getEquivalenceWrapper).collect(MoreIterables.toUnmodifiableSet());
    }

    public static Set<Wrapper<TypeInfo>> wrapAllAsSet(Collection<TypeInfo> types) {
        return types.stream().map(TypeInfo::getEquivalenceWrapper).collect(MoreIterables.toUnmodifiableSet());
    }

    /**
     * The ordered collector is presized to the number of arguments.
     */
    public static Set<Wrapper<TypeInfo>> wrapAllAsSet(TypeInfo... types) {
        return Arrays.stream(types).map(TypeInfo::getEquivalenceWrapper)
                .collect(MoreIterables.toUnmodifiableOrderedSet(types.length));
    }

    /**
     * The cast to T is unchecked and erased, so nothing is checked here; a wrapper holding some
     * other TypeInfo subtype fails with ClassCastException only where an element is used as T.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TypeInfo> Set<T> unwrapSet(Set<Wrapper<TypeInfo>> wrappers) {
        return wrappers.stream().map(wrapper -> (T) wrapper.get())
                .collect(MoreIterables.toUnmodifiableOrderedSet(wrappers.size()));
    }

    /**
     * Guava reaches this only for two distinct non-null references; the arguments are passed
     * swapped, so the right-hand value picks the comparison visitor.
     */
    @Override
    protected boolean doEquivalent(TypeInfo left, TypeInfo right) {
        return isEquivalent(right, left);
    }

    /**
     * A single type hashes on its bytecode name alone, ignoring its resolved flag and Apex name.
     */
    @Override
    protected int doHash(TypeInfo type) {
        return type.getBytecodeName().hashCode();
    }

    /**
     * First stage of the double dispatch; it holds no state, so one shared instance serves every
     * comparison, and it maps the left type's kind to a visitor that holds that type and judges
     * the right one.
     */
    public static class CalculateEquivalenceInputTypeVisitor implements TypeInfoVisitor<TypeInfoVisitor<Boolean>> {

        private static final CalculateEquivalenceInputTypeVisitor INSTANCE = new CalculateEquivalenceInputTypeVisitor();

        private CalculateEquivalenceInputTypeVisitor() {
        }

        public static CalculateEquivalenceInputTypeVisitor get() {
            return INSTANCE;
        }

        /**
         * Each visit builds a new holder around the left type, so the returned visitor serves that
         * one comparison.
         */
        @Override
        public TypeInfoVisitor<Boolean> visit(StandardTypeInfo left) {
            return new InputStandardTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ScalarTypeInfo left) {
            return new InputScalarTypeVisitor(left);
        }

        /**
         * Modifier or annotation types and argument types both match only an object of the same
         * class with an equal Apex name.
         */
        @Override
        public TypeInfoVisitor<Boolean> visit(ModifierOrAnnotationTypeInfo left) {
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(GenericTypeInfo left) {
            return new InputGenericTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(InternalTypeInfo left) {
            return new InputInternalTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ArgumentTypeInfo left) {
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(JavaTypeInfo left) {
            return new InputJavaTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(SObjectTypeInfo left) {
            return new InputSObjectTypeVisitor(left);
        }

        /**
         * VF component and flow interview types match only an object of the same class whose
         * bytecode name is equal, or whose Apex name is equal under the trigger rule.
         */
        @Override
        public TypeInfoVisitor<Boolean> visit(VfComponentTypeInfo left) {
            return new BytecodeNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(FlowInterviewTypeInfo left) {
            return new BytecodeNameEquivalence(left);
        }
    }

    /**
     * Standard type on the left: matches Java types through the wrapper rule, and standard or
     * internal types by bytecode name.
     */
    static class InputStandardTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final StandardTypeInfo left;

        public InputStandardTypeVisitor(StandardTypeInfo left) {
            this.left = left;
        }

        /**
         * Any right-hand kind without an override here is not equivalent.
         */
        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return isStandardTypeEquivalentToJavaType(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * Java type on the left: matches Java, internal and scalar types by bytecode name, and
     * standard types through the wrapper rule.
     */
    static class InputJavaTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final JavaTypeInfo left;

        public InputJavaTypeVisitor(JavaTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        /**
         * Arguments are swapped so that the wrapper check receives the standard type first, the
         * same order InputStandardTypeVisitor uses.
         */
        @Override
        public Boolean visit(StandardTypeInfo right) {
            return isStandardTypeEquivalentToJavaType(right, left);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * Internal type on the left: matches standard, internal, SObject and generic types by bytecode
     * name; Java and scalar types on the right are rejected.
     */
    static class InputInternalTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final InternalTypeInfo left;

        public InputInternalTypeVisitor(InternalTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * SObject type on the left: matches only internal and SObject types, both by bytecode name.
     */
    static class InputSObjectTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final SObjectTypeInfo left;

        public InputSObjectTypeVisitor(SObjectTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * Scalar type on the left: matches only Java and scalar types, both by bytecode name.
     */
    static class InputScalarTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final ScalarTypeInfo left;

        public InputScalarTypeVisitor(ScalarTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

    }

    /**
     * Generic type on the left: matches only internal and generic types by bytecode name, with no
     * separate comparison of type arguments here.
     */
    static class InputGenericTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final GenericTypeInfo left;

        public InputGenericTypeVisitor(GenericTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * Holder for kinds compared by Apex name; it overrides no visit method, so every right-hand
     * kind goes through _default.
     */
    static class ApexNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public ApexNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // The exact-class check stops a modifier or annotation type from matching an argument
            // type that shares its Apex name.
            return left.getClass() == right.getClass() && equivalentApexName(left, right);
        }
    }

    /**
     * Holder for kinds compared by bytecode name, gated on the same exact-class check.
     */
    static class BytecodeNameEquivalence extends TypeInfoVisitor.Default<Boolean> {
        private final TypeInfo left;

        public BytecodeNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Because the classes must be identical, a VF component type never matches a flow
            // interview type, even with the same bytecode name.
            return left.getClass() == right.getClass() && equivalentBytecodeName(left, right);
        }
    }
}
