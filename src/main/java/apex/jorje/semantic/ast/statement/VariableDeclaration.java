/*
 * One declared variable within a declaration statement. It holds a store expression for the
 * variable and an optional initializer, and takes its type and modifiers from the enclosing
 * VariableDeclarationStatements. createLocal must run before traverse in a symbol scope, validate,
 * emit or getLoc, because those read the LocalInfo it builds and registers in the current variable
 * scope. While the initializer is traversed or validated, the local is marked as the declaration
 * in progress, and the mark is cleared afterwards. Emitting evaluates the initializer or pushes
 * null, converts the value to the local's type and stores it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

/**
 * A single variable declaration and possible assignment. Note this is not a statement on its own, a
 * list of these will be in a {@link VariableDeclarationStatements VariableDeclarationStatements} and that is the statement.
 */
public class VariableDeclaration extends Statement {
    private final Identifier name;
    // The variable expr.
    private final Expression store;
    // The assignment to perform.
    private final Expression assignment;
    private final VariableDeclarationStatements declarations;

    /**
     * Null until createLocal runs.
     */
    private LocalInfo localInfo;

    public VariableDeclaration(VariableDeclarationStatements declarations, VariableDecl variable) {
        super(declarations);
        this.declarations = declarations;

        this.name = variable.name;
        // An unqualified reference to the declared name, so the store writes this variable.
        Expr expr = JadtFactory.variableExpr(Optional.empty(), variable.name);
        this.store = AstNodeFactory.createStore(this, expr);
        // Expression.NOOP marks a missing initializer; validate and emit compare against it by
        // identity.
        this.assignment = variable.assignment.map(value -> AstNodeFactory.create(this, value)).orElse(Expression.NOOP);
    }

    public TypeRef getTypeNameUsed() {
        return declarations.getTypeName();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // Only symbol scopes carry a resolver, so only they mark the declaration. The set and
            // clear calls bracket just the initializer, not the store.
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                symbols.variables().peek().setDeclaration(localInfo);
                assignment.traverse(visitor, scope);
                symbols.variables().peek().clearDeclaration();
            } else {
                assignment.traverse(visitor, scope);
            }

            store.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Flags the store as the variable's first write before the store is validated.
        store.getOptions().isInitialStore = true;
        // Set declaration information prior to validating any traversables.
        symbols.variables().peek().setDeclaration(localInfo);
        symbols.fields().setDeclaration(scope.getMethod(), localInfo);
        assignment.validate(symbols, scope);
        symbols.variables().peek().clearDeclaration();
        symbols.fields().clearDeclaration();
        store.validate(symbols, scope);

        // The name check runs even when the initializer or store failed, so its error is reported
        // alongside theirs.
        scope.getErrors().addIfError(this, name.loc, IdentifierValidator.builder(getDefiningType(), name.value, IdentifierValidator.Type.VARIABLE).validate());

        if (scope.getErrors().isInvalid(assignment, store)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Assignability is checked only for a real initializer, against the type resolved by the
        // enclosing statement.
        if (assignment != Expression.NOOP && !PolymorphicTypes.isAssignable(getDefiningType(), assignment, declarations.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", assignment.getType(), declarations.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        {
            emitter.emitStatementExecuted(localInfo.getLoc(), true, false);
        }

        if (assignment != Expression.NOOP) {
            assignment.emit(emitter);
            TypeConversion.emitOrCheckCast(localInfo.getLoc(), emitter, assignment.getType(), localInfo.getType());
        } else {
            // Without an initializer the local is still stored, with the value null.
            emitter.emit(localInfo.getLoc(), Opcodes.ACONST_NULL);
        }

        store.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return localInfo.getLoc();
    }

    public void createLocal(SymbolScope scope) {
        // Each variable gets its own modifier group, built from the shared one and placed at its
        // own name's location.
        ModifierGroup myModifiers = declarations.getModifiers().copy().setLoc(name.loc).build().resolve();

        localInfo = LocalInfo.builder()
        .setName(name)
        .setDefiningType(getDefiningType())
        .setType(declarations.getType())
        .setModifiers(myModifiers)
        .build();

        // Make the local available in scope
        scope.getErrors().addIfError(this, name.loc, scope.getSymbols().variables().add(localInfo));
    }

    public LocalInfo getLocalInfo() {
        return localInfo;
    }
}
