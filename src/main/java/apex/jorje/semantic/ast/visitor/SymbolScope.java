package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilerContext;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

/**
 * Scope of the symbol stages: it reports into the unit's errors, and keeps the resolver's locals
 * and static context in step with the walk, so that names resolve against the variables declared
 * around the node being visited.
 */
public class SymbolScope extends Scope {
    /**
     * The resolver is not owned here; push and pop change its variable and static-context stacks
     * in place.
     */
    private final SymbolResolver symbols;
    private final Errors errors;

    public SymbolScope(SymbolResolver symbols, Errors errors) {
        this.symbols = symbols;
        this.errors = errors;
    }

    /**
     * The resolver comes from the compiler context, while the errors belong to the code unit being
     * walked.
     */
    public static SymbolScope create(CompilerContext context, CodeUnit codeUnit) {
        return new SymbolScope(context.getSymbolResolver(), codeUnit.getErrors());
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * A method's parameters and `this` live in its own locals; its static modifier decides whether
     * instance members can be reached from its body.
     */
    @Override
    public void push(Method node) {
        // Locals go on before the static flag. pop removes them in reverse, so the two stacks stay
        // paired.
        symbols.variables().push(node.getLocals());
        symbols.staticContext().push(node.getModifiers().has(ModifierTypeInfos.STATIC));
    }

    @Override
    public void pop(Method node) {
        // Every push must be matched by a pop for the same node, or later names resolve against a
        // scope that is no longer open.
        symbols.staticContext().pop();
        symbols.variables().pop();
    }

    /**
     * Instance initializers run in the constructor, so they are never static.
     */
    @Override
    public void push(ConstructorPreamble node) {
        // A fresh, empty scope, because the preamble carries no locals of its own. It is dropped
        // again on pop.
        symbols.variables().push(new LocalVariableScope());
        symbols.staticContext().push(false);
    }

    @Override
    public void pop(ConstructorPreamble node) {
        symbols.staticContext().pop();
        symbols.variables().pop();
    }

    @Override
    public void push(BlockStatement node) {
        // Each of these statements has its own locals, so a variable declared inside is visible
        // only until the matching pop.
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(BlockStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForLoopStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForLoopStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(ForEachStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(ForEachStatement node) {
        symbols.variables().pop();
    }

    @Override
    public void push(CatchBlockStatement node) {
        symbols.variables().push(node.getLocals());
    }

    @Override
    public void pop(CatchBlockStatement node) {
        symbols.variables().pop();
    }
}
