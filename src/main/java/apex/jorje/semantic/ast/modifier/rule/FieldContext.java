/*
 * Builds the checking context for a field or a property and keeps the field's symbol info beside
 * the node for rules to read. It routes context-dependent rules to their field overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;

/**
 * The context of a field or of a property, which is checked as the field that backs it.
 */
public class FieldContext extends AnnotationContext {
    private final FieldInfo fieldInfo;

    /**
     * The constructor is private so that only the two factories choose which modifier group is
     * used: a field supplies its modifier info and a property supplies its modifiers.
     */
    private FieldContext(AstNode node, ModifierGroup modifiers, FieldInfo fieldInfo, SymbolScope scope) {
        super(node, node.getDefiningType(), modifiers, scope);
        this.fieldInfo = fieldInfo;
    }

    public static FieldContext create(Field node, SymbolScope scope) {
        return new FieldContext(node, node.getModifierInfo(), node.getFieldInfo(), scope);
    }

    public static FieldContext create(Property node, SymbolScope scope) {
        return new FieldContext(node, node.getModifiers(), node.getFieldInfo(), scope);
    }

    public FieldInfo getFieldInfo() {
        return fieldInfo;
    }

    /**
     * Overriding accept is what makes a rule's field check run at all, since the base accept does
     * nothing.
     */
    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
