/*
 * Holds the Apex expressions bound into one query, each paired with the name under which its value
 * reaches the query. The constructor prints each expression back to text for its name and builds
 * its node with the query as defining node. setQuery must be called before emit, which pushes that
 * text unchanged and then builds a String-to-Object map of name to value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

/**
 * The bind expressions of one query, in the order the query names them. Emitting pushes the query
 * text that the validator returned and then a map from each bind's name (its expression as the query
 * text prints it) to its value, which is what the query methods of the runtime take.
 */
public class BindExpressions implements AstNode {
    private final AstNode query;
    private final List<BindExpression> bindExpressions;
    /**
     * Null until setQuery is called; emit pushes whatever it holds.
     */
    private String realQuery;

    public BindExpressions(AstNode query, List<Expr> exprs) {
        this.query = query;
        ImmutableList.Builder<BindExpression> builder = ImmutableList.builder();
        for (int i = 0; i < exprs.size(); i++) {
            // The name is the printed form of the parsed expression, so two binds of the same text
            // get the same key and the later put replaces the earlier.
            builder.add(new BindExpression(PrinterUtil.get().getFactory().exprPrinter().print(exprs.get(i), new PrintContext()),
                    AstNodeFactory.create(query, exprs.get(i))));
        }
        this.bindExpressions = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the bind expressions are visited; the visitor is never called for this node itself.
        for (BindExpression bind : bindExpressions) {
            bind.getExpression().traverse(visitor, scope);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Every bind is validated even after one fails, so all errors are reported; any invalid
        // bind marks the whole node invalid.
        for (BindExpression bind : bindExpressions) {
            bind.getExpression().validate(symbols, scope);
            if (scope.getErrors().isInvalid(bind.getExpression())) {
                scope.getErrors().markInvalid(this);
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        Location loc = getLoc();
        // The stack ends with the query text below the filled map.
        emitter.push(loc, realQuery);
        emitter.emitType(loc, Opcodes.NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
        // DUP keeps the map reference after the constructor consumes one copy.
        emitter.emit(loc, Opcodes.DUP);
        emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
        for (BindExpression bind : bindExpressions) {
            // Each put consumes a map reference, the name and the value, so the map is duplicated
            // first; put's returned previous value is then popped.
            emitter.emit(loc, Opcodes.DUP);
            emitter.push(loc, bind.getName());
            bind.getExpression().emit(emitter);
            emitter.emit(loc, MapMethods.put(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
            emitter.emit(loc, Opcodes.POP);
        }
    }

    /**
     * The query text to run, as the host's query validator returned it.
     */
    public void setQuery(String realQuery) {
        this.realQuery = realQuery;
    }

    public List<BindExpression> getBindExpressions() {
        return bindExpressions;
    }

    @Override
    public TypeInfo getDefiningType() {
        // Type and location come from the owning query, since this node has neither of its own.
        return query.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return query.getLoc();
    }
}
