/*
 * Reads a field of a Java class named as a class path followed by a field name. Validate requires
 * a trusted defining type and at least two names. It then loads the class, finds the field by
 * reflection and takes the node's type from the field's Java type. Emit uses the stored field to
 * call a static helper on the declaring class, passing the field name.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.lang.reflect.Field;
import java.util.List;

public class JavaVariableExpression extends Expression {

    private final Location loc;
    private final List<Identifier> names;
    private final PrintContext ctx;
    /**
     * Reflected field found by validate; emit reads its declaring class and its name.
     */
    private Field field;

    public JavaVariableExpression(AstNode definingNode, Expr.JavaVariableExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.names = expr.names;
        this.ctx = new PrintContext();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node has no children, so traversal is only visit and visitEnd, and the return value
        // of visit is ignored.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Java expressions are only allowed in trusted code.
        if (!getDefiningType().getCodeUnitDetails().isTrusted()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // A single name has no class part, so at least two are required.
        if (names.size() <= 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        final String className = PrinterUtil.get().getFactory().dottedIdentifier().print(
                names.subList(0, names.size() - 1),
                ctx);
        final String fieldName = PrinterUtil.get().getFactory().identifierPrinter().print(
                names.get(names.size() - 1),
                ctx);
        Class clazz = JavaTypeInfoUtil.get().lookupClass(className);

        if (clazz == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found", className));
            return;
        }

        try {
            // getDeclaredField finds only fields declared on that class itself, not inherited
            // ones; a missing field becomes a validation error.
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException x) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.field.not.found", fieldName, className));
            return;
        }

        // The node's type is mapped from the field's Java type.
        setType(JavaTypeInfoUtil.get().getOrCreate(field.getType()));
    }

    @Override
    public void emit(Emitter emitter) {
        final TypeInfo definingType = JavaTypeInfoUtil.get().getOrCreate(field.getDeclaringClass());
        // The field name is pushed as the String argument of the helper call built below. That
        // helper is invoked statically on the field's declaring class.
        emitter.push(loc, field.getName());
        final AsmMethod asmMethod = AsmMethod.builder()
                .setDefiningTypeAsBytecodeName(definingType)
                .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                .setFunction("__sfdc_getStaticField")
                .invokeStatic()
                .build();
        emitter.emit(loc, asmMethod);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
