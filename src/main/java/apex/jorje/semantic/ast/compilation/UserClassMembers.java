/*
 * Sorts the members of a class body into statement, static statement, field, method, property and
 * inner type lists, then appends generated methods. create sends each non-null BlockMember to the
 * Builder through _switch, and the matching _case fills immutable list builders. Only when
 * definingNode is null, create then wraps the collected static statements in a generated clinit
 * method. A clone method is added in every case. With a non-null definingNode, static blocks and
 * nested types are rejected with errors instead of being collected. The private constructor
 * freezes the builders into the lists that the getters return.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.StatementExecuted;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class UserClassMembers {
    /**
     * Shared by every generated clone method: global, and marked as explicitly executed.
     */
    private static final ModifierGroup CLONE_MODIFIERS =
            ModifierGroup
                    .builder()
                    .addModifiers(
                            ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                            ModifierTypeInfos.GLOBAL)
                    .build();

    /**
     * Instance-side statements, which UserClass hands to the constructor preamble.
     */
    private final List<Statement> statements;
    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    /**
     * Generates clone(). Its declared return type is the class itself, but its emitted signature
     * returns Object. It is duck-typed, and its body delegates to the system clone on the
     * receiver.
     */
    private static Method createClone(UserClass node, TypeInfo classType) {
        Statement root = new SimpleStatement(node) {
            @Override
            public void emit(Emitter emitter) {
                // aload 0, call the system clone, areturn
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, SystemMethods.cloneObject());
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        return MethodFactory.create(node,
                StandardMethodInfo
                        .builder()
                        .setDefiningType(classType)
                        .setReturnType(classType)
                        .setEmitSignature("clone", TypeInfos.OBJECT)
                        .setName("clone")
                        .setDuckTyped()
                        .setModifiers(CLONE_MODIFIERS)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    /**
     * Generates the static initializer. Its root statement forwards traverse, validate and emit to
     * staticStatements in list order, so static fields, static blocks and synthetic inner-class
     * markers run in the order they were declared.
     */
    private static Method createClinit(
            UserClass node,
            TypeInfo classType,
            Location loc,
            List<Statement> staticStatements) {
        Statement root = new Statement(node) {

            @Override
            public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode node : staticStatements) {
                    node.traverse(visitor, scope);
                }
            }

            @Override
            public final void validate(SymbolResolver symbols, ValidationScope scope) {
                for (AstNode node : staticStatements) {
                    node.validate(symbols, scope);
                }
            }

            @Override
            public Location getLoc() {
                return Locations.NONE;
            }

            @Override
            public void emit(Emitter emitter) {
                // The static statements are emitted inside a SystemModeEmit body for the class
                // type rather than directly.
                Emit body = e -> {
                    for (Statement statement : staticStatements) {
                        statement.emit(e);
                    }
                    // Ends the initializer body with a NOP, after all static
                    // statements.
                    emitter.emit(Locations.NONE, Opcodes.NOP);
                };

                SystemModeEmit.builder().setType(classType).setBody(body).build().emit(emitter);
            }
        };

        // The static modifiers are placed at the class name location, which create passes as
        // body.name.loc.
        ModifierGroup modifiers =
                ModifierGroup
                        .builder()
                        .setLoc(loc)
                        .addModifiers(
                                ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                                ModifierTypeInfos.STATIC)
                        .build();

        return MethodFactory.create(
                node,
                StandardMethodInfo
                        .builder()
                        .setDefiningType(classType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root);
    }

    public static UserClassMembers create(UserClass node, Errors errors, SourceFile source, AstNode definingNode, TypeInfo classType, ClassDecl body) {
        Builder builder = new Builder(errors, source, definingNode, node);
        // Null members are skipped. Within each list, members keep their order in the body.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members)) {
            member._switch(builder);
        }

        // Static statements are still collected when definingNode is non-null, but no clinit is
        // created to run them.
        if (definingNode == null) {
            builder.methodBuilder.add(
                    createClinit(
                            node,
                            classType,
                            body.name.loc,
                            builder.staticStatementBuilder.build()));
        }

        // clone is always added, and always last in the method list, after the user methods and
        // clinit.
        builder.methodBuilder.add(
                createClone(node, classType));

        return new UserClassMembers(builder);
    }

    private UserClassMembers(Builder builder) {
        this.statements = builder.statementBuilder.build();
        this.fields = builder.fieldBuilder.build();
        this.methods = builder.methodBuilder.build();
        this.properties = builder.propertyBuilder.build();
        this.innerTypes = builder.innerTypesBuilder.build();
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

    public List<Statement> getStatements() {
        return statements;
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
     * Visitor over block member kinds. It only accumulates; nothing is built until the private
     * UserClassMembers constructor calls build().
     */
    private static class Builder implements BlockMember.SwitchBlock {
        private final Errors errors;
        private final SourceFile source;
        private final AstNode definingNode;
        private final UserClass node;

        private final ImmutableList.Builder<Statement> staticStatementBuilder;
        private final ImmutableList.Builder<Statement> statementBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(
                Errors errors,
                SourceFile source,
                AstNode definingNode,
                UserClass node) {

            this.errors = errors;
            this.source = source;
            this.definingNode = definingNode;
            this.node = node;

            this.staticStatementBuilder = ImmutableList.builder();
            this.statementBuilder = ImmutableList.builder();
            this.fieldBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.StmntBlockMember x) {
            statementBuilder.add(
                    AstNodeFactory.create(
                            node,
                            x.stmnt));
        }

        @Override
        public void _case(BlockMember.StaticStmntBlockMember x) {

            // Static blocks are accepted only when definingNode is null. Otherwise an error is
            // reported at the block's location and the block is dropped.
            if (definingNode == null) {
                staticStatementBuilder.add(
                        AstNodeFactory.create(
                                node,
                                x.stmnt));
            } else {
                errors.markInvalid(
                    node,
                    Locations.from(x.stmnt),
                    I18nSupport.getLabel("invalid.inner.type.no.static.blocks"));
            }
        }

        @Override
        public void _case(BlockMember.FieldMember field) {
            FieldDeclarationStatements statement =
                    AstNodeFactory.create(node, field.variableDecls);
            // Routing depends on the static modifier. For example, "static Integer a = 1;" goes to
            // the clinit statements and "Integer b = 2;" goes to the preamble statements.
            if (statement.getModifiers().has(ModifierTypeInfos.STATIC)) {
                staticStatementBuilder.add(statement);
            } else {
                statementBuilder.add(statement);
            }
            // The fields built from the same declarations are added whether they are static or
            // not.
            fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            methodBuilder.add(
                    MethodFactory.createUserMethod(node, method.methodDecl));
        }

        @Override
        public void _case(BlockMember.PropertyMember property) {
            // A member with a null property declaration is ignored without an error.
            if (property.propertyDecl != null) {
                Property theProperty = AstNodeFactory.create(errors, node, property.propertyDecl);
                // Only non-static properties add a synthetic executed marker, at the property
                // name, to the instance statements. Static properties add nothing to either
                // statement list.
                if (!theProperty.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    statementBuilder.add(
                            StatementExecuted.createSynthetic(node, property.propertyDecl.name.loc, true, false));
                }
                propertyBuilder.add(theProperty);
            }
        }

        @Override
        public void _case(BlockMember.InnerClassMember innerClass) {
            if (definingNode == null) {
                // Inner classes also add a synthetic marker to the static statements, at the inner
                // body's location. Inner interfaces and enums add none.
                staticStatementBuilder.add(StatementExecuted.createSynthetic(node, innerClass.body.loc, false, false));
                // The inner body is wrapped in its own compilation unit and built with this class
                // as its defining node.
                innerTypesBuilder.add(
                        AstNodeFactory.create(errors, source, node, CompilationUnit._ClassDeclUnit(innerClass.body))
                );
            } else {
                errors.markInvalid(
                        node,
                        innerClass.body.loc,
                        I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }

        @Override
        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
            // Same rule as for inner classes: nested types are accepted only when definingNode is
            // null.
            if (definingNode == null) {
                innerTypesBuilder.add(
                        AstNodeFactory.create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body))
                );
            } else {
                errors.markInvalid(
                        node,
                        innerInterface.body.loc,
                        I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }

        @Override
        public void _case(BlockMember.InnerEnumMember innerEnum) {
            if (definingNode == null) {
                innerTypesBuilder.add(
                        AstNodeFactory.create(errors, source, node, CompilationUnit._EnumDeclUnit(innerEnum.body))
                );
            } else {
                errors.markInvalid(
                        node,
                        innerEnum.body.loc,
                        I18nSupport.getLabel("invalid.inner.type.no.inner.types"));
            }
        }
    }
}
