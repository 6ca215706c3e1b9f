/*
 * Walks the apex-parser tree top-down and builds apex.jorje.data.ast nodes. An entry point
 * (trigger, typeDeclaration, or triggerBlockMember for anonymous code) descends through
 * declarations and members into statements and expressions, each converter calling the next.
 * Queries, searches and upsert fields go to a QueryConverter, which is built with this converter
 * and the same ParseErrors. A construct the nodes cannot hold is reported and then converted as
 * near as possible, so the walk goes on. ApexParserWrapper keeps no unit once any error has been
 * recorded.
 */
package apex.jorje.semantic.compiler.parser;

import static apex.jorje.semantic.compiler.parser.ParseErrors.loc;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;

import io.github.apexdevtools.apexparser.ApexLexer;
import io.github.apexdevtools.apexparser.ApexParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Converts the apex-parser tree of declarations, statements and expressions into the
 * apex.jorje.data.ast nodes. What the nodes cannot hold is reported as an error.
 */
final class AstConverter {
    /**
     * Shared with the wrapper and the query converter; any report made here makes the wrapper
     * return an InvalidDeclUnit.
     */
    private final ParseErrors errors;
    /**
     * In a trigger, Trigger.name reads a trigger variable.
     */
    private final boolean inTrigger;
    private final QueryConverter queries;

    AstConverter(ParseErrors errors, boolean inTrigger) {
        this.errors = errors;
        this.inTrigger = inTrigger;
        // The query converter receives this converter, so it can reuse the expression, type and
        // identifier conversions.
        this.queries = new QueryConverter(this, errors);
    }

    // Units and declarations

    CompilationUnit trigger(ApexParser.TriggerUnitContext ctx) {
        // Each trigger case becomes one usage. No BEFORE token means after, and an operation that
        // is not insert, update or delete is taken as undelete.
        List<TriggerUsage> usages = map(ctx.triggerCase(), usage -> new TriggerUsage(loc(usage),
                usage.BEFORE() != null ? new TriggerWhen.TriggerBefore() : new TriggerWhen.TriggerAfter(),
                usage.INSERT() != null ? new TriggerAction.TriggerInsert()
                        : usage.UPDATE() != null ? new TriggerAction.TriggerUpdate()
                        : usage.DELETE() != null ? new TriggerAction.TriggerDelete()
                        : new TriggerAction.TriggerUndelete()));
        // The first id names the trigger and the second becomes the single entry of the name list.
        // The body members convert as anonymous members do.
        return CompilationUnit._TriggerDeclUnit(identifier(ctx.id(0)), ImmutableList.of(identifier(ctx.id(1))),
                Optional.empty(), usages, map(ctx.triggerBlock().triggerBlockMember(), this::triggerBlockMember));
    }

    BlockMember triggerBlockMember(ApexParser.TriggerBlockMemberContext ctx) {
        // An anonymous or trigger member is either a statement or a declaration, and the
        // declaration form carries its own modifiers.
        if (ctx.statement() != null) {
            return BlockMember._StmntBlockMember(statement(ctx.statement()));
        }
        ApexParser.TriggerMemberDeclarationContext member = ctx.triggerMemberDeclaration();
        return member(modifiers(ctx.modifier()), member.methodDeclaration(), member.fieldDeclaration(),
                member.propertyDeclaration(), member.classDeclaration(), member.interfaceDeclaration(),
                member.enumDeclaration());
    }

    CompilationUnit typeDeclaration(ApexParser.TypeDeclarationContext ctx) {
        List<Modifier> modifiers = modifiers(ctx.modifier());
        // Class and interface are tested first; anything else is converted as an enum.
        if (ctx.classDeclaration() != null) {
            return CompilationUnit._ClassDeclUnit(classDecl(modifiers, ctx.classDeclaration()));
        }
        if (ctx.interfaceDeclaration() != null) {
            return CompilationUnit._InterfaceDeclUnit(interfaceDecl(modifiers, ctx.interfaceDeclaration()));
        }
        return CompilationUnit._EnumDeclUnit(enumDecl(modifiers, ctx.enumDeclaration()));
    }

    private ClassDecl classDecl(List<Modifier> modifiers, ApexParser.ClassDeclarationContext ctx) {
        Identifier name = identifier(ctx.id());
        List<BlockMember> members = new ArrayList<>();
        for (ApexParser.ClassBodyDeclarationContext body : ctx.classBody().classBodyDeclaration()) {
            // A block at class level is an initializer. STATIC makes it a static one, and without
            // STATIC it is an instance block.
            if (body.block() != null) {
                Stmnt block = block(body.block());
                members.add(body.STATIC() != null ? BlockMember._StaticStmntBlockMember(block) : BlockMember._StmntBlockMember(block));
            } else if (body.memberDeclaration() != null) {
                ApexParser.MemberDeclarationContext member = body.memberDeclaration();
                List<Modifier> memberModifiers = modifiers(body.modifier());
                // Constructors are tested here because member() has no constructor case.
                members.add(member.constructorDeclaration() != null
                        ? BlockMember._MethodMember(constructor(memberModifiers, member.constructorDeclaration()))
                        : member(memberModifiers, member.methodDeclaration(), member.fieldDeclaration(),
                                member.propertyDeclaration(), member.classDeclaration(),
                                member.interfaceDeclaration(), member.enumDeclaration()));
            }
        }
        // The name's location stands for the whole declaration. The superclass is present only
        // with an extends type, and the interface list is empty without implements.
        return new ClassDecl(name.loc, modifiers, name, Optional.empty(), optional(ctx.typeRef(), this::typeRef),
                ctx.typeList() == null ? ImmutableList.of() : typeRefs(ctx.typeList()), members);
    }

    private InterfaceDecl interfaceDecl(List<Modifier> modifiers, ApexParser.InterfaceDeclarationContext ctx) {
        Identifier name = identifier(ctx.id());
        Optional<TypeRef> superInterface = Optional.empty();
        if (ctx.typeList() != null) {
            // InterfaceDecl holds a single super-interface, so a second one is reported and only
            // the first is kept.
            if (ctx.typeList().typeRef().size() > 1) {
                errors.unsupported(ctx.typeList());
            }
            superInterface = Optional.of(typeRef(ctx.typeList().typeRef(0)));
        }
        // Interface methods carry modifiers, a return type, a name and parameters, but never a
        // body.
        List<BlockMember> members = map(ctx.interfaceBody().interfaceMethodDeclaration(), method ->
                BlockMember._MethodMember(new MethodDecl(modifiers(method.modifier()), returnType(method.typeRef(), method.VOID()),
                        identifier(method.id()), formalParameters(method.formalParameters()), Optional.empty())));
        return new InterfaceDecl(name.loc, modifiers, name, Optional.empty(), superInterface, members);
    }

    private EnumDecl enumDecl(List<Modifier> modifiers, ApexParser.EnumDeclarationContext ctx) {
        Identifier name = identifier(ctx.id());
        return new EnumDecl(name.loc, modifiers, name,
                ctx.enumConstants() == null ? ImmutableList.of() : map(ctx.enumConstants().id(), this::identifier));
    }

