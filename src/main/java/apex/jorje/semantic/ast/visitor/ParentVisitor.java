package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

/**
 * The PARENT stage: resolves the super type and the interfaces of every type of the unit, inner
 * ones included. Resolving one type may resolve its parents from other units first; their errors
 * are kept by type and reported when their own unit is visited, so each is reported once.
 */
public class ParentVisitor extends AstVisitor<SymbolScope> {
    /**
     * Keyed by type. Resolving one type may file errors under other types. An entry stays here
     * until its own type is visited.
     */
    private final ListMultimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return resolve(node, scope);
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return resolve(node, scope);
    }

    private boolean resolve(Compilation node, SymbolScope scope) {
        TypeInfo type = node.getDefiningType();
        // May add errors under this type and under parents resolved along the way.
        ParentTableFactory.resolve(errors, scope.getSymbols(), type);
        // removeAll takes this type's errors and clears them, so a second visit reports none.
        scope.getErrors().markInvalid(node, errors.removeAll(type));
        // Returns true so inner types are resolved too.
        return true;
    }
}
