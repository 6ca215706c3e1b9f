/*
 * Sorts the members of a parsed anonymous block into fields, methods, properties and inner types,
 * and wraps the block's loose statements into one generated method. create feeds each non-null
 * block member to the private Builder, whose _case overloads append to per-kind immutable list
 * builders. Field and property members also add a statement, so their declarations stay in source
 * order with the other statements. After all members are dispatched, execute builds a static void
 * method named execute around those statements and appends it to the methods. The constructor then
 * freezes every builder into a list.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class AnonymousClassMembers {
    private final List<Field> fields;
    private final List<Method> methods;
    private final List<Property> properties;
    private final List<Compilation> innerTypes;

    private AnonymousClassMembers(Builder builder) {
        fields = builder.fieldBuilder.build();
        methods = builder.methodBuilder.build();
        properties = builder.propertyBuilder.build();
        innerTypes = builder.innerTypesBuilder.build();
    }

    /**
     * Builds the generated entry method. Its body is the anonymous Statement below, which forwards
     * each pass to the collected statements in source order.
     */
    private static Method execute(
            final AnonymousClass node,
            final TypeInfo classType,
            final Location loc,
            final List<AstNode> executeStatements) {
        final Statement root = new Statement(node) {
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                for (AstNode statement : executeStatements) {
                    statement.traverse(visitor, scope);
                }
            }

            public void validate(SymbolResolver symbols, ValidationScope scope) {
                // The statements are validated inside a pseudo block that is pushed on the scope
                // and popped in finally, even if a statement's validation throws.
                scope.pushAnonymousPseudoBlock();
                try {
                    for (AstNode statement : executeStatements) {
                        statement.validate(symbols, scope);
                        // One invalid statement marks the whole body invalid, but the loop keeps
                        // going, so later statements still report their own errors.
                        if (scope.getErrors().isInvalid(statement)) {
                            scope.getErrors().markInvalid(this);
                        }
                    }
                } finally {
                    scope.popAnonymousPseudoBlock();
                }
            }

            public void emit(Emitter emitter) {
                // The executed-statement marker is emitted first, at loc, which create passes as
                // ANONYMOUS_BLOCK. Proxy mode on the proxy method table is on only while the
                // statements emit.
                emitter.emitStatementExecuted(loc, false, false);
                emitter.getProxyMethodTable().setProxy(true);
                for (AstNode statement : executeStatements) {
                    statement.emit(emitter);
                }
                emitter.getProxyMethodTable().setProxy(false);
            }

            public Location getLoc() {
                return loc;
            }
        };

        // Starts from the class type's modifiers and adds the explicit-statement-executed and
        // static modifiers for the generated method.
        final ModifierGroup newModifiers = classType
                .getModifiers()
                .copy()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();

        // Registered as an internally generated void method named execute, defined on the
        // anonymous class type, with root as its body.
        return MethodFactory.create(node,
                                    StandardMethodInfo
                                            .builder()
                                            .setDefiningType(classType)
                                            .setReturnType(TypeInfos.VOID)
                                            .setName("execute")
                                            .setModifiers(newModifiers)
                                            .setGenerated(Generated.INTERNAL),
                                    root
        );
    }

    public static AnonymousClassMembers create(
            final AnonymousClass node,
            Errors errors,
            SourceFile source,
            TypeInfo classType,
            CompilationUnit.AnonymousBlockUnit body) {
        final Builder builder = new Builder(errors, source, node);

        // Null members are skipped. Each remaining member calls back the Builder _case overload
        // that matches its kind.
        for (BlockMember member : AstNodeFactory.filterNotNull(body.members)) {
            member._switch(builder);
        }

        // This must come after the loop, because it freezes the statements collected so far. It
        // also puts execute last in the methods list, after every user-declared method.
        builder.methodBuilder.add(
                execute(node, classType, Locations.ANONYMOUS_BLOCK, builder.statementBuilder.build())
        );

        return new AnonymousClassMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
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
     * Dispatch target for the block member kinds. A single statement list keeps source order
     * across statement, field and property members, while the other builders collect one member
     * kind each.
     */
    private static class Builder implements BlockMember.SwitchBlock {
        private final Errors errors;
        private final SourceFile source;
        private final AnonymousClass node;
        private final ImmutableList.Builder<AstNode> statementBuilder;
        private final ImmutableList.Builder<Field> fieldBuilder;
        private final ImmutableList.Builder<Method> methodBuilder;
        private final ImmutableList.Builder<Property> propertyBuilder;
        private final ImmutableList.Builder<Compilation> innerTypesBuilder;

        private Builder(
                Errors errors, SourceFile source, AnonymousClass node) {
            this.errors = errors;
            this.source = source;
            this.node = node;
            this.statementBuilder = ImmutableList.builder();
            this.fieldBuilder = ImmutableList.builder();
            this.methodBuilder = ImmutableList.builder();
            this.propertyBuilder = ImmutableList.builder();
            this.innerTypesBuilder = ImmutableList.builder();
        }

        public void _case(BlockMember.StmntBlockMember x) {
            statementBuilder.add(AstNodeFactory.create(node, x.stmnt));
        }

        /**
         * Static statement blocks are not expected inside an anonymous block, so reaching this
         * case throws UnexpectedCodePathException.
         */
        public void _case(BlockMember.StaticStmntBlockMember x) {
            throw new UnexpectedCodePathException();
        }

        public void _case(BlockMember.FieldMember field) {
            // A field member gives both a declaration statement, which ends up in execute's body
            // in source order, and one Field node per declared variable.
            statementBuilder.add(AstNodeFactory.create(node, field.variableDecls));
            fieldBuilder.addAll(FieldFactory.createFields(node, field.variableDecls));

        }

        public void _case(BlockMember.MethodMember method) {
            methodBuilder.add(MethodFactory.createUserMethod(node, method.methodDecl));
        }

        public void _case(BlockMember.PropertyMember property) {
            // A property member with a null declaration is dropped entirely. Otherwise it records
            // both a statement and a Property node.
            if (property.propertyDecl != null) {
                statementBuilder.add(AstNodeFactory.create(node, property));
                propertyBuilder.add(AstNodeFactory.create(errors, node, property.propertyDecl));
            }
        }

        public void _case(BlockMember.InnerClassMember innerClass) {
            // Inner classes, interfaces and enums are rewrapped as the matching compilation unit
            // variants and built with this anonymous class as their parent.
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node, CompilationUnit._ClassDeclUnit(innerClass.body)));
        }

        public void _case(BlockMember.InnerInterfaceMember innerInterface) {
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node, CompilationUnit._InterfaceDeclUnit(innerInterface.body)));
        }

        public void _case(BlockMember.InnerEnumMember innerEnum) {
            innerTypesBuilder.add(AstNodeFactory.create(errors, source, node, CompilationUnit._EnumDeclUnit(innerEnum.body)));
        }
    }
}