    /**
     * A member of a class, trigger or anonymous block; exactly one of the contexts is present.
     */
    private BlockMember member(List<Modifier> modifiers, ApexParser.MethodDeclarationContext method,
            ApexParser.FieldDeclarationContext field, ApexParser.PropertyDeclarationContext property,
            ApexParser.ClassDeclarationContext inner, ApexParser.InterfaceDeclarationContext innerInterface,
            ApexParser.EnumDeclarationContext innerEnum) {
        // The branches run in a fixed order and enum is the fallback, so a caller must pass
        // exactly one non-null context.
        if (method != null) {
            return BlockMember._MethodMember(new MethodDecl(modifiers, returnType(method.typeRef(), method.VOID()),
                    identifier(method.id()), formalParameters(method.formalParameters()),
                    optional(method.block(), this::block)));
        }
        if (field != null) {
            return BlockMember._FieldMember(variableDecls(modifiers, field.typeRef(), field.variableDeclarators()));
        }
        if (property != null) {
            return BlockMember._PropertyMember(property(modifiers, property));
        }
        if (inner != null) {
            return BlockMember._InnerClassMember(classDecl(modifiers, inner));
        }
        if (innerInterface != null) {
            return BlockMember._InnerInterfaceMember(interfaceDecl(modifiers, innerInterface));
        }
        return BlockMember._InnerEnumMember(enumDecl(modifiers, innerEnum));
    }

    private MethodDecl constructor(List<Modifier> modifiers, ApexParser.ConstructorDeclarationContext ctx) {
        // A dotted constructor name such as A.B(...) is reported, and the first id is kept as the
        // name.
        if (ctx.qualifiedName().id().size() > 1) {
            errors.unsupported(ctx.qualifiedName());
        }
        return new MethodDecl(modifiers, Optional.empty(), identifier(ctx.qualifiedName().id(0)),
                formalParameters(ctx.formalParameters()), Optional.of(block(ctx.block())));
    }

    /**
     * A method's return type; void is the type named void, as no type means a constructor.
     */
    private Optional<TypeRef> returnType(ApexParser.TypeRefContext type, TerminalNode voidNode) {
        // For "void foo()" the result is a ClassTypeRef named void at the void token. Only
        // constructor() passes an empty return type.
        return Optional.of(type != null ? typeRef(type) : voidType(voidNode));
    }

    private static TypeRef voidType(TerminalNode voidNode) {
        // No type arguments and a single name: the written void token.
        return TypeRef._ClassTypeRef(Optional.empty(), ImmutableList.of(tokenIdentifier(voidNode)), Optional.empty());
    }

    private List<FormalParameter> formalParameters(ApexParser.FormalParametersContext ctx) {
        // A method without parameters has no list context and gets an empty list.
        return ctx.formalParameterList() == null ? ImmutableList.of() : map(ctx.formalParameterList().formalParameter(),
                parameter -> new FormalParameter(modifiers(parameter.modifier()), typeRef(parameter.typeRef()),
                        identifier(parameter.id())));
    }

    private PropertyDecl property(List<Modifier> modifiers, ApexParser.PropertyDeclarationContext ctx) {
        Optional<PropertyGetter> getter = Optional.empty();
        Optional<PropertySetter> setter = Optional.empty();
        for (ApexParser.PropertyBlockContext block : ctx.propertyBlock()) {
            // Each accessor keeps at most one modifier. With more, the block is reported and only
            // the first is used.
            if (block.modifier().size() > 1) {
                errors.unsupported(block);
            }
            Optional<Modifier> modifier = block.modifier().isEmpty() ? Optional.empty() : Optional.of(modifier(block.modifier(0)));
            // The first get and the first set are kept. A repeated accessor, as in "get; get;",
            // falls to the report below. An accessor without a block, as in "get;", has no body.
            if (block.getter() != null && !getter.isPresent()) {
                getter = Optional.of(new PropertyGetter(loc(block), modifier, optional(block.getter().block(), this::block)));
            } else if (block.setter() != null && !setter.isPresent()) {
                setter = Optional.of(new PropertySetter(loc(block), modifier, optional(block.setter().block(), this::block)));
            } else {
                errors.unsupported(block);
            }
        }
        return new PropertyDecl(modifiers, typeRef(ctx.typeRef()), identifier(ctx.id()), getter, setter);
    }

    private VariableDecls variableDecls(List<Modifier> modifiers, ApexParser.TypeRefContext type,
            ApexParser.VariableDeclaratorsContext ctx) {
        // Every declarator shares the modifiers and type. For "Integer a = 1, b;", a gets the
        // expression 1 and b none.
        return new VariableDecls(modifiers, typeRef(type), map(ctx.variableDeclarator(),
                decl -> new VariableDecl(identifier(decl.id()), optional(decl.expression(), this::expr))));
    }

    // Modifiers and annotations

    private List<Modifier> modifiers(List<ApexParser.ModifierContext> ctx) {
        return map(ctx, this::modifier);
    }

    private Modifier modifier(ApexParser.ModifierContext ctx) {
        // Computed from the whole modifier context; the annotation branch builds its own location.
        Location loc = loc(ctx);
        if (ctx.annotation() != null) {
            return annotation(ctx.annotation());
        }
        // The first token decides the keyword, so "with sharing" and "without sharing" are told
        // apart by WITH and WITHOUT alone.
        switch (ctx.getStart().getType()) {
            case ApexLexer.GLOBAL:
                return Modifier._GlobalModifier(loc);
            case ApexLexer.PUBLIC:
                return Modifier._PublicModifier(loc);
            case ApexLexer.PROTECTED:
                return Modifier._ProtectedModifier(loc);
            case ApexLexer.PRIVATE:
                return Modifier._PrivateModifier(loc);
            case ApexLexer.TRANSIENT:
                return Modifier._TransientModifier(loc);
            case ApexLexer.STATIC:
                return Modifier._StaticModifier(loc);
            case ApexLexer.ABSTRACT:
                return Modifier._AbstractModifier(loc);
            case ApexLexer.FINAL:
                return Modifier._FinalModifier(loc);
            case ApexLexer.WEBSERVICE:
                return Modifier._WebServiceModifier(loc);
            case ApexLexer.OVERRIDE:
                return Modifier._OverrideModifier(loc);
            case ApexLexer.VIRTUAL:
                return Modifier._VirtualModifier(loc);
            case ApexLexer.TESTMETHOD:
                return Modifier._TestMethodModifier(loc);
            case ApexLexer.WITH:
                return Modifier._WithSharingModifier(loc);
            case ApexLexer.WITHOUT:
                return Modifier._WithoutSharingModifier(loc);
            // After the report a with sharing modifier is still returned, so the member keeps
            // converting. The recorded error makes the wrapper drop the unit.
            default:
                // inherited sharing has no modifier node
                errors.unsupported(ctx);
                return Modifier._WithSharingModifier(loc);
        }
    }

