/*
 * Gives the simple name a compilation unit declares. A trigger holds the name itself, while a
 * class, enum or interface holds it on its body.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;

/**
 * The name a code unit declares; anonymous blocks and invalid declarations have none.
 */
class NameMatcher extends CompilationUnit.MatchBlockWithDefault<String> {
    @Override
    public String _case(CompilationUnit.TriggerDeclUnit x) {
        return x.name.value;
    }

    @Override
    public String _case(CompilationUnit.ClassDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    public String _case(CompilationUnit.EnumDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    public String _case(CompilationUnit.InterfaceDeclUnit x) {
        return x.body.name.value;
    }

    @Override
    protected String _default(CompilationUnit x) {
        // Nameless units give null rather than an error, so callers must check.
        return null;
    }
}
