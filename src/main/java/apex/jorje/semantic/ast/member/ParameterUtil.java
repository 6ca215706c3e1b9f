package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.stream.IntStream;

/**
 * Builds the parameter lists of method infos.
 */
public final class ParameterUtil {
    private ParameterUtil() {
    }

    /**
     * Parameters without names, for methods nobody calls by parameter name.
     */
    public static List<Parameter> toHidden(TypeInfo definingType, List<TypeInfo> types) {
        // Each parameter keeps its type and position but has no name. An empty list gives an empty
        // result.
        return types.stream()
                .map(type -> Parameter.builder().setDefiningType(definingType).setType(type).build())
                .collect(MoreIterables.toUnmodifiableList(types.size()));
    }

    /**
     * Parameters named p0, p1, ... in order.
     */
    public static List<Parameter> toNamed(TypeInfo definingType, List<TypeInfo> types) {
        // Three types give parameters named p0, p1 and p2, in order.
        return IntStream.range(0, types.size())
                .mapToObj(i -> Parameter.builder().setDefiningType(definingType).setType(types.get(i)).setName("p" + i).build())
                .collect(MoreIterables.toUnmodifiableList(types.size()));
    }

    /**
     * The same parameters declared in another type, e.g. for a bridge or proxy method.
     */
    public static List<Parameter> copy(TypeInfo definingType, List<Parameter> parameters) {
        // Name, type and modifiers carry over unchanged; only the defining type is replaced.
        return parameters.stream()
                .map(p -> Parameter.builder()
                        .setDefiningType(definingType)
                        .setType(p.getType())
                        .setName(p.getName())
                        .setModifiers(p.getModifierInfo())
                        .build())
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }

    /**
     * Parameters as declared in source; their types are looked up when the method is resolved.
     */
    public static List<Parameter> toParameter(TypeInfo definingType, List<FormalParameter> parameters) {
        // Like source methods, each parameter gets EXPLICIT_STATEMENT_EXECUTED added to its
        // declared modifiers, located at the parameter's name.
        return parameters.stream()
                .map(p -> Parameter.builder()
                        .setDefiningType(definingType)
                        .setType(p.type)
                        .setName(p.name)
                        .setModifiers(ModifierGroup.builder()
                                .setLoc(p.name.loc)
                                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                .addAstModifiers(p.modifiers)
                                .build())
                        .build())
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }
}
