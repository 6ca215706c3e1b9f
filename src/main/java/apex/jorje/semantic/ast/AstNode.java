package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A node of the checked tree: it is walked by visitors, validated once all types are known and
 * then emitted as bytecode.
 */
public interface AstNode {

    <T extends Scope> void traverse(AstVisitor<T> visitor, T scope);

    /**
     * Runs once all types are known, so the resolver can look up any type the node names.
     */
    void validate(SymbolResolver symbols, ValidationScope scope);

    void emit(Emitter emitter);

    /**
     * AstNodeUtil.getDefiningType calls this and gives null for a null node.
     */
    TypeInfo getDefiningType();

    Location getLoc();
}