    private Modifier annotation(ApexParser.AnnotationContext ctx) {
        List<AnnotationParameter> parameters = new ArrayList<>();
        // Two written forms: name = value pairs, or one bare value.
        if (ctx.elementValuePairs() != null) {
            for (ApexParser.ElementValuePairContext pair : ctx.elementValuePairs().elementValuePair()) {
                parameters.add(new AnnotationParameter.AnnotationKeyValue(loc(pair), identifier(pair.id()),
                        annotationValue(pair.elementValue())));
            }
        } else if (ctx.elementValue() != null) {
            Expr value = annotationLiteral(ctx.elementValue());
            // A bare value is kept only when it is a string literal, as in @X('a'); any other bare
            // value is reported and no parameter is added.
            if (value instanceof Expr.LiteralExpr && ((Expr.LiteralExpr) value).type == LiteralType.STRING) {
                parameters.add(new AnnotationParameter.AnnotationString(loc(ctx.elementValue()),
                        written(ctx.elementValue())));
            } else {
                errors.unsupported(ctx.elementValue());
            }
        }
        List<Identifier> names = map(ctx.qualifiedName().id(), this::identifier);
        // A dotted annotation name becomes one identifier holding its full text, for example
        // "A.B".
        Identifier name = names.size() == 1 ? names.get(0) : new Identifier(loc(ctx.qualifiedName()),
                ParseErrors.text(ctx.qualifiedName()));
        return Modifier._Annotation(loc(ctx), name, parameters);
    }

    private AnnotationValue annotationValue(ApexParser.ElementValueContext ctx) {
        Expr value = annotationLiteral(ctx);
        if (value instanceof Expr.LiteralExpr) {
            Expr.LiteralExpr literal = (Expr.LiteralExpr) value;
            // Only true, false and strings have annotation value nodes. Numbers, null and other
            // expressions are reported, and false is returned after the report.
            switch (literal.type) {
                case TRUE:
                    return new AnnotationValue.TrueAnnotationValue();
                case FALSE:
                    return new AnnotationValue.FalseAnnotationValue();
                case STRING:
                    return new AnnotationValue.StringAnnotationValue(literal.loc, written(ctx));
                default:
                    break;
            }
        }
        errors.unsupported(ctx);
        return new AnnotationValue.FalseAnnotationValue();
    }

    /**
     * An annotation's string value as written between its quotes, escapes kept, as the printers
     * print it.
     */
    private static String written(ApexParser.ElementValueContext ctx) {
        // Drops the first and last characters, the quotes. For the text 'a\n' the result keeps the
        // backslash and n, unlike the unescape() used for literals.
        String quoted = ParseErrors.text(ctx);
        return quoted.substring(1, quoted.length() - 1);
    }

    private Expr annotationLiteral(ApexParser.ElementValueContext ctx) {
        // Gives null when the value is not an expression. Null fails every instanceof test in the
        // callers, so they report it.
        return ctx.expression() != null ? expr(ctx.expression()) : null;
    }

    // Types and names

    TypeRef typeRef(ApexParser.TypeRefContext ctx) {
        List<Identifier> names = new ArrayList<>();
        Optional<List<TypeRef>> arguments = Optional.empty();
        // Names build up one by one, and type arguments may only follow the last one. For
        // Map<String, Integer> this gives the names [Map] and the arguments [String, Integer],
        // while Outer<X>.Inner is reported.
        for (ApexParser.TypeNameContext name : ctx.typeName()) {
            if (arguments.isPresent()) {
                // type arguments are held only on the last name
                errors.unsupported(ctx);
            }
            // A type name without an id child takes its identifier from its first token.
            names.add(name.id() != null ? identifier(name.id()) : tokenIdentifier(name.getStart()));
            // Replaced on each name, so after the loop this holds the last name's arguments or
            // none.
            arguments = optional(name.typeArguments(), arg -> typeRefs(arg.typeList()));
        }
        TypeRef type = TypeRef._ClassTypeRef(Optional.empty(), names, arguments);
        // One ArrayTypeRef wraps per bracket pair, so Integer[][] becomes an array of an array of
        // Integer.
        for (int i = 0; i < ctx.arraySubscripts().LBRACK().size(); i++) {
            type = TypeRef._ArrayTypeRef(type);
        }
        return type;
    }

    private List<TypeRef> typeRefs(ApexParser.TypeListContext ctx) {
        return map(ctx.typeRef(), this::typeRef);
    }

    Identifier identifier(ParserRuleContext ctx) {
        // The text comes from the source span of the context, with its location.
        return new Identifier(loc(ctx), ParseErrors.text(ctx));
    }

    private static Identifier tokenIdentifier(TerminalNode node) {
        return tokenIdentifier(node.getSymbol());
    }

    private static Identifier tokenIdentifier(Token token) {
        return new Identifier(loc(token), token.getText());
    }

    // Statements

    private Stmnt block(ApexParser.BlockContext ctx) {
        // A block's statements convert in order, and an empty block gives an empty list.
        return Stmnt._BlockStmnt(loc(ctx), map(ctx.statement(), this::statement));
    }

    private Optional<Stmnt> optionalStatement(ApexParser.StatementContext ctx) {
        return optional(ctx, this::statement);
    }

