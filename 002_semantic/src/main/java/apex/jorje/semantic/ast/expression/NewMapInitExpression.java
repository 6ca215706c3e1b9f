package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;


/**
 * `new Map<K, V>()`, `new Map<K, V>(map)` or `new Map<Id, SObject>(rows)`.
 */
public class NewMapInitExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    /** The constructor argument, or null for the constructor without one. */
    private final Expression argument;
    private TypeInfo parameter;

    public NewMapInitExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapInit x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        this.argument = x.expr.map(value -> AstNodeFactory.create(this, value)).orElse(null);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope) && argument != null) {
            argument.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = CollectionCreation.lookup(this, typeRef, CollectionTypeInfoUtil::isMap, symbols, scope);
        if (type == null) {
            return;
        }
        if (argument != null) {
            parameter = CollectionCreation.validateArgument(this, type, argument, symbols, scope);
        }
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        CollectionCreation.emitNew(emitter, loc, getType(), argument, parameter);
        CollectionCreation.popIfTopLevel(this, emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
