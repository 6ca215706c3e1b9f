/*
 * Builds the member lists of a trigger from its parsed body. Each non-null body member is
 * dispatched through a Builder visitor. Statements, field declarations and property resets become
 * statements of a synthesized invoke method, while fields, user methods, properties and inner
 * types go to their own lists. After the body is processed, create appends the generated invoke
 * method and an empty constructor, and the lists are frozen as immutable lists exposed through the
 * getters.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;

public class UserTriggerMembers {

    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    private UserTriggerMembers(Builder builder) {
        fields = builder.fieldBuilder.build();
        methods = builder.methodBuilder.build();
        properties = builder.propertyBuilder.build();
        innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * Builds a void, internally generated method named "invoke" and flagged as the trigger invoke.
     * Its body first emits a statement-executed marker at the trigger name location, then emits
     * each collected statement in body order.
     */
    private static Method invoke(UserTrigger node, TypeInfo triggerType, Location loc, List<AstNode> invokeStatements) {
        Statement root = new MultiStatement(node, Locations.NONE, invokeStatements, emitter -> {
            emitter.emitStatementExecuted(loc, false, false);
            for (AstNode statement : invokeStatements) {
                statement.emit(emitter);
            }
        });

        return MethodFactory.create(
                node,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("invoke")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL)
                        .setTriggerInvoke(),
                root);
    }

    /**
     * Builds an internally generated "<init>" constructor whose body emits nothing.
     */
    private static Method emptyConstructor(UserTrigger node, TypeInfo triggerType) {
        Statement root = new SimpleStatement(node, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
            }
        };

        return MethodFactory.create(
                node,
                StandardMethodInfo.builder()
                        .setDefiningType(triggerType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(triggerType.getModifiers())
                        .setGenerated(Generated.INTERNAL),
                root);
    }

    public static UserTriggerMembers create(
            UserTrigger node,
            Errors errors,
            SourceFile source,
            TypeInfo triggerType,
            CompilationUnit.TriggerDeclUnit body) {

        Builder builder = new Builder(errors, source, node);
        // Null members are dropped before dispatch; _switch calls the Builder's matching _case
        // overload.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members)) {
            member._switch(builder);
        }
        // Invoke is built after the loop so it sees every collected statement; an empty body still
        // gets an invoke that emits only the marker. The resulting method order is user methods in
        // declaration order, then invoke, then the constructor.
        builder.methodBuilder.add(invoke(node, triggerType, body.name.loc, builder.invokeStatementsBuilder.build()))
                .add(emptyConstructor(node, triggerType));

        return new UserTriggerMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("fields", fields)
                .add("methods", methods)
                .add("properties", properties)
                .add("innerTypes", innerTypes)
                .toString();
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Method> getMethods() {
        return methods;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public List<Compilation> getInnerTypes() {
        return innerTypes;
    }

    /**
     * Visitor used once per create call; it accumulates the member lists and the invoke statements
     * while the body is walked.
     */
    private static class Builder implements BlockMember.SwitchBlock {

        private final Errors errors;
        private final SourceFile source;
        private final UserTrigger node;
        /**
         * Filled in body order, so the generated invoke runs the trigger body's statements, field
         * initializers and property resets in the order they were written.
         */
        private final ImmutableList.Builder<AstNode> invokeStatementsBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(Errors errors, SourceFile source, UserTrigger node) {
            this.errors = errors;
            this.source = source;
            this.node = node;

            this.invokeStatementsBuilder = ImmutableList.builder();
            this.fieldBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.StmntBlockMember p) {
            // Statements in the trigger body become part of the generated invoke method.
            invokeStatementsBuilder.add(AstNodeFactory.create(node, p.stmnt));
        }

        /**
         * Static statement blocks are not expected in a trigger body; reaching one throws instead
         * of being ignored.
         */
        @Override
        public void _case(BlockMember.StaticStmntBlockMember p) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void _case(BlockMember.FieldMember p) {
            // A field declaration also becomes a statement, so its initializer runs inside invoke
            // at its place in the body, in addition to creating the Field members below.
            invokeStatementsBuilder.add(AstNodeFactory.create(node, p.variableDecls));

            fieldBuilder.addAll(FieldFactory.createFields(node, p.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember p) {
            methodBuilder.add(MethodFactory.createUserMethod(node, p.methodDecl));
        }

        @Override
        public void _case(BlockMember.PropertyMember p) {
            // A member with a null property declaration adds nothing to any list.
            if (p.propertyDecl != null) {
                // These three nodes, emitted in order, mark the property line as executed, push a
                // null literal and store it into the property by name. Invoke therefore sets the
                // property to null at its position in the body.
                invokeStatementsBuilder.add(
                        StatementExecuted.createSynthetic(node, p.propertyDecl.name.loc, true, false));
                invokeStatementsBuilder.add(new LiteralExpression(
                        node,
                        new Expr.LiteralExpr(p.propertyDecl.name.loc, LiteralType.NULL, null)));
                invokeStatementsBuilder.add(VariableExpression.createStore(
                        node, JadtFactory.variableExpr(Optional.empty(), p.propertyDecl.name)));
                propertyBuilder.add(AstNodeFactory.create(errors, node, p.propertyDecl));
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember p) {
            // Only inner classes add an executed marker to invoke; the interface and enum cases
            // below register the inner type alone.
            invokeStatementsBuilder.add(
                    StatementExecuted.createSynthetic(node, p.body.loc, false, false));
            // The class body is wrapped as a class declaration unit and built as a nested
            // compilation with this trigger as its parent node.
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node,
                    CompilationUnit._ClassDeclUnit(p.body)));
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember p) {
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node,
                    CompilationUnit._InterfaceDeclUnit(p.body)));
        }

        @Override
        public void _case(BlockMember.InnerEnumMember p) {
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node,
                    CompilationUnit._EnumDeclUnit(p.body)));
        }
    }
}