    Stmnt statement(ApexParser.StatementContext ctx) {
        Location loc = loc(ctx);
        // The statement alternatives are tried in turn. DML is the fallback, so a new statement
        // kind needs its own branch before it.
        if (ctx.block() != null) {
            return block(ctx.block());
        }
        if (ctx.localVariableDeclarationStatement() != null) {
            ApexParser.LocalVariableDeclarationContext decl = ctx.localVariableDeclarationStatement().localVariableDeclaration();
            return Stmnt._VariableDeclStmnt(variableDecls(modifiers(decl.modifier()), decl.typeRef(), decl.variableDeclarators()));
        }
        if (ctx.expressionStatement() != null) {
            return Stmnt._ExpressionStmnt(loc, expr(ctx.expressionStatement().expression()));
        }
        if (ctx.ifStatement() != null) {
            return ifStatement(loc, ctx.ifStatement());
        }
        if (ctx.switchStatement() != null) {
            return switchStatement(loc, ctx.switchStatement());
        }
        if (ctx.forStatement() != null) {
            ApexParser.ForStatementContext forCtx = ctx.forStatement();
            // The loop body is optional, as for while loops.
            return Stmnt._ForLoop(loc, forControl(forCtx.forControl()), optionalStatement(forCtx.statement()));
        }
        if (ctx.whileStatement() != null) {
            ApexParser.WhileStatementContext whileCtx = ctx.whileStatement();
            return Stmnt._WhileLoop(loc, expr(whileCtx.parExpression().expression()), optionalStatement(whileCtx.statement()));
        }
        if (ctx.doWhileStatement() != null) {
            ApexParser.DoWhileStatementContext doCtx = ctx.doWhileStatement();
            // A do loop's body is always a block, and its condition follows it.
            return Stmnt._DoLoop(loc, block(doCtx.block()), expr(doCtx.parExpression().expression()));
        }
        if (ctx.tryStatement() != null) {
            ApexParser.TryStatementContext tryCtx = ctx.tryStatement();
            // Each catch type is a qualified name with no type arguments. The finally block is
            // optional.
            return Stmnt._TryCatchFinallyBlock(loc, block(tryCtx.block()),
                    map(tryCtx.catchClause(), catchCtx -> new CatchBlock(
                            new FormalParameter(modifiers(catchCtx.modifier()), TypeRef._ClassTypeRef(Optional.empty(),
                                    map(catchCtx.qualifiedName().id(), this::identifier), Optional.empty()),
                                    identifier(catchCtx.id())),
                            block(catchCtx.block()))),
                    optional(tryCtx.finallyBlock(), finallyCtx -> new FinallyBlock(block(finallyCtx.block()))));
        }
        if (ctx.returnStatement() != null) {
            // A return expression is optional.
            return Stmnt._ReturnStmnt(loc, optional(ctx.returnStatement().expression(), this::expr));
        }
        if (ctx.throwStatement() != null) {
            return Stmnt._ThrowStmnt(loc, expr(ctx.throwStatement().expression()));
        }
        if (ctx.breakStatement() != null) {
            return Stmnt._BreakStmnt(loc);
        }
        if (ctx.continueStatement() != null) {
            return Stmnt._ContinueStmnt(loc);
        }
        if (ctx.runAsStatement() != null) {
            ApexParser.RunAsStatementContext runAs = ctx.runAsStatement();
            // "System.runAs(u)" gives one expression. A runAs without an expression list gives an
            // empty one.
            return Stmnt._RunAsBlock(loc, expressions(runAs.expressionList()), block(runAs.block()));
        }
        return dml(loc, ctx);
    }

    private Stmnt dml(Location loc, ApexParser.StatementContext ctx) {
        if (ctx.insertStatement() != null) {
            // An access level is reported, but the DML node is still built from the expression.
            accessLevel(ctx.insertStatement().accessLevel());
            return Stmnt._DmlInsertStmnt(loc, expr(ctx.insertStatement().expression()));
        }
        if (ctx.updateStatement() != null) {
            accessLevel(ctx.updateStatement().accessLevel());
            return Stmnt._DmlUpdateStmnt(loc, expr(ctx.updateStatement().expression()));
        }
        if (ctx.deleteStatement() != null) {
            accessLevel(ctx.deleteStatement().accessLevel());
            return Stmnt._DmlDeleteStmnt(loc, expr(ctx.deleteStatement().expression()));
        }
        if (ctx.undeleteStatement() != null) {
            accessLevel(ctx.undeleteStatement().accessLevel());
            return Stmnt._DmlUndeleteStmnt(loc, expr(ctx.undeleteStatement().expression()));
        }
        if (ctx.upsertStatement() != null) {
            ApexParser.UpsertStatementContext upsert = ctx.upsertStatement();
            accessLevel(upsert.accessLevel());
            return Stmnt._DmlUpsertStmnt(loc, expr(upsert.expression()),
                    optional(upsert.qualifiedName(), queries::fieldIdentifier));
        }
        // Merge is the fallback, so every other statement kind must be tested before here. Its two
        // expressions go in written order.
        ApexParser.MergeStatementContext merge = ctx.mergeStatement();
        accessLevel(merge.accessLevel());
        return Stmnt._DmlMergeStmnt(loc, expr(merge.expression(0)), expr(merge.expression(1)));
    }

    /**
     * DML run "as user" or "as system" has no node.
     */
    private void accessLevel(ApexParser.AccessLevelContext ctx) {
        // An absent access level is null and reports nothing.
        if (ctx != null) {
            errors.unsupported(ctx);
        }
    }

    /**
     * An if with its else-if chain as one node.
     */
    private Stmnt ifStatement(Location loc, ApexParser.IfStatementContext ctx) {
        List<IfBlock> ifBlocks = new ArrayList<>();
        Optional<ElseBlock> elseBlock = Optional.empty();
        ApexParser.IfStatementContext current = ctx;
        // The else-if chain is walked as a loop, not by recursion. "if (a) x; else if (b) y; else
        // z;" gives the if blocks [a: x, b: y] and the else z.
        while (current != null) {
            ifBlocks.add(new IfBlock(expr(current.parExpression().expression()), statement(current.statement(0))));
            ApexParser.StatementContext otherwise = current.ELSE() != null ? current.statement(1) : null;
            current = null;
            // An else whose statement is itself an if continues the chain; any other else ends it
            // as the else block.
            if (otherwise != null && otherwise.ifStatement() != null) {
                current = otherwise.ifStatement();
            } else if (otherwise != null) {
                elseBlock = Optional.of(new ElseBlock(statement(otherwise)));
            }
        }
        return Stmnt._IfElseBlock(loc, ifBlocks, elseBlock);
    }

    /**
     * The compiler has no switch statement, so a switch is reported by its head as written
     * ("switch on x"). Each value of a when becomes a case; the block goes with the last value of
     * its when. when else is the default case. A when that declares a typed variable has no node.
     */
    private Stmnt switchStatement(Location loc, ApexParser.SwitchStatementContext ctx) {
        // The reported text runs from the switch keyword to the end of its expression. A switch
        // starting at 100 whose expression stops at 110 takes 11 characters, "switch on x".
        errors.unsupported(loc, ParseErrors.text(ctx).substring(0,
                ctx.expression().getStop().getStopIndex() + 1 - ctx.getStart().getStartIndex()));
        List<Case> cases = new ArrayList<>();
        for (ApexParser.WhenControlContext when : ctx.whenControl()) {
            // Each when body is wrapped as a one-element statement list.
            List<Stmnt> body = ImmutableList.of(block(when.block()));
            ApexParser.WhenValueContext value = when.whenValue();
            if (value.ELSE() != null) {
                cases.add(new Case.DefaultCase(body));
            } else if (value.id() != null) {
                // No case is added for a typed when, so its block is dropped.
                errors.unsupported(value);
            } else {
                List<ApexParser.WhenLiteralContext> literals = value.whenLiteral();
                // Only the last value carries the block, so "when 1, 2 { b }" gives case 1 with no
                // statements and then case 2 with b.
                for (int i = 0; i < literals.size(); i++) {
                    cases.add(new Case.NormalCase(whenLiteral(literals.get(i)),
                            i == literals.size() - 1 ? body : ImmutableList.of()));
                }
            }
        }
        return Stmnt._SwitchStatement(loc, expr(ctx.expression()), cases);
    }

