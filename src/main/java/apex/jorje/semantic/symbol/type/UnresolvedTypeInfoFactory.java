/*
 * Builds placeholder type infos for names that could not be resolved. Name-based overloads all
 * lead to create(String), which puts the name on a StandardTypeInfoImpl with resolved set to
 * false. Identifier lists and string lists are first joined with dots into that name. The generic
 * overloads pair a base type with type arguments as an unresolved GenericTypeInfo. Two shared
 * instances, get() and getAnnotation(), cover the case where no name is available.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.StringUtil;

import java.util.Arrays;
import java.util.List;

public class UnresolvedTypeInfoFactory {
    /**
     * Uses create(String), so this shared instance is built exactly as a type named by a caller
     * would be.
     */
    private static final TypeInfo UNRESOLVED = create("!Unresolved!");
    /**
     * Annotation counterpart of UNRESOLVED, with an empty rule group so no annotation rules apply
     * to it.
     */
    private static final ModifierOrAnnotationTypeInfo ANNOTATION_UNRESOLVED = StandardAnnotationTypeInfo.builder()
        .setApexBytecodeName("!Unresolved!")
        .setResolved(false)
        .setRuleGroup(AnnotationRuleGroup.EMPTY)
        .buildResolved();

    private UnresolvedTypeInfoFactory() {}

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, Arrays.asList(typeArguments));
    }

    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .buildUnresolved();
    }

    /**
     * Each identifier is reduced to its name, and the names are then dot-joined by create(List),
     * so identifiers Foo and Bar give the name "Foo.Bar".
     */
    public static TypeInfo createFromIdentifiers(List<Identifier> className) {
        return create(className.stream()
            .map(StringUtil.IDENTIFIER_TO_NAME)
            .collect(MoreIterables.toUnmodifiableList(className.size())));
    }

    public static TypeInfo create(String... names) {
        return create(Arrays.asList(names));
    }

    public static TypeInfo create(List<String> names) {
        // For example, the names "System" and "Foo" become the single bytecode name "System.Foo".
        return create(String.join(".", names));
    }

    public static TypeInfo create(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexBytecodeName(name)
                .setResolved(false)
                .buildResolved();
    }

    public static TypeInfo get() {
        return UNRESOLVED;
    }

    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return ANNOTATION_UNRESOLVED;
    }
}
