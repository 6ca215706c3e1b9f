package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserClassMethods;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;

/**
 * The MEMBER_RESOLVE stage: resolves the types of every field, property and method of the unit and
 * enters them in their type's field and method tables, which are closed when the type is left.
 * The generated constructors are made once the user's ones are known. A property's backing field
 * and accessors are resolved but not entered: the property stands for them.
 */
public class MemberResolveVisitor extends AstVisitor<SymbolScope> {
    /**
     * Above zero while inside a property. Fields and methods met there are its backing field and
     * accessors, so they are resolved but not entered.
     */
    private int propertyDepth;

    /**
     * Type visits only descend. Inner types reach visitEnd first, so their tables close before the
     * outer type's.
     */
    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        close(node);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        close(node);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        close(node);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(UserTrigger node, SymbolScope scope) {
        close(node);
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return true;
    }

    @Override
    public void visitEnd(AnonymousClass node, SymbolScope scope) {
        close(node);
    }

    @Override
    public boolean visit(UserClassMethods node, SymbolScope scope) {
        // Builds the generated methods, then returns true so its children are visited.
        node.createMethods();
        return true;
    }

    @Override
    public boolean visit(UserExceptionMethods node, SymbolScope scope) {
        node.createMethods(scope);
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        if (propertyDepth == 0) {
            scope.getErrors().addIfError(node, node.getLoc(),
                    node.getDefiningType().fields().add(node.getFieldInfo()));
        }
        // The initializer is not walked in this stage.
        return false;
    }

    @Override
    public boolean visit(Property node, SymbolScope scope) {
        node.resolve(scope.getSymbols());
        // The property itself is entered as a field. A failed add, such as a duplicate name, is
        // reported at the property.
        scope.getErrors().addIfError(node, node.getLoc(), node.getDefiningType().fields().add(node.getFieldInfo()));
        // Raised only after the property is entered, so the property counts as a member but its
        // children do not.
        propertyDepth++;
        return true;
    }

    @Override
    public void visitEnd(Property node, SymbolScope scope) {
        // Must stay paired with the increment in visit, or later members of the type would be
        // skipped or wrongly entered.
        propertyDepth--;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // The next stage checks a method's annotations before visiting its children.
        node.getModifiersNode().resolve();
        // Resolved after the modifiers, as the comment above requires.
        node.resolve(scope.getSymbols());
        if (propertyDepth == 0) {
            // A property reports its own type; a method's return type is checked nowhere else.
            TypeInfo returnType = node.getMethodInfo().getReturnType();
            if (!returnType.isResolved()) {
                scope.getErrors().markInvalid(node, Locations.from(node.getReturnTypeRef()),
                        UnresolvedErrorCalculator.getErrors(returnType));
            }
            // A second method with the same signature is reported here, not merged.
            scope.getErrors().addIfError(node, node.getLoc(),
                    node.getDefiningType().methods().addNoDuplicatesAllowed(node.getMethodInfo()));
        }
        // The body is not walked in this stage.
        return false;
    }

    /**
     * Runs at visitEnd, after every member of the type has been added. Fields close before
     * methods.
     */
    private static void close(Compilation node) {
        node.getDefiningType().fields().resolve();
        node.getDefiningType().methods().resolve();
    }
}
