package apex.jorje.semantic.ast.statement;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A declaration of one or more variables or fields sharing a type and modifiers.
 */
public interface DeclarationStatement {
    TypeInfo getType();

    ModifierGroup getModifiers();
}
