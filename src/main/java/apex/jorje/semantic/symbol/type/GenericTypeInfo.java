/*
 * Represents generic types in two forms: a root whose type arguments are placeholders, and a
 * reified type built from an unreified type plus concrete arguments. Given an unreified type, the
 * builder first finds the root. It then copies names, signature, kind, namespace, modifiers and
 * enclosing type from the root. It also installs initializers that rebuild parents, methods,
 * virtual methods and fields by mapping the root's placeholders to the arguments through
 * ArgumentTypeInfoConverter. Each derived table is kept only once the root's matching table
 * reports resolved. A type built unresolved skips the derived tables and takes defaults instead.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.ReifiedMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.ReifiedFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A type with type arguments. A root (List, Map, a generic user class) holds argument types as
 * placeholders; a reified type (List of String) names its root as unreified type and takes its
 * names, kind and members from it with the placeholders replaced by the arguments.
 */
public class GenericTypeInfo extends AbstractTypeInfo {
    /**
     * The deepest nesting of type arguments allowed.
     */
    public static final int MAX_SIZE = 5;

    private final TypeInfo unreifiedType;
    /**
     * An immutable list, empty unless the builder set arguments.
     */
    private final List<TypeInfo> typeArguments;

    private GenericTypeInfo(Builder builder) {
        super(builder);
        this.unreifiedType = builder.unreifiedType;
        this.typeArguments = builder.typeArguments;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    /**
     * The type this one was reified from; null for a root.
     */
    public TypeInfo getUnreifiedType() {
        return unreifiedType;
    }

    public TypeInfo getRootUnreifiedType() {
        // A root returns itself. Otherwise the lookup is delegated to
        // GenericTypeInfoUtil.getRootType, so a type reified from another reified type still
        // reaches the first root.
        return unreifiedType == null ? this : GenericTypeInfoUtil.getRootType(unreifiedType);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * True when the visitor answers true for every type argument.
     */
    public boolean andArguments(TypeInfoVisitor<Boolean> visitor) {
        // With no arguments, allMatch returns true.
        return typeArguments.stream().allMatch(argument -> argument.accept(visitor));
    }

    /**
     * True when the visitor answers true for any type argument.
     */
    public boolean orArguments(TypeInfoVisitor<Boolean> visitor) {
        // With no arguments, anyMatch returns false.
        return typeArguments.stream().anyMatch(argument -> argument.accept(visitor));
    }

    private static Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> resolutionMap(TypeInfo type) {
        // The cast throws ClassCastException for any TypeInfo that is not a GenericTypeInfo. The
        // map relates the root's placeholder types, compared by equivalence, to this type's
        // replacements.
        GenericTypeInfo generic = (GenericTypeInfo) type;
        return ArgumentTypeInfoConverter.getResolutionMap(generic, generic.getRootUnreifiedType());
    }

    private static TypeInfo root(TypeInfo type) {
        return ((GenericTypeInfo) type).getRootUnreifiedType();
    }

    private static ParentTable reifyParents(TypeInfo type) {
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> map = resolutionMap(type);
        ParentTable parents = root(type).parents();
        // A null super type stays null. Otherwise the super type and every interface of the root
        // are rewritten through the same argument map.
        TypeInfo superType = parents.superType();
        return ParentTableFactory.create(
                superType == null ? null : ArgumentTypeInfoConverter.convertType(map, superType),
                parents.allInterfaces().stream()
                        .map(parent -> ArgumentTypeInfoConverter.convertType(map, parent))
                        .collect(Collectors.toList()));
    }

    private static MethodTable reifyMethods(TypeInfo type, MethodTable methods) {
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> map = resolutionMap(type);
        // Each root method is wrapped as a ReifiedMethodInfo with converted return and parameter
        // types and this reified type as its owner. The table is resolved before it is returned.
        MethodTable table = new MultipleMethodTable();
        for (MethodInfo method : methods.all()) {
            table.addDuplicatesAllowed(new ReifiedMethodInfo(method,
                    ArgumentTypeInfoConverter.convertType(map, method.getReturnType()),
                    ArgumentTypeInfoConverter.convertParameters(map, method.getParameters()),
                    type));
        }
        return table.resolve();
    }

    private static FieldTable reifyFields(TypeInfo type) {
        Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> map = resolutionMap(type);
        FieldTable table = new StandardFieldTable();
        for (FieldInfo field : root(type).fields().all()) {
            // Each root field is wrapped with its converted type and this reified type as its
            // owner; the table is resolved before it is returned.
            table.add(new ReifiedFieldInfo(type, ArgumentTypeInfoConverter.convertType(map, field.getType()), field));
        }
        return table.resolve();
    }

    /**
     * Derives a table from the root's and keeps it once the root's table is resolved; before that
     * each call derives it anew, since the root may still be gaining members.
     */
    private static final class Reified<X> implements Initializer<X, TypeInfo> {
        private final Function<TypeInfo, X> derive;
        private final Predicate<TypeInfo> rootResolved;
        private X value;

        private Reified(Function<TypeInfo, X> derive, Predicate<TypeInfo> rootResolved) {
            this.derive = derive;
            this.rootResolved = rootResolved;
        }

        @Override
        public synchronized X get(TypeInfo type) {
            // Null means not yet cached, so a derive function that returns null is recomputed on
            // every call.
            if (value != null) {
                return value;
            }
            X derived = derive.apply(type);
            // The result is cached only once the root's matching table is resolved. While the root
            // is still gaining members, each call re-derives, so newly added members appear in the
            // reified table.
            if (rootResolved.test(root(type))) {
                value = derived;
            }
            return derived;
        }
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, GenericTypeInfo> {
        private TypeInfo unreifiedType;
        private List<TypeInfo> typeArguments = ImmutableList.of();
        /**
         * Kept here as well as in the parent builder, so deriveFromRoot can choose between reified
         * tables and defaults.
         */
        private boolean resolved = true;

        private Builder() {}

        @Override
        public Builder setResolved(boolean resolved) {
            this.resolved = resolved;
            return super.setResolved(resolved);
        }

        public Builder setTypeArguments(List<TypeInfo> typeArguments) {
            // copyOf takes a snapshot and throws on null arguments.
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            return setTypeArguments(ImmutableList.copyOf(typeArguments));
        }

        public Builder setUnreifiedType(TypeInfo unreifiedType) {
            this.unreifiedType = unreifiedType;
            return this;
        }

        /**
         * Builds a type marked unresolved, for arguments that do not fit the unreified type.
         */
        public GenericTypeInfo buildUnresolved() {
            // The flag is cleared before building, so deriveFromRoot sees it as false and installs
            // defaults instead of reified tables.
            setResolved(false);
            return buildResolved();
        }

        @Override
        public GenericTypeInfo build() {
            // Without an unreified type this builds a root, whose names and tables come only from
            // setters called directly.
            if (unreifiedType != null) {
                deriveFromRoot(GenericTypeInfoUtil.getRootType(unreifiedType));
            }
            return new GenericTypeInfo(this);
        }

        private void deriveFromRoot(TypeInfo root) {
            // Both names are derived by TypeNameUtil from the root and the arguments, for example
            // root List with argument String.
            setApexName(TypeNameUtil.createApexName(root, typeArguments));
            setBytecodeName(TypeNameUtil.createBytecodeName(root, typeArguments));
            // The JVM sees the erased root type.
            setTypeSignature(root.getTypeSignature());
            setBytecodeMethodName(root.getBytecodeMethodName());
            setBasicType(root.getBasicType());
            setUnitType(root.getUnitType());
            setNamespace(root.getNamespace());
            setModifiers(root.getModifiers());
            setEnclosingType(root.getEnclosingType());
            // A lambda that reads the root's details when asked, rather than copying them now.
            setCodeUnitDetails(type -> root.getCodeUnitDetails());
            if (resolved) {
                // Each table goes through its own Reified instance. For example, parents are
                // recomputed on every call until the root's parents table is resolved, and then
                // stay fixed.
                setParents(new Reified<>(GenericTypeInfo::reifyParents, type -> type.parents().isResolved()));
                setMethods(new Reified<>(type -> reifyMethods(type, root(type).methods()),
                        type -> type.methods().isResolved()));
                setVirtualMethods(new Reified<>(type -> reifyMethods(type, root(type).virtualMethods()),
                        type -> type.virtualMethods().isResolved()));
                setFields(new Reified<>(GenericTypeInfo::reifyFields, type -> type.fields().isResolved()));
            } else {
                // Unresolved types get no reified tables; setResolvedDefaults fills them instead,
                // so no substitution runs for mismatched arguments.
                setResolvedDefaults();
            }
        }
    }
}