    private Expr whenLiteral(ApexParser.WhenLiteralContext ctx) {
        if (ctx.whenLiteral() != null) {
            // A parenthesised value keeps its parentheses as a NestedExpr.
            return Expr._NestedExpr(whenLiteral(ctx.whenLiteral()));
        }
        if (ctx.id() != null) {
            return Expr._VariableExpr(Optional.empty(), ImmutableList.of(identifier(ctx.id())));
        }
        // The literal is an integer, long, string or null, tested in that order.
        TerminalNode literal = ctx.IntegerLiteral() != null ? ctx.IntegerLiteral() : ctx.LongLiteral() != null
                ? ctx.LongLiteral() : ctx.StringLiteral() != null ? ctx.StringLiteral() : ctx.NULL();
        Expr value = literal(literal.getSymbol());
        // the signs before a number, innermost last
        List<ParseTree> children = ctx.children;
        // The children before the literal are the sign tokens, wrapped nearest first. For "-+5", +
        // wraps 5 first and - wraps that, giving NEGATIVE(POSITIVE(5)).
        for (int i = children.indexOf(literal) - 1; i >= 0; i--) {
            Token sign = ((TerminalNode) children.get(i)).getSymbol();
            value = Expr._PrefixExpr(loc(sign), sign.getType() == ApexLexer.SUB ? PrefixOp.NEGATIVE : PrefixOp.POSITIVE, value);
        }
        return value;
    }

    private ForControl forControl(ApexParser.ForControlContext ctx) {
        // "for (Account a : accounts)" gives the type Account and an init that binds a to
        // accounts.
        if (ctx.enhancedForControl() != null) {
            ApexParser.EnhancedForControlContext each = ctx.enhancedForControl();
            return new ForControl.EnhancedForControl(Optional.of(typeRef(each.typeRef())),
                    new ForInit(ImmutableList.of(identifier(each.id())), expr(each.expression())));
        }
        Optional<ForInits> inits = optional(ctx.forInit(), this::forInits);
        Optional<Expr> control = Optional.empty();
        if (ctx.forUpdate() != null) {
            // CStyleForControl holds one update. With "i++, j++" the list is reported and i++
            // kept.
            List<Expr> updates = expressions(ctx.forUpdate().expressionList());
            if (updates.size() > 1) {
                errors.unsupported(ctx.forUpdate());
            }
            control = Optional.of(updates.get(0));
        }
        // The init, the condition and the update are each optional, as in "for (;;)".
        return new ForControl.CStyleForControl(inits, optional(ctx.expression(), this::expr), control);
    }

    /**
     * A declaration gives a typed init per name; a list of assignments to names an untyped one.
     */
    private ForInits forInits(ApexParser.ForInitContext ctx) {
        if (ctx.localVariableDeclaration() != null) {
            ApexParser.LocalVariableDeclarationContext decl = ctx.localVariableDeclaration();
            // A modifier such as final on a loop variable is reported, and the declaration is
            // still converted.
            if (!decl.modifier().isEmpty()) {
                errors.unsupported(decl);
            }
            return new ForInits(Optional.of(typeRef(decl.typeRef())), map(decl.variableDeclarators().variableDeclarator(),
                    var -> new ForInit(ImmutableList.of(identifier(var.id())), var.expression() == null ? null : expr(var.expression()))));
        }
        List<ForInit> inits = new ArrayList<>();
        for (ApexParser.ExpressionContext exprCtx : ctx.expressionList().expression()) {
            Expr init = expr(exprCtx);
            // A bare name, dotted or not, such as i or a.b, gives an init without a value.
            if (init instanceof Expr.VariableExpr && !((Expr.VariableExpr) init).dottedExpr.isPresent()) {
                // Assignments with =, such as "i = 0", give the names and the right side. Other
                // forms, such as "i += 1" or a call, are reported and skipped.
                inits.add(new ForInit(((Expr.VariableExpr) init).names, null));
            } else if (init instanceof Expr.AssignmentExpr && ((Expr.AssignmentExpr) init).op == AssignmentOp.EQUALS
                    && ((Expr.AssignmentExpr) init).left instanceof Expr.VariableExpr
                    && !((Expr.VariableExpr) ((Expr.AssignmentExpr) init).left).dottedExpr.isPresent()) {
                inits.add(new ForInit(((Expr.VariableExpr) ((Expr.AssignmentExpr) init).left).names,
                        ((Expr.AssignmentExpr) init).right));
            } else {
                errors.unsupported(exprCtx);
            }
        }
        return new ForInits(Optional.empty(), inits);
    }

    // Expressions

    private List<Expr> expressions(ApexParser.ExpressionListContext ctx) {
        // A null list, as with "foo()", gives an empty list.
        return ctx == null ? ImmutableList.of() : map(ctx.expression(), this::expr);
    }

    Expr expr(ApexParser.ExpressionContext ctx) {
        // The kind of expression is chosen by context subclass. All forms with two operands fall
        // through to binary().
        if (ctx instanceof ApexParser.PrimaryExpressionContext) {
            return primary(((ApexParser.PrimaryExpressionContext) ctx).primary());
        }
        if (ctx instanceof ApexParser.DotExpressionContext) {
            return dot((ApexParser.DotExpressionContext) ctx);
        }
        if (ctx instanceof ApexParser.MethodCallExpressionContext) {
            ApexParser.MethodCallContext call = ((ApexParser.MethodCallExpressionContext) ctx).methodCall();
            List<Expr> arguments = expressions(call.expressionList());
            // this(...) and super(...) are constructor calls, located at the call.
            if (call.THIS() != null) {
                return Expr._ThisMethodCallExpr(loc(call), arguments);
            }
            if (call.SUPER() != null) {
                return Expr._SuperMethodCallExpr(loc(call), arguments);
            }
            // A plain call foo(x) has one name and no target; calls after a dot are built by
            // dot().
            return Expr._MethodCallExpr(Optional.empty(), ImmutableList.of(identifier(call.id())), arguments);
        }
        if (ctx instanceof ApexParser.ArrayExpressionContext) {
            ApexParser.ArrayExpressionContext array = (ApexParser.ArrayExpressionContext) ctx;
            return Expr._ArrayExpr(loc(ctx), expr(array.expression(0)), expr(array.expression(1)));
        }
        if (ctx instanceof ApexParser.NewExpressionContext) {
            return Expr._NewExpr(loc(ctx), creator(((ApexParser.NewExpressionContext) ctx).creator()));
        }
        if (ctx instanceof ApexParser.CastExpressionContext) {
            ApexParser.CastExpressionContext cast = (ApexParser.CastExpressionContext) ctx;
            return Expr._CastExpr(loc(ctx), typeRef(cast.typeRef()), expr(cast.expression()));
        }
        if (ctx instanceof ApexParser.SubExpressionContext) {
            return Expr._NestedExpr(expr(((ApexParser.SubExpressionContext) ctx).expression()));
        }
        if (ctx instanceof ApexParser.PostOpExpressionContext) {
            ApexParser.PostOpExpressionContext post = (ApexParser.PostOpExpressionContext) ctx;
            // A postfix expression is located at its operator, the last token, and a prefix one at
            // its first token.
            return Expr._PostfixExpr(loc(ctx.getStop()), expr(post.expression()), post.INC() != null ? PostfixOp.INC : PostfixOp.DEC);
        }
        if (ctx instanceof ApexParser.PreOpExpressionContext) {
            ApexParser.PreOpExpressionContext pre = (ApexParser.PreOpExpressionContext) ctx;
            PrefixOp op = pre.ADD() != null ? PrefixOp.POSITIVE : pre.SUB() != null ? PrefixOp.NEGATIVE
                    : pre.INC() != null ? PrefixOp.INC : PrefixOp.DEC;
            return Expr._PrefixExpr(loc(ctx.getStart()), op, expr(pre.expression()));
        }
        if (ctx instanceof ApexParser.NegExpressionContext) {
            ApexParser.NegExpressionContext neg = (ApexParser.NegExpressionContext) ctx;
            return Expr._PrefixExpr(loc(ctx.getStart()), neg.BANG() != null ? PrefixOp.NOT : PrefixOp.BITWISE_NOT,
                    expr(neg.expression()));
        }
        if (ctx instanceof ApexParser.InstanceOfExpressionContext) {
            ApexParser.InstanceOfExpressionContext instance = (ApexParser.InstanceOfExpressionContext) ctx;
            return Expr._InstanceOf(loc(ctx), expr(instance.expression()), typeRef(instance.typeRef()));
        }
        if (ctx instanceof ApexParser.CondExpressionContext) {
            ApexParser.CondExpressionContext cond = (ApexParser.CondExpressionContext) ctx;
            return Expr._TernaryExpr(expr(cond.expression(0)), expr(cond.expression(1)), expr(cond.expression(2)));
        }
        if (ctx instanceof ApexParser.AssignExpressionContext) {
            ApexParser.AssignExpressionContext assign = (ApexParser.AssignExpressionContext) ctx;
            // Child 1 is the operator token that sits between the two operands.
            return Expr._AssignmentExpr(expr(assign.expression(0)), assignmentOp(assign.getChild(1)), expr(assign.expression(1)));
        }
        return binary(ctx);
    }

