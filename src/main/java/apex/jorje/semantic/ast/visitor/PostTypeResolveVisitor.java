/*
 * Runs after types are resolved and builds per-type symbol state while validating modifiers. On
 * entering a class, anonymous class, enum, interface or trigger, it creates virtual method tables
 * into a shared error multimap and attaches that type's errors to the node. For a class with a
 * fully resolved hierarchy, it also checks interface implementations and static method clashes. On
 * leaving types, fields, properties, parameters and local variables, it validates their modifiers
 * and annotations. Entering a method adds `this` (for instance methods) and the parameters to the
 * symbol table. Locals are created when a variable declaration ends, but when a catch block
 * starts.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.compilation.VirtualMethodsCreator;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.LocalContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.HashMap;
import java.util.Map;

public class PostTypeResolveVisitor extends AstVisitor<SymbolScope> {

    /**
     * Store `this` variables for all object types. Prevents duplication of errors.
     */
    private final Map<TypeInfo, LocalInfo> typeToThis;

    /**
     * It's important that this visitor not be run multiple times, otherwise we can
     * get duplicate errors... everything in here is state-modifying.
     */
    private final ListMultimap<TypeInfo, CompilationException> errors = ArrayListMultimap.create();

    public PostTypeResolveVisitor() {
        typeToThis = new HashMap<>();
    }

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        // VirtualMethodsCreator appends any problems to the multimap under this type. get returns
        // that type's list, which is empty when there were none, and the whole list is attached to
        // the node.
        VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));

        // Do not remove this if guard.
        //      If we do not have a complete hierarchy, we can not safely enforce visibility, and so we will skip
        //      any checks on overriding that would lead to errors if part of the hierarchy is unresolved.
        if (node.getDefiningType().parents().isResolved()) {
            // Both checks report through the scope rather than the shared multimap.
            PostTypeResolveVisitorUtil.validateInterfaceImplementations(node, scope);
            // Need to validate that user does not create a new method in the subclass that is already defined, as static, in the superclass.
            PostTypeResolveVisitorUtil.validateNoStaticMethodClashes(node, scope);
        }
        return true;
    }

    @Override
    public void visitEnd(UserClass node, SymbolScope scope) {
        AnnotationContext context = new TypeContext(node, scope);
        // The order is: duplicate-annotation counts, then the class's own modifier rules, then the
        // test-setup rules. All of these run once the class's members have been visited.
        PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
        node.getModifiers().validateModifiers(context);
        // Only classes get the test-setup check. Its errors are reported through the TypeContext
        // built above.
        PostTypeResolveVisitorUtil.validateTestSetupClass(context, node);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public void visitEnd(UserEnum node, SymbolScope scope) {
        AnnotationContext context = new TypeContext(node, scope);
        PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
        node.getModifiers().validateModifiers(context);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public void visitEnd(UserInterface node, SymbolScope scope) {
        AnnotationContext context = new TypeContext(node, scope);
        PostTypeResolveVisitorUtil.validateOneAnnotationPerType(node, scope);
        node.getModifiers().validateModifiers(context);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        // Triggers get the virtual method step, but this visitor has no end-of-node modifier check
        // for them.
        VirtualMethodsCreator.create(errors, scope.getSymbols(), node.getDefiningType());
        scope.getErrors().markInvalid(node, errors.get(node.getDefiningType()));
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        // Don't add to symbol table yet, because then modifier scanning will have us trying to define a variable
        // before it's needed.
        return true;
    }

    @Override
    public void visitEnd(VariableDeclaration node, SymbolScope scope) {
        // The local is created only after the declaration's child nodes have been visited. Each of
        // its modifiers then validates itself through its own rule group against a LocalContext.
        node.createLocal(scope);

        AnnotationContext context = new LocalContext(node, scope);
        for (ModifierOrAnnotationTypeInfo modifierType : node.getLocalInfo().getModifiers().all()) {
            modifierType.getRuleGroup().validate(context);
        }
    }

    @Override
    public boolean visit(VariableDeclarationStatements node, SymbolScope scope) {
        // The shared declared type is resolved on entry, before the contained declarations are
        // visited and their locals are created at their own visitEnd.
        node.resolveType(scope.getSymbols());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        // The catch variable is created on entry, before the block's body is visited.
        node.createLocal(scope);
        return true;
    }

    @Override
    public void visitEnd(Property node, SymbolScope scope) {
        // Properties and fields share FieldContext but read their modifiers through differently
        // named getters.
        AnnotationContext context = FieldContext.create(node, scope);
        node.getModifiersNode().validateModifiers(context);
    }

    @Override
    public void visitEnd(Field node, SymbolScope scope) {
        AnnotationContext context = FieldContext.create(node, scope);
        node.getModifiers().validateModifiers(context);
    }

    @Override
    public void visitEnd(Parameter node, SymbolScope scope) {
        AnnotationContext context = new ParameterContext(node, scope);
        node.getModifiers().validateModifiers(context);
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // Only user-defined methods have their modifiers validated here; generated methods skip
        // this step.
        if (node.getMethodInfo().getGenerated().isUserDefined) {
            AnnotationContext annCtx = new MethodContext(node, scope);
            node.getModifiersNode().validateModifiers(annCtx);
        }

        // Static methods get no `this` variable.
        if (!node.getMethodInfo().getModifiers().has(ModifierTypeInfos.STATIC)) {
            LocalInfo thisVar;
            // Reuse the `this` variable already created for this type.
            if (typeToThis.containsKey(node.getMethodInfo().getDefiningType())) {
                thisVar = typeToThis.get(node.getMethodInfo().getDefiningType());
            } else { // This is the first time we visited this type's `this` variable
                thisVar = LocalInfo.buildThis(node.getMethodInfo().getDefiningType());
                typeToThis.put(node.getMethodInfo().getDefiningType(), thisVar);
            }
            // If adding the variable to the symbol table fails, the failure is recorded as an
            // error at the `this` location.
            scope.getErrors().addIfError(node, thisVar.getLoc(),
                    scope.getSymbols().variables().add(thisVar));
        }
        for(Parameter parameter : node.getMethodInfo().getParameters()) {
            // A failed add is reported at that parameter's own location.
            scope.getErrors().addIfError(node, parameter.getLoc(),
                    scope.getSymbols().variables().add(parameter.getVariable()));
        }
        return true;
    }

    @Override
    public boolean visit(BridgeMethodCreator node, SymbolScope scope) {
        // Bridge methods are added to the symbol tables when the creator node is entered.
        node.createMethods(scope.getSymbols());
        return true;
    }

    @Override
    public void visitEnd(ModifierNode node, SymbolScope scope) {
        // Each modifier node is resolved after its children have been visited.
        node.resolve();
    }
}
