/*
 * Groups declarators that share one modifier list and one TypeRef, so int a, b = 1; gives two
 * VariableDecl entries under a single type.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * Fields or local variables declared together: modifiers type decls;
 */
public final class VariableDecls {
    public final List<Modifier> modifiers;
    /**
     * Shared by every entry of decls.
     */
    public final TypeRef type;
    public final List<VariableDecl> decls;

    public VariableDecls(List<Modifier> modifiers, TypeRef type, List<VariableDecl> decls) {
        this.modifiers = modifiers;
        this.type = type;
        this.decls = decls;
    }

    public static VariableDecls _VariableDecls(
            List<Modifier> modifiers,
            TypeRef type,
            List<VariableDecl> decls) {
        return new VariableDecls(modifiers, type, decls);
    }
}
