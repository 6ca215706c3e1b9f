/*
 * Enforces the test annotation rules: a test method may take no parameters, and a test class may
 * not be an exception type. Field contexts are not expected here and throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class TestContextRule implements AnnotationContextRule {
    private static final TestContextRule INSTANCE = new TestContextRule();

    private TestContextRule() {
        // no implementation
    }

    public static TestContextRule get() {
        return INSTANCE;
    }

    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // Any number of parameters above zero produces a single error, not one per parameter.
        if (!method.getParameters().isEmpty()) {
            context.addNodeError(I18nSupport.getLabel("test.method.cannot.have.params"));
        }
    }

    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    public void validate(TypeContext context) {
        // Only the defining type is checked, against the exception type hierarchy known to
        // ExceptionTypeInfoUtil.
        if (ExceptionTypeInfoUtil.isException(context.getDefiningType())) {
            context.addNodeError(I18nSupport.getLabel("test.class.must.not.be.exception"));
        }
    }
}
