/*
 * Rewrites types by replacing ArgumentTypeInfo placeholders inside them. CONVERT replaces every
 * placeholder with Object at any generic depth. CONVERT_LIST_SET_MAP does the same but descends
 * only through list, set and map types. The map-based convertType replaces each placeholder with
 * its entry from a map that getResolutionMap builds from a root unreified type and a reified
 * target. The parameter methods apply the first or third strategy to each parameter's type and
 * copy the other attributes into immutable lists.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ArgumentTypeInfoConverter {

    /**
     * Map<String, List<T>> becomes Map<String, List<Object>>, and a bare T becomes Object. Types
     * that are neither generic nor placeholders are returned unchanged.
     */
    private static final TypeInfoVisitor.Default<TypeInfo> CONVERT = new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                List<TypeInfo> transformedArgumentTypes = new ArrayList<>();
                for (TypeInfo argumentType : type.getTypeArguments()) {
                    transformedArgumentTypes.add(convertType(argumentType));
                }
                // Arguments are converted depth-first, so nested generics are rebuilt from the
                // innermost argument outward.
                return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return TypeInfos.OBJECT;
            }
        };

    /**
     * Descends only into generics whose basic type is LIST, SET or MAP. List<T> becomes
     * List<Object>, but List<Foo<T>> becomes List<Foo<T>> because Foo is neither, so its
     * placeholder stays. A top-level bare T still becomes Object.
     */
    private static final TypeInfoVisitor.Default<TypeInfo> CONVERT_LIST_SET_MAP = new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                switch (type.getBasicType()) {
                    case LIST:
                    case SET:
                    case MAP:
                        List<TypeInfo> transformedArgumentTypes = type.getTypeArguments().stream()
                            .map(ArgumentTypeInfoConverter::convertListSetMapType)
                            .collect(MoreIterables.toUnmodifiableList(type.getTypeArguments().size()));

                        return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
                }

                // Generic types that are not lists, sets or maps are kept whole, placeholders
                // included.
                return type;
            }

            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return TypeInfos.OBJECT;
            }
        };

    /**
     * Each parameter is rebuilt with its defining type, name and modifiers kept and its type
     * passed through CONVERT; the input order is preserved.
     */
    public static List<Parameter> convertParameters(List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                .setDefiningType(parameter.getDefiningType())
                .setType(convertType(parameter.getType()))
                .setName(parameter.getName())
                .setModifiers(parameter.getModifierInfo())
                .build());
        }

        return builder.build();
    }

    /**
     * Same rebuild, but placeholder types are resolved through the map, so an unmapped placeholder
     * in any parameter type throws IllegalArgumentException.
     */
    public static List<Parameter> convertParameters(
            final Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> oldTypeToNewType, List<Parameter> parameters) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();

        for (Parameter parameter : parameters) {
            builder.add(Parameter.builder()
                .setDefiningType(parameter.getDefiningType())
                .setType(convertType(oldTypeToNewType, parameter.getType()))
                .setName(parameter.getName())
                .setModifiers(parameter.getModifierInfo())
                .build());
        }

        return builder.build();
    }

    /**
     * Converts a type, T, into the refinement of that type whose argument types have been replaced with the
     * corresponding target type, according to the map.
     *
     * Example:
     *    oldList = List<ArgumentType:T>
     *    oldType = Map<String, List<ArgumentType:T>>
     *    ==>
     *    newType = Map<String, List<newTargetType>>
     *
     * @param oldTypeToNewType   - Equivalence wrapped key to value. Wrapped to prevent calls to `.equals`
     */
    public static TypeInfo convertType(final Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> oldTypeToNewType,
                                       TypeInfo type) {
        // A fresh visitor is made on each call because it captures the map; the nested calls on
        // type arguments reuse the same map.
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
                @Override
                protected TypeInfo _default(TypeInfo type) {
                    return type;
                }

                @Override
                public TypeInfo visit(GenericTypeInfo type) {
                    List<TypeInfo> transformedArgumentTypes = new ArrayList<>();
                    for (TypeInfo argumentType : type.getTypeArguments()) {
                        transformedArgumentTypes.add(convertType(oldTypeToNewType, argumentType));
                    }
                    return GenericTypeInfoFactory.create(type, transformedArgumentTypes);
                }

                @Override
                public TypeInfo visit(ArgumentTypeInfo type) {
                    // A placeholder missing from the map is an error rather than a pass-through.
                    // The message lists the known placeholders' apex names in brackets,
                    // comma-separated, for example "[K,V]".
                    if (oldTypeToNewType.containsKey(type.getEquivalenceWrapper())) {
                        return oldTypeToNewType.get(type.getEquivalenceWrapper());
                    }

                    throw new IllegalArgumentException(
                        "Could not convert type " + type +
                        ". No Mapping found. Known types are: " +
                        TypeInfoEquivalence.unwrapSet(oldTypeToNewType.keySet())
                            .stream()
                            .map(TypeInfo.TO_APEX_NAME)
                            .collect(Collectors.joining(",", "[", "]")));
                }
            });
    }

    public static TypeInfo convertType(TypeInfo type) {
        return type.accept(CONVERT);
    }

    /**
     * Converts each type in order with convertListSetMapType and collects the results into an
     * unmodifiable list sized to the input.
     */
    public static List<TypeInfo> convertListSetMapTypes(List<TypeInfo> type) {
        return type.stream()
            .map(ArgumentTypeInfoConverter::convertListSetMapType)
            .collect(MoreIterables.toUnmodifiableList(type.size()));
    }

    public static TypeInfo convertListSetMapType(TypeInfo type) {
        return type.accept(CONVERT_LIST_SET_MAP);
    }

    /**
     * Given two types that have structurally similar type arguments, create a mapping from the arguments in one type
     * to the arguments in the other. Every type argument of rootUnreifiedType must be an ArgumentTypeInfo.
     *
     * Example: rootUnreifiedType:  MyMap<ArgumentType:K, ArgumentType:V>
     *          targetType:         MyMap<String, Integer>
     *          result:             {(K -> String), (V -> Integer)}
     *
     * @param targetType         - The reified type used for its type arguments
     * @param rootUnreifiedType  - The root unreified type. Its argument types become the keys of the map and are
     *                             paired with the type arguments of targetType in the same positions.
     * @return                   - Equivalence wrapped key to value. Wrapped to prevent calls to `.equals`
     */
    public static Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> getResolutionMap(
            final GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
        // Guava's ImmutableMap.Builder rejects duplicate keys when building, so a root type that
        // lists the same placeholder twice makes build() throw.
        final ImmutableMap.Builder<Equivalence.Wrapper<TypeInfo>, TypeInfo> builder = ImmutableMap.builder();

        for (final Pair<TypeInfo, TypeInfo> pair
                 : EqualPairIterator.iterable(rootUnreifiedType.getTypeArguments(), targetType.getTypeArguments())) {
            // The left side comes from the root type and must be a placeholder. Any other kind
            // throws and names its class, while the right side is taken as is.
            pair.left.accept(new TypeInfoVisitor.Default<Void>() {
                @Override
                protected Void _default(TypeInfo type) {
                    throw new IllegalArgumentException("The placeholder type must only contain ArgumentTypeInfo,"
                                                       + " but found a type of class: "
                                                       + pair.left.getClass().getSimpleName());
                }

                @Override
                public Void visit(ArgumentTypeInfo type) {
                    builder.put(type.getEquivalenceWrapper(), pair.right);
                    return null;
                }
            });
        }

        return builder.build();
    }

}
