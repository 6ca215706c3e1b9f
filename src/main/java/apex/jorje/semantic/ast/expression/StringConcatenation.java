/*
 * Emits bytecode that builds one string from a list of expressions. emit first merges runs of
 * adjacent string literals through join. Up to 36 pieces are pushed in groups of at most six, and
 * each group is combined by the multi-argument append helper. Larger inputs are added one by one
 * to a new string list, which is then passed to join. emitToString converts any non-String piece
 * with valueOf. emitLiteral reuses emit to split an oversized literal into chunks small enough for
 * the constant pool.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.nio.charset.Charset;
import java.util.List;

/*
 * Uses a StringBuilder approach as long as possible. If the number
 * of append calls is too large then a list join is used instead.
 *
 * A string builder approach looks like:
 *
 * new StringBuilder()
 * .append("..")
 * .append(foo.bar())
 * ..
 * .append(<CONST>)
 * .toString()
 *
 * A list join approach looks something like:
 *
 * List lst = new List();
 * lst.add(foo.bar())
 * ..
 * lst.add(<CONST>);
 * StringUtil.join(lst, "");
 */
class StringConcatenation {

    /**
     * Group size for the append path; at most 6 * 6 = 36 pieces use nested append calls, and
     * anything larger falls back to the list join.
     */
    private static final int BIGGEST_APPEND_SIZE = 6;
    // Maximum length of a single string literal chunk kept in the constant pool
    private static final int ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED = 21800;
    /**
     * Owner of the merged literal expressions that join creates; it is also passed as the defining
     * node of the chunks in emitLiteral.
     */
    private final AstNode definingNode;
    private final Emitter emitter;

    public StringConcatenation(AstNode definingNode, Emitter emitter) {
        this.definingNode = definingNode;
        this.emitter = emitter;
    }

    /**
     * Both tests must hold before the literal is split; a long ASCII string under 65536 UTF-8
     * bytes is still pushed as a single constant.
     */
    public static void emitLiteral(LiteralExpression definingNode, Emitter emitter, String value) {
        // only use a list join if the string is both very long AND larger than 65535 bytes
        if (value.length() >= ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED &&
                value.getBytes(Charset.forName("UTF-8")).length >= 65536) {
            ImmutableList.Builder<Expression> builder = ImmutableList.builder();
            // Cuts the value into chunks of at most 21800 chars; a 50000-char value gives ranges
            // [0,21800), [21800,43600) and [43600,50000), so three literals.
            for (int startIdx = 0; startIdx < value.length(); startIdx += ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                int endIdx = Math.min(startIdx + ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED, value.length());
                Expression newExpression = new LiteralExpression(definingNode,
                        new Expr.LiteralExpr(definingNode.getLoc(), LiteralType.STRING, value.substring(startIdx, endIdx)));
                // Marks each chunk as String so that emitToString emits no valueOf conversion for
                // it.
                newExpression.setType(TypeInfos.STRING);
                builder.add(newExpression);
            }

            StringConcatenation concatenation = new StringConcatenation(definingNode, emitter);
            // join will not merge the chunks back together, because any two full chunks together
            // exceed the 21800-char limit it enforces.
            concatenation.emit(builder.build());
        } else {
            emitter.push(definingNode.getLoc(), value);
        }
    }

