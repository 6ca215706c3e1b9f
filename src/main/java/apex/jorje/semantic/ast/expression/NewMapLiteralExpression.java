/*
 * Builds, validates and emits a map literal. Each key-value pair becomes a MapEntryNode whose key
 * and value nodes have this node as their defining node. validate resolves the map type before the
 * entries are validated. emit builds an empty map and lets each entry emit in source order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * `new Map<K, V>{key => value, ...}`: each pair is a {@link MapEntryNode} put into the new map.
 */
public class NewMapLiteralExpression extends CollectionCreation {
    private final List<MapEntryNode> entries;

    public NewMapLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapLiteral x) {
        super(definingNode, expr.loc, x.type, CollectionTypeInfoUtil::isMap);
        // The pairs pass through AstNodeFactory.filterNotNull before each becomes an entry, in
        // source order.
        this.entries = AstNodeFactory.filterNotNull(x.pairs).stream()
                .map(this::createEntry)
                .collect(Collectors.toList());
    }

    private MapEntryNode createEntry(MapLiteralKeyValue pair) {
        // Key and value are built with this map node as their defining node, not the entry.
        return new MapEntryNode(this, AstNodeFactory.create(this, pair.key), AstNodeFactory.create(this, pair.value));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (MapEntryNode entry : entries) {
                entry.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved or wrong-kind type stops here, so the entries are never validated.
        TypeInfo type = lookup(symbols, scope);
        if (type == null) {
            return;
        }
        // The entries read the key and value types from this node.
        setType(type);
        // Every entry is validated before the check, so all entry errors are reported; then any
        // invalid entry marks the map invalid without a message of its own.
        for (MapEntryNode entry : entries) {
            entry.validate(symbols, scope);
        }
        if (scope.getErrors().isInvalid(entries)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The map is built with the constructor without parameters; the entries emit after it, in
        // source order.
        emitNew(emitter, null, null);
        for (MapEntryNode entry : entries) {
            entry.emit(emitter);
        }
        popIfTopLevel(emitter);
    }

    /**
     * Both accessors derive from the node's type, so they answer only after validate has set it.
     */
    public TypeInfo getKeyType() {
        return CollectionTypeInfoUtil.getKeyType(getType());
    }

    public TypeInfo getValueType() {
        return CollectionTypeInfoUtil.getValueType(getType());
    }
}