    /**
     * The operators between two operands: arithmetic, shifts and bitwise ones give a BinaryExpr,
     * comparisons and logical ones a BooleanExpr.
     */
    private Expr binary(ApexParser.ExpressionContext ctx) {
        // The operands are the first and second expression children, converted before the operator
        // is chosen.
        Expr left = expr(ctx.getRuleContext(ApexParser.ExpressionContext.class, 0));
        Expr right = expr(ctx.getRuleContext(ApexParser.ExpressionContext.class, 1));
        // the operator tokens lie between the operands
        List<Token> op = new ArrayList<>();
        // Every child between the operands is an operator token, so <=, >=, <<, >> and >>> arrive
        // as two or three tokens.
        for (int i = 1; i < ctx.getChildCount() - 1; i++) {
            op.add(((TerminalNode) ctx.getChild(i)).getSymbol());
        }
        // The split tokens must touch. In "a > > b" the second '>' starts at 7 while the first
        // stops at 5, so the second is reported.
        for (int i = 1; i < op.size(); i++) {
            if (op.get(i).getStartIndex() != op.get(i - 1).getStopIndex() + 1) {
                errors.syntax(op.get(i), Optional.empty());
            }
        }
        int first = op.get(0).getType();
        switch (first) {
            case ApexLexer.MUL:
                return Expr._BinaryExpr(left, BinaryOp.MULTIPLICATION, right);
            case ApexLexer.DIV:
                return Expr._BinaryExpr(left, BinaryOp.DIVISION, right);
            case ApexLexer.ADD:
                return Expr._BinaryExpr(left, BinaryOp.ADDITION, right);
            case ApexLexer.SUB:
                return Expr._BinaryExpr(left, BinaryOp.SUBTRACTION, right);
            case ApexLexer.BITAND:
                return Expr._BinaryExpr(left, BinaryOp.AND, right);
            case ApexLexer.CARET:
                return Expr._BinaryExpr(left, BinaryOp.XOR, right);
            case ApexLexer.BITOR:
                return Expr._BinaryExpr(left, BinaryOp.OR, right);
            case ApexLexer.TRIPLEEQUAL:
                return Expr._BooleanExpr(left, BooleanOp.TRIPLE_EQUAL, right);
            case ApexLexer.TRIPLENOTEQUAL:
                return Expr._BooleanExpr(left, BooleanOp.NOT_TRIPLE_EQUAL, right);
            case ApexLexer.EQUAL:
                return Expr._BooleanExpr(left, BooleanOp.DOUBLE_EQUAL, right);
            case ApexLexer.NOTEQUAL:
                return Expr._BooleanExpr(left, BooleanOp.NOT_EQUAL, right);
            case ApexLexer.LESSANDGREATER:
                return Expr._BooleanExpr(left, BooleanOp.ALT_NOT_EQUAL, right);
            case ApexLexer.AND:
                return Expr._BooleanExpr(left, BooleanOp.AND, right);
            case ApexLexer.OR:
                return Expr._BooleanExpr(left, BooleanOp.OR, right);
            case ApexLexer.LT:
                // A single '<' is less than and a second '<' makes a left shift. Otherwise the
                // second token makes it less than or equal.
                return op.size() == 1 ? Expr._BooleanExpr(left, BooleanOp.LESS_THAN, right)
                        : op.get(1).getType() == ApexLexer.LT ? Expr._BinaryExpr(left, BinaryOp.LEFT_SHIFT, right)
                        : Expr._BooleanExpr(left, BooleanOp.LESS_THAN_EQUAL, right);
            case ApexLexer.GT:
                // A single '>' is greater than. Three tokens are an unsigned shift, a second '>' a
                // signed shift, and otherwise the result is greater than or equal.
                return op.size() == 1 ? Expr._BooleanExpr(left, BooleanOp.GREATER_THAN, right)
                        : op.size() == 3 ? Expr._BinaryExpr(left, BinaryOp.UNSIGNED_RIGHT_SHIFT, right)
                        : op.get(1).getType() == ApexLexer.GT ? Expr._BinaryExpr(left, BinaryOp.RIGHT_SHIFT, right)
                        : Expr._BooleanExpr(left, BooleanOp.GREATER_THAN_EQUAL, right);
            default:
                // the null-coalescing operator has no node
                errors.unsupported(ctx);
                // The report is followed by the left operand alone, and the right one is dropped.
                return left;
        }
    }

