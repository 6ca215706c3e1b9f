/*
 * An AST node that ties a ModifierGroup to its defining type and drives resolution, validation and
 * bytecode emission for it. resolve() must run first: it resolves each annotation against the
 * defining type's version, then each annotation's parameters, and then the group, so the
 * annotations join the index. validateModifiers and emit then rely on all(), which asserts that
 * resolution has happened. emit writes the nodes sorted by bytecode name and adds the location and
 * developer name as annotation values.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.AnnotationVisitor;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.annotations.VisibleForTesting;

public class ModifierNode implements AstNode {
    /**
     * These are the names of the values that emit writes onto the ASM annotation visitor.
     */
    @VisibleForTesting
    static final String DEVELOPER_NAME = "developerName";

    @VisibleForTesting
    static final String LINE = "line";

    @VisibleForTesting
    static final String COLUMN = "column";

    private final TypeInfo definingType;
    private final ModifierGroup modifiers;

    public ModifierNode(AstNode definingNode, ModifierGroup modifiers) {
        this(definingNode.getDefiningType(), modifiers);
    }

    public ModifierNode(TypeInfo definingType, ModifierGroup modifiers) {
        this.definingType = definingType;
        this.modifiers = modifiers;
    }

    /**
     * Only annotations are traversed as children, never plain modifiers; visitEnd runs even when
     * visit declines the children.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Annotation annotation : modifiers.getAnnotations()) {
                annotation.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    /**
     * Validates whatever allNodes holds, which is only the modifiers before resolve(); any invalid
     * child marks this node invalid.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (ModifierOrAnnotation annotation : modifiers.allNodes()) {
            annotation.validate(symbols, scope);
        }
        if (scope.getErrors().isInvalid(modifiers.allNodes())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final AnnotationVisitor.VisitorContext visitor = emitter.getAnnotationVisitor().get();
        // Skipping here writes nothing at all, not even location or developer name.
        if (!needsEmitting(visitor)) {
            return;
        }

        // Sorting by bytecode name makes the output order independent of source order; nodes
        // without a name go last.
        modifiers.allNodes().stream()
                .sorted(ModifierOrAnnotation.NAME_COMPARATOR)
                .forEach(modifierOrAnnotation -> modifierOrAnnotation.emit(emitter));

        final org.objectweb.asm.AnnotationVisitor av = visitor.getAnnotationVisitor();
        final Location loc = modifiers.getLoc();
        // Locations.NONE, used for code-built modifiers, is not written.
        if (Locations.isReal(loc)) {
            av.visit(LINE, loc.line);
            av.visit(COLUMN, loc.column);
        }
        if (visitor.getDeveloperName() != null) {
            av.visit(DEVELOPER_NAME, visitor.getDeveloperName());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    /**
     * True when any resolved type is bytecode visible, when a developer name is set, or when the
     * location is real. Since all() asserts resolution, emit must follow resolve().
     */
    private boolean needsEmitting(AnnotationVisitor.VisitorContext visitor) {
        return MoreIterables.ensureAny(modifiers.all(), ModifierOrAnnotationTypeInfo::isBytecodeVisible)
                || visitor.getDeveloperName() != null || Locations.isReal(modifiers.getLoc());
    }

    @Override
    public Location getLoc() {
        return modifiers.getLoc();
    }

    /**
     * Resolves the annotations and their parameters, then the modifier group.
     */
    public void resolve() {
        for (Annotation annotation : modifiers.getAnnotations()) {
            // Annotations resolve against the version of the defining type's code unit.
            annotation.resolve(definingType.getCodeUnitDetails().getVersion());
            for (AnnotationParameter parameter : annotation.getParameters()) {
                parameter.resolve();
            }
        }

        // Must come after the annotation loop, because the group's indexing asserts that each
        // annotation already has a type.
        modifiers.resolve();
    }

    /**
     * Validate the semantics of the previously resolved modifiers.
     */
    public void validateModifiers(AnnotationContext context) {
        // Runs each resolved type's rule group once; because types are deduplicated, a repeated
        // type is checked only once.
        for (ModifierOrAnnotationTypeInfo modifier : modifiers.all()) {
            modifier.getRuleGroup().validate(context);
        }

        for (Annotation annotation : modifiers.getAnnotations()) {
            for (AnnotationParameter annotationParameter : annotation.getParameters()) {
                annotationParameter.validate(context);
            }
        }

        validateMultipleScopes(context);
    }

    private void validateMultipleScopes(AnnotationContext context) {
        // the single-scope check only applies from Version.V172 on
        if (Version.V172.isGreaterThan(context.getDefiningType().getCodeUnitDetails().getVersion())) {
            return;
        }
        // Counts GLOBAL, PUBLIC and PRIVATE; for example, global public gives 2 and adds one
        // error.
        int scopeCount = 0;
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            scopeCount++;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            scopeCount++;
        }
        if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
            scopeCount++;
        }
        if (scopeCount > 1) {
            context.addError(I18nSupport.getLabel("declarations.single.scope"));
        }
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }
}
