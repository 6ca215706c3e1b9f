/*
 * Turns the optional init part of a classic for loop into statements that run before the loop.
 * When the init names a type, all its names become one variable declaration statement. Without a
 * type, each name becomes its own expression statement, an assignment when it has a value. An
 * absent init, or one whose contents or type field is null, yields an empty list.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

// Builds the init statements of a for loop from the parser's for-init nodes
class ForLoopInitFactory {
    /**
     * Not instantiated; create is the only entry point.
     */
    private ForLoopInitFactory() {
    }

    /**
     * definingNode becomes the parent of each created statement. loc is used only for the
     * expression statements of the untyped form.
     */
    public static List<Statement> create(
            ForLoopStatement definingNode, Location loc, Optional<ForInits> forInits) {
        return forInits
                .map(
                        value -> {
                            if (value == null || value.type == null) {
                                return Collections.<Statement>emptyList();
                            }
                            return value.type
                                    .map(
                                            typeRef -> {
                                                ImmutableList.Builder<VariableDecl> builder =
                                                        ImmutableList.builder();
                                                // Example: for (Integer i = 0, j; ...) gives one
                                                // declaration holding i = 0 and j with no value.
                                                // Only the first part of each name is used as the
                                                // declared name.
                                                for (ForInit forInit : value.inits) {
                                                    Optional<Expr> assignment =
                                                            forInit.expr != null
                                                                    ? Optional.of(forInit.expr)
                                                                    : Optional.empty();
                                                    builder.add(
                                                            VariableDecl._VariableDecl(
                                                                    forInit.name.get(0), assignment));
                                                }
                                                // The declaration has no modifiers and shares the
                                                // single type reference across all its names.
                                                return ImmutableList.of(
                                                        AstNodeFactory.create(
                                                                definingNode,
                                                                Stmnt._VariableDeclStmnt(
                                                                        VariableDecls._VariableDecls(
                                                                                Collections.emptyList(),
                                                                                typeRef, builder.build()))));
                                            })
                                    .orElseGet(
                                            () -> {
                                                ImmutableList.Builder<Statement> builder =
                                                        ImmutableList.builder();
                                                // Example: for (i = 0, j = 1; ...) gives two
                                                // statements, i = 0 and j = 1. A name without a
                                                // value becomes a bare variable expression
                                                // statement. Here the whole name list is kept, not
                                                // just its first part.
                                                for (ForInit forInit : value.inits) {
                                                    Expr declaration =
                                                            new Expr.VariableExpr(
                                                                    Optional.empty(), forInit.name);
                                                    Expr assignment =
                                                            forInit.expr != null
                                                                    ? Expr._AssignmentExpr(
                                                                    declaration,
                                                                    AssignmentOp.EQUALS,
                                                                    forInit.expr)
                                                                    : declaration;
                                                    Stmnt.ExpressionStmnt stmnt =
                                                            (Stmnt.ExpressionStmnt)
                                                                    Stmnt._ExpressionStmnt(
                                                                            loc, assignment);
                                                    builder.add(
                                                            AstNodeFactory.create(definingNode, stmnt));
                                                }
                                                return builder.build();
                                            });
                        })
                .orElse(Collections.emptyList());
    }
}
