/*
 * Turns an optional list of declared type parameter names into argument type infos, one per
 * distinct name, and reports repeated names as errors on the node. The single stateless instance
 * is obtained through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.iterable.CaseInsensitiveList;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ArgumentTypeCalculator {
    private static final ArgumentTypeCalculator INSTANCE = new ArgumentTypeCalculator();

    private ArgumentTypeCalculator() {
    }

    public static ArgumentTypeCalculator get() {
        return INSTANCE;
    }

    public List<TypeInfo> toArgumentTypes(Errors errors, AstNode node, Optional<List<Identifier>> formalTypeArguments) {
        // The list's contains check decides what counts as a repeat. With T, U, T, the second T is
        // marked invalid at its own location and the result is [T, U]. An empty Optional yields an
        // empty list, and null identifiers are skipped.
        List<String> names = new CaseInsensitiveList();

        formalTypeArguments.ifPresent(
                value -> value.stream()
                        .filter(Objects::nonNull)
                        .forEach(identifier -> {
                            if (names.contains(identifier.value)) {
                                errors.markInvalid(node, identifier.loc, "Duplicate type parameter: " + identifier.value);
                            } else {
                                names.add(identifier.value);
                            }
                        })
        );

        // The result keeps the order in which each name first appeared.
        return names.stream()
                .map(ArgumentTypeInfo::create)
                .collect(MoreIterables.toUnmodifiableList(names.size()));
    }
}