    private static AssignmentOp assignmentOp(ParseTree op) {
        switch (((TerminalNode) op).getSymbol().getType()) {
            case ApexLexer.ADD_ASSIGN:
                return AssignmentOp.ADDITION_EQUALS;
            case ApexLexer.SUB_ASSIGN:
                return AssignmentOp.SUBTRACTION_EQUALS;
            case ApexLexer.MUL_ASSIGN:
                return AssignmentOp.MULTIPLICATION_EQUALS;
            case ApexLexer.DIV_ASSIGN:
                return AssignmentOp.DIVISION_EQUALS;
            case ApexLexer.AND_ASSIGN:
                return AssignmentOp.AND_EQUALS;
            case ApexLexer.OR_ASSIGN:
                return AssignmentOp.OR_EQUALS;
            case ApexLexer.XOR_ASSIGN:
                return AssignmentOp.XOR_EQUALS;
            case ApexLexer.LSHIFT_ASSIGN:
                return AssignmentOp.LEFT_SHIFT_EQUALS;
            case ApexLexer.RSHIFT_ASSIGN:
                return AssignmentOp.RIGHT_SHIFT_EQUALS;
            case ApexLexer.URSHIFT_ASSIGN:
                return AssignmentOp.UNSIGNED_RIGHT_SHIFT_EQUALS;
            default:
                // Every token that is not a compound assignment is taken as plain =.
                return AssignmentOp.EQUALS;
        }
    }

    private Expr primary(ApexParser.PrimaryContext ctx) {
        if (ctx instanceof ApexParser.ThisPrimaryContext) {
            return Expr._ThisVariableExpr(loc(ctx));
        }
        if (ctx instanceof ApexParser.SuperPrimaryContext) {
            return Expr._SuperVariableExpr(loc(ctx));
        }
        if (ctx instanceof ApexParser.LiteralPrimaryContext) {
            // The start token carries the literal's type and text.
            return literal(ctx.getStart());
        }
        if (ctx instanceof ApexParser.TypeRefPrimaryContext) {
            return Expr._ClassRefExpr(loc(ctx), typeRef(((ApexParser.TypeRefPrimaryContext) ctx).typeRef()));
        }
        if (ctx instanceof ApexParser.VoidPrimaryContext) {
            return Expr._ClassRefExpr(loc(ctx), voidType(((ApexParser.VoidPrimaryContext) ctx).VOID()));
        }
        if (ctx instanceof ApexParser.IdPrimaryContext) {
            return Expr._VariableExpr(Optional.empty(), ImmutableList.of(identifier(((ApexParser.IdPrimaryContext) ctx).id())));
        }
        if (ctx instanceof ApexParser.SoqlPrimaryContext) {
            // The node keeps both the query's source text and its converted form.
            return Expr._SoqlExpr(loc(ctx), ParseErrors.text(ctx), queries.query(((ApexParser.SoqlPrimaryContext) ctx).soqlLiteral().query()));
        }
        // SOSL is the last primary alternative, so the cast here assumes every other kind was
        // handled above.
        return Expr._SoslExpr(loc(ctx), ParseErrors.text(ctx), queries.search(((ApexParser.SoslPrimaryContext) ctx).soslLiteral()));
    }

    /**
     * A name after a dot joins the names of a variable or call before it; after any other
     * expression it starts new names with that expression as the dotted one. In a trigger,
     * Trigger.name is a trigger variable; Package.Version.name is a package version.
     */
    private Expr dot(ApexParser.DotExpressionContext ctx) {
        // After the report the expression converts as if a plain dot had been written.
        if (ctx.QUESTIONDOT() != null) {
            // safe navigation has no node
            errors.unsupported(ctx);
        }
        Expr target = expr(ctx.expression());
        ApexParser.DotMethodCallContext call = ctx.dotMethodCall();
        // The name comes from the call when one follows the dot, and otherwise from the bare name.
        Identifier name = identifier(call != null ? call.anyId() : ctx.anyId());
        Optional<Expr> dotted = Optional.of(target);
        List<Identifier> names = ImmutableList.of(name);
        if (target instanceof Expr.VariableExpr) {
            Expr.VariableExpr variable = (Expr.VariableExpr) target;
            // Outside a trigger, "Trigger.new" stays an ordinary two-name variable. Inside one it
            // becomes a TriggerVariableExpr spanning from Trigger to new. The match ignores case
            // and excludes calls such as Trigger.foo().
            if (call == null && !variable.dottedExpr.isPresent() && isName(variable, "trigger") && inTrigger) {
                return Expr._TriggerVariableExpr(Locations.from(variable.names.get(0).loc, name.loc), name);
            }
            // "Package.Version.Request" gives a PackageVersionExpr named Request; unlike the
            // trigger case, this applies anywhere.
            if (call == null && !variable.dottedExpr.isPresent() && isName(variable, "package", "version")) {
                return Expr._PackageVersionExpr(Locations.from(variable.names.get(0).loc, name.loc), name.value);
            }
            // A variable target merges its names: a.b.c becomes one VariableExpr with the names
            // [a, b, c]. Any other target, such as foo() in foo().c, becomes the dotted expression
            // of new names.
            dotted = variable.dottedExpr;
            names = ImmutableList.<Identifier>builder().addAll(variable.names).add(name).build();
        }
        // "a.b.m(x)" becomes a MethodCallExpr with no target, the names [a, b, m] and the argument
        // x.
        return call == null ? Expr._VariableExpr(dotted, names)
                : Expr._MethodCallExpr(dotted, names, expressions(call.expressionList()));
    }

