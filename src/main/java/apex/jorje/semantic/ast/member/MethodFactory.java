/*
 * Creates `Method` nodes, mainly from parsed `MethodDecl` source. `createUserMethod` starts from
 * `EXPLICIT_STATEMENT_EXECUTED` plus the declared modifiers. It then adds STATIC for trigger and
 * anonymous units and GLOBAL for web service methods, and marks methods of the internal exception
 * and object types as system-generated. `create` wraps a finished builder and body statement into
 * a `Method`.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;

public class MethodFactory {
    /**
     * Static factory only; it is never instantiated.
     */
    private MethodFactory() {
    }

    // use this to create a method based on user source that is friendly for triggers and anonymous blocks
    public static Method createUserMethod(AstNode definingNode, MethodDecl method) {
        // The modifier group takes its location from the method name.
        return createUserMethod(definingNode,
                ModifierGroup.builder()
                        .setLoc(method.name.loc)
                        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .addAstModifiers(method.modifiers)
                        .build(),
                method);
    }

    // use this to create a method based on user source that is friendly for triggers and anonymous blocks
    public static Method createUserMethod(AstNode definingNode, ModifierGroup modifiers, MethodDecl method) {

        final TypeInfo definingType = definingNode.getDefiningType();

        // A declaration without a statement gets `Statement.NOOP` as its body root.
        final Statement root = method.stmnt
                .map(s -> AstNodeFactory.create(definingNode, s))
                .orElse(Statement.NOOP);

        // Additions go onto a copy, leaving the caller's group unchanged.
        final ModifierGroupBuilder newModifiersBuilder = modifiers.copy();

        // Trigger and anonymous units have no instances, so their non-static methods are made
        // static here.
        if ((definingType.getUnitType() == UnitType.TRIGGER
                || definingType.getUnitType() == UnitType.ANONYMOUS)
                && modifiers.not(ModifierTypeInfos.STATIC)) {
            newModifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        // web service methods are made global
        if (modifiers.has(ModifierTypeInfos.WEB_SERVICE) && modifiers.not(ModifierTypeInfos.GLOBAL)) {
            newModifiersBuilder.addModifiers(ModifierTypeInfos.GLOBAL);
        }

        final ModifierGroup newModifiers = newModifiersBuilder.build();

        // Methods defined on types equivalent to the internal exception or object types are
        // `SYSTEM`, and all others are `USER`. `Method` reads this `Generated` value for its
        // user-defined and emission checks.
        final Generated generated = (TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_EXCEPTION, definingType)
            || TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, definingType))
            ? Generated.SYSTEM
            : Generated.USER;

        return create(definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setName(method.name)
                        .setFormalParameters(method.formalParameters)
                        .setReturnType(method.type)
                        .setModifiers(newModifiers)
                        .setGenerated(generated),
                root);
    }

    /**
     * Public entry point for building a `Method`, whose constructor is package-private.
     */
    public static Method create(AstNode definingNode,
                                StandardMethodInfoBuilder builder,
                                Statement root) {
        return new Method(definingNode, builder, root);
    }
}
