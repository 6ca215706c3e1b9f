/*
 * Keeps the version name as parsed. validate performs no checks and only gives the node the
 * internal package-version type. emit builds that object at run time by calling its constructor
 * with the name as a String.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

/**
 * `Package.Version.name`: a package version, built at run time from the name, e.g. for runAs.
 */
public class PackageVersionExpression extends Expression {
    private final Location loc;
    private final String version;

    public PackageVersionExpression(AstNode definingNode, Expr.PackageVersionExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.version = expr.version;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node has no children, so the result of visit does not matter.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        setType(InternalTypeInfos.PACKAGE_VERSION);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW and DUP, then the name is pushed and the String constructor consumes one reference
        // plus the name. The other reference remains as the value.
        emitter.emitType(loc, Opcodes.NEW, getType());
        emitter.emit(loc, Opcodes.DUP);
        emitter.push(loc, version);
        emitter.emit(loc, ObjectMethods.constructor(getType(), TypeInfos.STRING));
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
