/*
 * Generates a default constructor for a class whose type info has no constructors.
 * emptyConstructor stays null until createMethods runs and finds none, so while it is null
 * traverse only calls visit and visitEnd, and validate and emit do nothing. The generated
 * constructor loads the receiver and calls the supertype's constructor in system mode. It then
 * emits the preamble statement it extends, and returns. getLoc always throws, so callers must not
 * ask this node for a location.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Adds a default constructor when the class declares none.
 */
public class UserClassMethods implements AstNode {
    /**
     * Captured once from the defining node, when the object is constructed.
     */
    private final TypeInfo definingType;
    private final Location loc;
    /**
     * Remains null when the type already declares a constructor. Calling createMethods again
     * replaces it with a new instance.
     */
    private Method emptyConstructor;

    public UserClassMethods(AstNode definingNode, Location loc) {
        this.definingType = definingNode.getDefiningType();
        this.loc = loc;
    }

    private Method createInit() {
        // The generated constructor calls the super type's constructor in system mode, then runs
        // the preamble statement, then returns.
        Statement root = new ConstructorPreambleStatement(this, loc, Statement.NOOP) {

            @Override
            public void emit(Emitter emitter) {
                Emit body = new Emit() {
                    @Override
                    public void emit(Emitter emitter) {
                        // aload 0, then invoke the super type constructor
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                        emitter.emit(Locations.NONE, ObjectMethods.constructor(definingType.parents().superType()));
                    }
                };

                // Only the super constructor call is wrapped in system mode. The preamble that
                // follows is emitted outside that wrapper.
                SystemModeEmit.builder().setType(definingType).setBody(body).build().emit(emitter);

                // Emits the preamble statement's own code after the super constructor call.
                super.emit(emitter);
                // return
                emitter.emit(Locations.NONE, Opcodes.RETURN);
            }
        };

        // The generated constructor is global and is positioned at the class's modifier location.
        ModifierGroup modifiers =
                ModifierGroup
                        .builder()
                        .setLoc(definingType.getModifiers().getLoc())
                        .addModifiers(
                                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                ModifierTypeInfos.GLOBAL)
                        .build();

        return MethodFactory.create(this,
                StandardMethodInfo
                        .builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root);
    }

    public void createMethods() {
        // The check reads the resolved type's constructor list, so it sees constructors only if
        // they are already registered on definingType.
        if (definingType.methods().constructors().isEmpty()) {
            emptyConstructor = createInit();
        }
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            if (emptyConstructor != null) {
                emptyConstructor.traverse(visitor, scope);
            }
        }
        // visitEnd runs even when the visitor declines to visit the children.
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        if (emptyConstructor != null) {
            emptyConstructor.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (emptyConstructor != null) {
            emptyConstructor.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        // Unlike other nodes, this one has no position of its own.
        throw new UnexpectedCodePathException();
    }
}