    private static boolean isName(Expr.VariableExpr variable, String... names) {
        // The number of names must equal the number of words, and each pair is compared without
        // regard to case.
        if (variable.names.size() != names.length) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (!variable.names.get(i).value.equalsIgnoreCase(names[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The object a new expression creates: a list, set or map (empty, sized or copied, or with its
     * values), an object from name and value pairs, or a call of a constructor.
     */
    private NewObject creator(ApexParser.CreatorContext ctx) {
        List<Identifier> names = new ArrayList<>();
        Optional<List<TypeRef>> arguments = Optional.empty();
        // As in typeRef, only the last name may carry type arguments, and arguments before a later
        // name are reported.
        for (ApexParser.IdCreatedNamePairContext pair : ctx.createdName().idCreatedNamePair()) {
            if (arguments.isPresent()) {
                errors.unsupported(ctx.createdName());
            }
            names.add(identifier(pair.anyId()));
            arguments = optional(pair.typeList(), this::typeRefs);
        }
        TypeRef type = TypeRef._ClassTypeRef(Optional.empty(), names, arguments);
        // Only a single undotted name can be list, set or map, matched lowercased; a dotted name
        // gives an empty kind.
        String kind = names.size() == 1 ? names.get(0).value.toLowerCase() : "";
        if (ctx.arrayCreatorRest() != null) {
            ApexParser.ArrayCreatorRestContext array = ctx.arrayCreatorRest();
            // "new Integer[3]" is a list init with size 3, while "new Integer[]{1, 2}" is a list
            // literal of an array of Integer.
            TypeRef arrayType = TypeRef._ArrayTypeRef(type);
            return array.arrayInitializer() != null
                    ? NewObject._NewListLiteral(arrayType, map(array.arrayInitializer().expression(), this::expr))
                    : NewObject._NewListInit(arrayType, optional(array.expression(), this::expr));
        }
        if (ctx.mapCreatorRest() != null) {
            // "new Map<String, Integer>{'a' => 1}" gives one key and value pair per =>.
            return NewObject._NewMapLiteral(type, map(ctx.mapCreatorRest().mapCreatorRestPair(),
                    pair -> new MapLiteralKeyValue(expr(pair.expression(0)), expr(pair.expression(1)))));
        }
        if (ctx.classCreatorRest() != null) {
            List<Expr> parameters = expressions(ctx.classCreatorRest().arguments().expressionList());
            // With parentheses, list, set and map take at most one argument, an optional source.
            // For "new Set<Id>(ids)" the from is ids, and with a second argument the first is kept
            // after a report.
            if (kind.equals("list") || kind.equals("set") || kind.equals("map")) {
                if (parameters.size() > 1) {
                    errors.unsupported(ctx.classCreatorRest());
                }
                Optional<Expr> from = parameters.isEmpty() ? Optional.empty() : Optional.of(parameters.get(0));
                return kind.equals("list") ? NewObject._NewListInit(type, from)
                        : kind.equals("set") ? NewObject._NewSetInit(type, from) : NewObject._NewMapInit(type, from);
            }
            // When every argument is name = value, as in "new Account(Name = 'x')", the result is
            // a key-value object. Otherwise, including empty parentheses, it is a constructor
            // call.
            return isKeyValues(parameters) ? NewObject._NewKeyValue(type, map(parameters, parameter -> new NameValueParameter(
                    ((Expr.VariableExpr) ((Expr.AssignmentExpr) parameter).left).names.get(0), ((Expr.AssignmentExpr) parameter).right)))
                    : NewObject._NewStandard(type, parameters);
        }
        // The brace form with values: "new List<Integer>{1, 2}" gives a list literal and "new
        // Set<String>{}" an empty set.
        List<Expr> values = ctx.setCreatorRest() == null ? ImmutableList.of() : map(ctx.setCreatorRest().expression(), this::expr);
        if (kind.equals("list")) {
            return NewObject._NewListLiteral(type, values);
        }
        if (kind.equals("set")) {
            return NewObject._NewSetLiteral(type, values);
        }
        // A map in braces holds no plain values, so only the empty "new Map<K, V>{}" is accepted
        // here.
        if (kind.equals("map") && values.isEmpty()) {
            return NewObject._NewMapLiteral(type, ImmutableList.of());
        }
        // Other brace forms, such as "new Foo{1}", are reported and then converted as a list
        // literal.
        errors.unsupported(ctx);
        return NewObject._NewListLiteral(type, values);
    }

    /**
     * True when every parameter is name = value.
     */
    private static boolean isKeyValues(List<Expr> parameters) {
        for (Expr parameter : parameters) {
            // Each argument must be a plain = assignment whose left side is a variable.
            if (!(parameter instanceof Expr.AssignmentExpr) || ((Expr.AssignmentExpr) parameter).op != AssignmentOp.EQUALS
                    || !(((Expr.AssignmentExpr) parameter).left instanceof Expr.VariableExpr)) {
                return false;
            }
            Expr.VariableExpr name = (Expr.VariableExpr) ((Expr.AssignmentExpr) parameter).left;
            // The name must be one undotted identifier, so "a.b = 1" does not count.
            if (name.dottedExpr.isPresent() || name.names.size() != 1) {
                return false;
            }
        }
        // An empty argument list is not key-value, so "new Foo()" is a standard call.
        return !parameters.isEmpty();
    }

    /**
     * A literal token with its value: Integer, Long, BigDecimal, Double (a number ending in d),
     * the unescaped String, or none for true, false and null.
     */
    Expr literal(Token token) {
        Location loc = loc(token);
        String text = token.getText();
        try {
            switch (token.getType()) {
                case ApexLexer.IntegerLiteral:
                    // A value out of int range, such as 2147483648, throws here and is caught
                    // below.
                    return Expr._LiteralExpr(loc, LiteralType.INTEGER, Integer.valueOf(text));
                case ApexLexer.LongLiteral:
                    // The suffix letter is dropped before parsing, so "5L" becomes 5.
                    return Expr._LiteralExpr(loc, LiteralType.LONG, Long.valueOf(text.substring(0, text.length() - 1)));
                case ApexLexer.NumberLiteral:
                    char last = Character.toLowerCase(text.charAt(text.length() - 1));
                    // A trailing d, in either case, makes a Double, so "1.5d" is 1.5. Any other
                    // number is a BigDecimal that keeps its written scale, so "1.50" keeps two
                    // digits.
                    return last == 'd' ? Expr._LiteralExpr(loc, LiteralType.DOUBLE, Double.valueOf(text.substring(0, text.length() - 1)))
                            : Expr._LiteralExpr(loc, LiteralType.DECIMAL, new BigDecimal(text));
                case ApexLexer.StringLiteral:
                    return Expr._LiteralExpr(loc, LiteralType.STRING, unescape(text));
                case ApexLexer.BooleanLiteral:
                    // The comparison ignores case, so "TRUE" is true and any other boolean text is
                    // false.
                    return text.equalsIgnoreCase("true") ? Expr._LiteralExpr(loc, LiteralType.TRUE, Boolean.TRUE)
                            : Expr._LiteralExpr(loc, LiteralType.FALSE, Boolean.FALSE);
                default:
                    // The remaining literal token here is null.
                    return Expr._LiteralExpr(loc, LiteralType.NULL, null);
            }
        } catch (NumberFormatException e) {
            // a number out of range
            errors.lexical(loc, text);
            return Expr._LiteralExpr(loc, LiteralType.NULL, null);
        }
    }

    /**
     * The value of a quoted string literal; the lexer has checked its escapes.
     */
    static String unescape(String quoted) {
        StringBuilder value = new StringBuilder();
        // The loop starts after the opening quote and stops before the closing one.
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c != '\\') {
                value.append(c);
                continue;
            }
            // The character after a backslash selects the escape, and the index moves past it.
            c = quoted.charAt(++i);
            switch (c) {
                case 'b':
                    value.append('\b');
                    break;
                case 't':
                    value.append('\t');
                    break;
                case 'n':
                    value.append('\n');
                    break;
                case 'f':
                    value.append('\f');
                    break;
                case 'r':
                    value.append('\r');
                    break;
                case 'u':
                    // The four hex digits after u are read as one char, then skipped.
                    value.append((char) Integer.parseInt(quoted.substring(i + 1, i + 5), 16));
                    i += 4;
                    break;
                default:
                    // Any other escaped character, such as a quote or backslash, stands for
                    // itself.
                    value.append(c);
            }
        }
        return value.toString();
    }

    // Helpers

    static <T, R> List<R> map(List<T> items, Function<T, R> convert) {
        // The list is sized to the input, keeps its order, and cannot be modified by callers.
        List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(convert.apply(item));
        }
        return Collections.unmodifiableList(result);
    }

    static <T, R> Optional<R> optional(T item, Function<T, R> convert) {
        // The conversion runs only for a present item, so null parse-tree children become empty
        // Optionals.
        return item == null ? Optional.empty() : Optional.of(convert.apply(item));
    }
}
