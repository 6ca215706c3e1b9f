package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named storage location: a local, field or property.
 */
public interface Variable extends Member {

    /**
     * The type of the value that loads push and stores consume.
     */
    TypeInfo getType();

    <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context);
}
