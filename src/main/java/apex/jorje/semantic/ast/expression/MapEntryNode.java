/*
 * Handles one key/value pair inside a map literal. validate checks both sides against the
 * enclosing map's key and value types. emit adds the pair to the map object that is on top of the
 * operand stack and leaves that reference there for the next entry. The entry has no location or
 * defining type of its own and reuses the map's.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class MapEntryNode implements AstNode {

    private final TypeInfo definingType;
    private final Expression key;
    private final Expression value;
    private final NewMapLiteralExpression map;

    public MapEntryNode(NewMapLiteralExpression map, Expression key, Expression value) {
        this.definingType = map.getDefiningType();
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor,
            T scope) {
        if (visitor.visit(this, scope)) {
            key.traverse(visitor, scope);
            value.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        key.validate(symbols, scope);
        value.validate(symbols, scope);
        // If either side failed its own validation, the entry is marked invalid and the
        // assignability checks are skipped, so the types of invalid sub-expressions are never
        // compared.
        if (scope.getErrors().isInvalid(key, value)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The key and value are checked separately, so one entry can report both errors. Only the
        // offending sub-expression is marked, not the entry itself.
        if (!Distance.get().canAssign(getDefiningType(), key.getType(), map.getKeyType())) {
            scope.getErrors().markInvalid(key, I18nSupport.getLabel("invalid.initial.key.type", key.getType(), map.getKeyType()));
        }
        if (!Distance.get().canAssign(getDefiningType(), value.getType(), map.getValueType())) {
            scope.getErrors().markInvalid(value, I18nSupport.getLabel("invalid.initial.value.type", value.getType(), map.getValueType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Duplicates the map reference so that put consumes one copy and the other stays for the
        // next entry: map, then map map, then map map key value, then map result, and after the
        // POP just map.
        emitter.emit(map.getLoc(), Opcodes.DUP);
        key.emit(emitter);
        // Converts the key from its own type to the map's key type, which is the assignment that
        // validate accepted. The value is converted the same way below.
        TypeConversion.emit(map.getLoc(), emitter, key.getType(), map.getKeyType());
        value.emit(emitter);
        TypeConversion.emit(map.getLoc(), emitter, value.getType(), map.getValueType());
        emitter.emit(map.getLoc(), MapMethods.put(map.getType()));
        //put always returns the previous value in the map.
        //This returned value is unused.
        //Use pop to remove it from the operand stack
        emitter.emit(map.getLoc(), Opcodes.POP);

    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return map.getLoc();
    }

}
