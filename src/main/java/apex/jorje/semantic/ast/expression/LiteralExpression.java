/*
 * Turns a parsed literal into a typed expression node. validate maps the literal's kind to a
 * static type, and emit pushes the matching constant onto the JVM operand stack. The value, kind
 * and location are copied from the parse node once, at construction. emit reads the type that
 * validate set when it boxes a value, so validation has to run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

public class LiteralExpression extends Expression {

    /**
     * The raw value from the parser. Its runtime class must match literalType, because emit casts
     * it to Integer, Long, Double or String for those kinds.
     */
    private final Object literal;
    private final Location loc;
    private final LiteralType literalType;

    public LiteralExpression(AstNode definingNode, Expr.LiteralExpr expr) {
        super(definingNode);
        this.literal = expr.literal;
        this.literalType = expr.type;
        this.loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A literal has no children, so the result of visit is ignored and visitEnd always
        // follows.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // A literal with no kind cannot be typed, so it is marked invalid and no type is set.
        if (literalType == null) {
            scope.getErrors().markInvalid(this);
            return;
        }

        switch (literalType) {
            case STRING:
                setType(TypeInfos.STRING);
                break;
            case INTEGER:
                setType(TypeInfos.INTEGER);
                break;
            case LONG:
                setType(TypeInfos.LONG);
                break;
            case DOUBLE:
                setType(TypeInfos.DOUBLE);
                break;
            case DECIMAL:
                setType(TypeInfos.DECIMAL);
                break;
            case TRUE:
            case FALSE:
                setType(TypeInfos.BOOLEAN);
                break;
            case NULL:
                // A null literal takes the internal NULL type instead of any public type.
                setType(InternalTypeInfos.NULL);
                break;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        switch (literalType) {
            case STRING:
                StringConcatenation.emitLiteral(this, emitter, (String) literal);
                break;
            case INTEGER:
                // Integer, long, double and boolean literals are pushed as primitives and then
                // boxed to the type chosen in validate, so the stack ends up holding an object
                // reference.
                emitter.push(loc, ((Integer) literal).intValue());
                emitter.box(getType());
                break;
            case LONG:
                emitter.push(loc, ((Long) literal).longValue());
                emitter.box(getType());
                break;
            case DOUBLE:
                emitter.push(loc, ((Double) literal).doubleValue());
                emitter.box(getType());
                break;
            case DECIMAL:
                // We need to emit a new Decimal instance, using the String
                // value version because we lose precision converting
                // a BigDecimal to a double.
                emitter.push(loc, literal.toString());
                emitter.emit(loc, DecimalMethods.valueOfBytecode());
                break;
            case TRUE:
                emitter.push(loc, true);
                emitter.box(getType());
                break;
            case FALSE:
                emitter.push(loc, false);
                emitter.box(getType());
                break;
            case NULL:
                // Null needs no boxing, because ACONST_NULL pushes the reference directly.
                emitter.emit(loc, Opcodes.ACONST_NULL);
                break;
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Object getLiteral() {
        return literal;
    }

    public LiteralType getLiteralType() {
        return literalType;
    }

}
