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
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.List;

/**
 * `new List<T>{a, b}` or `new T[]{a, b}`.
 */
public class NewListLiteralExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final List<Expression> values;

    public NewListLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewListLiteral x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        this.values = AstNodeFactory.createExpressions(this, x.values);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression value : values) {
                value.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = CollectionCreation.lookup(this, typeRef, CollectionTypeInfoUtil::isList, symbols, scope);
        if (type == null) {
            return;
        }
        CollectionCreation.validateValues(this, CollectionTypeInfoUtil.getElementType(type), values, symbols, scope);
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        CollectionCreation.emitNew(emitter, loc, getType(), null, null);
        CollectionCreation.emitValues(emitter, loc, CollectionTypeInfoUtil.getElementType(getType()), values,
                ListMethods.addNoReturn(getType()), false);
        CollectionCreation.popIfTopLevel(this, emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