    /**
     * Emits the concatenation of the given expressions, after joining adjacent string literals
     * into a single string literal where possible.
     */
    public void emit(final List<Expression> allExpressions) {
        // Adjacent literals are merged first, so the size test below counts the pieces after
        // merging.
        final List<Expression> expressions = join(allExpressions);
        if (expressions.size() <= BIGGEST_APPEND_SIZE * BIGGEST_APPEND_SIZE) {
            // Number of groups is ceil(n/6); for n = 14, (14 - 1) / 6 + 1 = 3 groups of 6, 6 and
            // 2.
            final int outerAppends = (expressions.size() - 1) / BIGGEST_APPEND_SIZE + 1;

            for (int i = 0; i < outerAppends; i++) {
                // End index of this group; with n = 14 and i = 2, last = min(14, 18) = 14, so
                // innerAppends = 14 - 12 = 2.
                final int last = Math.min(expressions.size(), (i + 1) * BIGGEST_APPEND_SIZE);
                final int innerAppends = last - (i * BIGGEST_APPEND_SIZE);

                for (int j = i * BIGGEST_APPEND_SIZE; j < last; j++) {
                    expressions.get(j).emit(emitter);
                    emitToString(expressions.get(j));
                }

                // A one-piece group already leaves a single string on the stack, so the append
                // helper is only called for two or more pieces.
                if (innerAppends > 1) {
                    emitter.emit(expressions.get(0).getLoc(), StringMethods.append(innerAppends));
                }
            }

            // Combines the per-group results, which are now on the stack, into the final string.
            if (outerAppends > 1) {
                emitter.emit(expressions.get(0).getLoc(), StringMethods.append(outerAppends));
            }
        } else {
            // NEW, DUP and the constructor call leave exactly one list reference on the stack.
            emitter.emitType(expressions.get(0).getLoc(), Opcodes.NEW, ReifiedTypeInfos.STRING_LIST.getBytecodeName());
            emitter.emit(expressions.get(0).getLoc(), Opcodes.DUP);
            emitter.emit(expressions.get(0).getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.STRING_LIST));

            for (final Expression expression : expressions) {
                // Each add consumes a copy of the list reference, so the original stays on the
                // stack for the next add and for the final join.
                emitter.emit(expression.getLoc(), Opcodes.DUP);
                expression.emit(emitter);
                emitToString(expression);
                emitter.emit(expression.getLoc(), ListMethods.addNoReturn(TypeInfos.LIST));
            }
            emitter.emit(expressions.get(0).getLoc(), StringMethods.join());
        }
    }

    /**
     * String-typed pieces pass through unchanged; every other piece ends with a valueOf call that
     * turns the value on the stack into a string.
     */
    private void emitToString(final Expression expression) {
        if (!expression.getType().equals(TypeInfos.STRING)) {
            // Secret preincrement/postincrement AST
            expression.traverse(new AstVisitor<Scope>() {
                @Override
                public void visitEnd(PrefixExpression node, Scope scope) {
                    if (node.getOp().isIncOrDec()) {
                        convertToInteger();
                    }
                }

                @Override
                public void visitEnd(PostfixExpression node, Scope scope) {
                    convertToInteger();
                }

                private void convertToInteger() {
                    TypeConversion.emit(expression.getLoc(), emitter, expression.getType(), TypeInfos.INTEGER);
                }
            }, NoopScope.get());

            emitter.emit(expression.getLoc(), StringMethods.valueOf());
        }
    }

    /**
     * The default is false; the result is set only when the visitor reaches a LiteralExpression,
     * and it is true only if that literal has String type.
     */
    private boolean isStringLiteral(final Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(LiteralExpression node, ValueScope<Boolean> scope) {
                scope.setValue(node.getType().equals(TypeInfos.STRING));
            }
        }, false);
    }

    /**
     * parameter must not be null
     */
    private List<Expression> join(final List<Expression> expressions) {
        // The input list is left unchanged; join returns a new immutable list in which each run of
        // adjacent string literals is merged into literals of at most 21800 chars where possible.
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();

        for (int i = 0; i < expressions.size(); ) {
            if (isStringLiteral(expressions.get(i))) {
                StringBuilder sb = new StringBuilder();
                int firstExpressionIndex = i;
                while (i < expressions.size() && isStringLiteral(expressions.get(i))) {
                    String value = (String) ExpressionUtil.getLiteralExpression(expressions.get(i)).getLiteral();
                    // The first literal of a run is always taken, even if it alone exceeds the
                    // limit, so no merged literal is empty; for example, 15000 + 10000 > 21800
                    // ends the run after the first literal.
                    if (sb.length() > 0 && value.length() + sb.length() > ESTIMATED_CONSTANT_STRING_MAX_LENGTH_ALLOWED) {
                        break;
                    }
                    sb.append(value);
                    i++;
                }
                // The merged literal takes the location of the first literal in its run.
                Expression newExpression = new LiteralExpression(definingNode,
                        new Expr.LiteralExpr(expressions.get(firstExpressionIndex).getLoc(),
                                LiteralType.STRING, sb.toString()));
                newExpression.setType(TypeInfos.STRING);
                builder.add(newExpression);
            } else {
                // Non-literal pieces are kept as they are, in their original order.
                builder.add(expressions.get(i++));
            }
        }

        return builder.build();
    }
}
