/*
 * Wraps one keyword modifier at a source location as an AST node with no children, nothing to
 * validate and no parameters. Its only real work is emission: a modifier whose type is visible in
 * bytecode is written as an annotation entry with value true. The test-method modifier
 * additionally writes onInstall and seeAllData entries with the value false.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class Modifier extends ModifierOrAnnotation {

    private final Location loc;
    /**
     * Kept alongside setType so emit and getModifierType can read the narrower ModifierTypeInfo
     * without a cast.
     */
    private final ModifierTypeInfo type;

    public Modifier(Location loc, ModifierTypeInfo type) {
        this.loc = loc;
        this.type = type;

        // The type is set at construction, so unlike Annotation no resolve step is needed before
        // emit.
        setType(type);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // no children
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // nothing to validate
    }

    @Override
    public void emit(Emitter emitter) {
        if (type.isBytecodeVisible()) {
            emitter.getAnnotationVisitor()
                    .get()
                    .getAnnotationVisitor()
                    .visit(getType().getBytecodeName(), true);

            // Reference comparison against the shared constant; the two extra entries are written
            // in the same type@property form that AnnotationParameter builds.
            if (type == ModifierTypeInfos.TEST_METHOD) {
                emitter.getAnnotationVisitor()
                        .get()
                        .getAnnotationVisitor()
                        .visit("testMethod@onInstall", false);

                emitter.getAnnotationVisitor()
                        .get()
                        .getAnnotationVisitor()
                        .visit("testMethod@seeAllData", false);
            }
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public ModifierTypeInfo getModifierType() {
        return type;
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Modifiers never carry parameters, so every lookup returns null.
        return null;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
