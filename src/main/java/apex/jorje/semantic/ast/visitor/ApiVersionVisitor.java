/*
 * Walks a unit's tree with a ValueScope<Version> to pick up an API version. It descends through
 * top-level types, triggers, anonymous classes and modifier nodes until it reaches an annotation.
 * It then reads that annotation's apiVersion parameter and stores the parsed version in the scope.
 * The visitor keeps no state of its own, so one shared instance serves every walk.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.Version;

/**
 * Reads the API version a file-based unit asks for: an annotation of its top-level type with an
 * {@code apiVersion} parameter holding the internal version number. Inner types are not looked
 * at; a unit without one keeps the default.
 */
public final class ApiVersionVisitor extends AstVisitor<ValueScope<Version>> {
    private static final String API_VERSION = "apiVersion";
    private static final ApiVersionVisitor INSTANCE = new ApiVersionVisitor();

    private ApiVersionVisitor() {
    }

    public static ApiVersionVisitor get() {
        return INSTANCE;
    }

    @Override
    public boolean visit(UserClass node, ValueScope<Version> scope) {
        // The answer for a class decides its whole subtree: a nested class answers false, so
        // nothing below it is walked.
        return TypeInfoUtil.isTopLevel(node.getDefiningType());
    }

    @Override
    public boolean visit(UserInterface node, ValueScope<Version> scope) {
        return TypeInfoUtil.isTopLevel(node.getDefiningType());
    }

    @Override
    public boolean visit(UserEnum node, ValueScope<Version> scope) {
        return TypeInfoUtil.isTopLevel(node.getDefiningType());
    }

    @Override
    public boolean visit(UserTrigger node, ValueScope<Version> scope) {
        // Triggers and anonymous classes are entered without any top-level test.
        return true;
    }

    @Override
    public boolean visit(AnonymousClass node, ValueScope<Version> scope) {
        return true;
    }

    @Override
    public boolean visit(ModifierNode node, ValueScope<Version> scope) {
        // Answering true lets the walk continue past a modifier node; the default false would stop
        // it there.
        return true;
    }

    @Override
    public boolean visit(Annotation node, ValueScope<Version> scope) {
        AnnotationParameter parameter = node.getParameter(API_VERSION);
        // Either the parameter or its value may be absent; in both cases the scope keeps whatever
        // value it already had.
        if (parameter != null && parameter.getValue() != null) {
            String value = parameter.getValue().match(AnnotationParameter.GET_VALUE);
            // Only an all-digit string is accepted. For example, "45" becomes
            // Version.fromInternal(45), while "45.0" or "-1" is ignored.
            if (value != null && value.matches("\\d+")) {
                scope.setValue(Version.fromInternal(Integer.parseInt(value)));
            }
        }
        // Answering false keeps the walk out of everything under the annotation, since the
        // parameter has already been read from the node here.
        return false;
    }
}
