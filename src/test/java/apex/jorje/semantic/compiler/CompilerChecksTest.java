/*
 * Runs ApexCompiler end to end on inline Apex source, with StubSymbolProvider, StubAccessEvaluator
 * and StubQueryValidator supplying object types, access checks and query checks. Each test
 * compiles one or more named units and compares a derived string against an expected one. The
 * compared strings are errors rendered as "line:column: message", reference entries, printed
 * statements or query binds. Expected messages come from I18nSupport labels, so most assertions
 * fix the exact column where a problem is reported inside the source strings. Two-unit
 * compilations let one class use another compiled alongside it.
 */
package apex.jorje.semantic.compiler;

import static apex.jorje.services.I18nSupport.getLabel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.expression.BindExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.PackageUploadVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.compiler.parser.ParseException;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.compiler.parser.ParserWrappers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Errors, references, the package upload pass and printing, through {@link ApexCompiler} with the
 * host stand-ins as the example program uses them.
 */
class CompilerChecksTest {

    /**
     * Compiles the named units together, sources given as name, text, name, text, ...
     */
    private static List<CodeUnit> compile(Namespace ns, boolean upload, String... namesAndTexts) {
        // Arguments are read in pairs, so an odd count fails at namesAndTexts[i + 1]; every source
        // gets the same namespace.
        List<SourceFile> sources = new ArrayList<>();
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            sources.add(SourceFile.builder().setKnownName(namesAndTexts[i]).setBody(namesAndTexts[i + 1])
                    .setNamespace(ns).build());
        }
        // Only when upload is true is a PackageUploadVisitor passed; otherwise null. The symbol
        // provider is given an Account object with a Name String field, which the DML and query
        // tests use.
        return ApexCompiler.builder()
                .setInput(new CompilationInput(sources, new StubSymbolProvider("Account: Name String"),
                        new StubAccessEvaluator(ns), new StubQueryValidator(),
                        upload ? new PackageUploadVisitor(ns, false) : null))
                .build()
                .compile();
    }

    /**
     * Default: empty namespace and no upload pass.
     */
    private static List<CodeUnit> compile(String... namesAndTexts) {
        return compile(Namespaces.EMPTY, false, namesAndTexts);
    }

    /**
     * The errors of a unit as "line:column: message".
     */
    private static String errors(CodeUnit unit) {
        // Errors are joined with newlines in reported order, so a unit without errors yields "",
        // the value several tests expect.
        return unit.getErrors().get().stream().map(e -> {
            // Only parse and semantic exceptions carry a location here; any other error type would
            // fail the cast.
            Location loc = e instanceof ParseException p ? p.getLoc() : ((SemanticException) e).getLoc();
            return loc.line + ":" + loc.column + ": " + e.getError();
        }).collect(Collectors.joining("\n"));
    }

    @Test
    void syntaxAndSemanticErrorsHaveLocationAndMessage() {
        assertEquals("3:5: " + getLabel("parser.unexpected.token", "}"),
                errors(compile("Bad", "public class Bad {\n    void m() { Integer x =\n    }\n}").get(0)));
        assertEquals("2:28: " + getLabel("variable.does.not.exist", "y"),
                errors(compile("Sem", "public class Sem {\n    void m() { Integer x = y; }\n}").get(0)));
    }

    @Test
    void referencesNameTheTypesAClassUses() {
        List<CodeUnit> units = compile(
                "A", "public class A {\n    public B bee;\n    public Integer run() {\n"
                        + "        Account acc = new Account();\n        insert acc;\n"
                        + "        return B.twice(1);\n    }\n}",
                "B", "public class B {\n    public static Integer twice(Integer i) { return i * 2; }\n}");
        // Locations point at the using construct, not the type token: 2:14 is the field name bee,
        // 4:17 the local acc, 4:23 the new expression, 5:9 the insert and 6:18 the twice call.
        // Only the insert reference carries a DML operation.
        assertEquals("[A>B 2:14 null, A>Account 4:17 null, A>Account 4:23 null, A>Account 5:9 INSERT, A>B 6:18 null]",
                units.get(0).getReferences().entries().stream()
                        .map(e -> e.getKey() + ">" + e.getValue().getTypeInfo() + " " + e.getValue().getLoc().line
                                + ":" + e.getValue().getLoc().column + " "
                                + e.getValue().getReferenceInfo().getDmlOperation())
                        .collect(Collectors.toList()).toString());
        // B mentions Integer yet records no references.
        assertEquals(0, units.get(1).getReferences().size());
    }

    @Test
    void packageUploadReportsNamesSpellingOutTheNamespace() {
        String[] sources = {"Up", "public class Up {\n    void m() {\n        ns.Helper h = new ns.Helper();\n"
                + "        Helper other = new Helper();\n    }\n}", "Helper", "public class Helper {}"};
        Namespace ns = Namespaces.parse("ns");
        assertEquals("3:27: " + getLabel("explicit.unmanaged") + "\n3:9: " + getLabel("explicit.unmanaged"),
                errors(compile(ns, true, sources).get(0)));
        // Without the upload pass the same sources compile with no errors.
        assertEquals("", errors(compile(ns, false, sources).get(0)));
    }

    @Test
    void printVisitorPrintsCheckedStatements() {
        // Method m covers call, assignment with cast, static call, constructor call, postfix and
        // unary minus; v is a two-statement body.
        CodeUnit unit = compile("P", "public class P {\n    private Integer n;\n"
                + "    public Integer m(List<String> names) {\n        names.add('x');\n"
                + "        this.n = (Integer) names.size();\n        System.debug(names.get(0));\n"
                + "        new P().m(names);\n        n++;\n        return -n;\n    }\n"
                + "    public void v() {\n        n++;\n        return;\n    }\n}").get(0);
        List<String> printed = new ArrayList<>();
        // defaultVisit returning true makes the traversal descend into every node, so nested
        // statements reach the visitEnd hooks.
        unit.traverse(new AstVisitor<NoopScope>() {
            @Override
            protected boolean defaultVisit() {
                return true;
            }

            @Override
            public void visitEnd(ExpressionStatement node, NoopScope scope) {
                printed.add(StackScope.evaluate(node, new PrintVisitor()));
            }

            @Override
            public void visitEnd(ReturnStatement node, NoopScope scope) {
                printed.add(StackScope.evaluate(node, new PrintVisitor()));
            }

            // a whole body: the return is printed on top of the statements before it
            @Override
            public void visitEnd(Method node, NoopScope scope) {
                // Only v is printed as a whole, adding "return;" after its two statements;
                // printing m whole would duplicate far more lines.
                if (node.getMethodInfo().getName().equals("v")) {
                    printed.add(StackScope.evaluate(node, new PrintVisitor()));
                }
            }
        }, NoopScope.get());
        // The cast prints without a space after it, and the this qualifier and postfix n++ are
        // kept as written.
        assertEquals("names.add('x');\nthis.n = (Integer)names.size();\nSystem.debug(names.get(0));\n"
                + "new P().m(names);\nn++;\nreturn -n;\nn++;\nreturn;\nreturn;\n", String.join("", printed));
    }

    @Test
    void printedQueryNamesItsBindsAsTheCompiledQueryDoes() {
        // Round trip: parse with the NAMED parser, print the unit back to source, then compile the
        // printed text.
        ParserOutput parsed = ParserWrappers.get(ParserWrapper.Type.NAMED).parse(SourceFile.builder()
                .setBody("public class Binds {\n    List<Account> m(Account a, Set<Id> ids) {\n"
                        + "        return [SELECT Id FROM Account WHERE Name = :a.Name AND Id IN :ids];\n    }\n}").build());
        String printed = PrinterUtil.get().getFactory().compilationUnitPrinter().print(parsed.getUnit(), new PrintContext());
        CodeUnit unit = compile("Binds", printed).get(0);
        assertEquals("", errors(unit));
        List<String> queries = new ArrayList<>();
        unit.traverse(new AstVisitor<NoopScope>() {
            @Override
            protected boolean defaultVisit() {
                return true;
            }

            @Override
            public void visitEnd(SoqlExpression node, NoopScope scope) {
                // Each query is recorded as its canonical text followed by its bind names in order
                // of appearance.
                queries.add(node.getCanonicalQuery() + " " + node.getBindExpressions().stream()
                        .map(BindExpression::getName).toList());
            }
        }, NoopScope.get());
        // The query text survives printing unchanged, binds included.
        assertTrue(printed.contains("[SELECT Id FROM Account WHERE Name = :a.Name AND Id IN :ids]"), printed);
        assertEquals(List.of("SELECT Id FROM Account WHERE Name = :a.Name AND Id IN :ids [a.Name, ids]"), queries);
    }

    /**
     * Each body is placed after "public class C { void m(Integer i) { ", which is 37 characters,
     * so a body starts at column 38. For example, y in "Integer x = y;" sits at 38 + 12 = 50.
     * Bodies opening with "}" close m early and declare further members, which the wrapper's
     * trailing braces then close. An empty expected string means the body compiles with no errors.
     */
    static Stream<Arguments> errorPaths() {
        return Stream.of(
                Arguments.of("Integer x = y;", "1:50: " + getLabel("variable.does.not.exist", "y")),
                Arguments.of("Foo f;", "1:38: " + getLabel("invalid.unresolved.type", "Foo")),
                Arguments.of("m('a');", "1:38: " + getLabel("invalid.method.not.found", "void m(String)", "C")),
                Arguments.of("return; } Integer k() { Integer i = 1;",
                        "1:56: " + getLabel("invalid.return.non.void", "Integer")),
                Arguments.of("return; Integer j = 2;", "1:46: " + getLabel("unreachable.statement")),
                Arguments.of("} Integer k(User u) { System.runAs(u) { return 1; }", ""),
                Arguments.of("Integer x; Integer x;", "1:57: " + getLabel("duplicate.variable", "x")),
                Arguments.of("Integer x = 'a';", "1:46: " + getLabel("illegal.assignment", "String", "Integer")),
                Arguments.of("Integer x = (Integer) 'a';",
                        "1:50: " + getLabel("incompatible.cast.types", "String", "Integer")),
                Arguments.of("Holder.secret = 1;", "1:45: " + getLabel("variable.not.visible", "Holder.secret")),
                Arguments.of("new Holder();", "1:38: " + getLabel("method.not.visible", "void Holder.<init>()")),
                Arguments.of("} @TestVisible Foo k() { return null;", "1:53: " + getLabel("invalid.unresolved.type", "Foo")),
                Arguments.of("j++;", "1:38: " + getLabel("variable.does.not.exist", "j")),
                Arguments.of("switch on i { when 1 { i++; } }", "1:38: " + getLabel("parser.unsupported", "switch on i")),
                Arguments.of("List<Account> l = [SELECT Id FROM Account WHERE DISTANCE(Name, Name, 'mi') < 1];",
                        "1:86: " + getLabel("parser.unsupported", "DISTANCE(Name, Name, 'mi')")),
                Arguments.of("merge new Account() i;",
                        "1:38: The records to merge must be records of the master record's type, or Ids"),
                // modifier rules: a repeated modifier, one on the wrong element, a context rule
                Arguments.of("} static static void k() {", "1:59: " + getLabel("duplicate.modifier", "static")),
                Arguments.of("} final void k() {", "1:51: " + getLabel("modifier.not.allowed", "final")),
                Arguments.of("} abstract Integer f; void k() {", "1:57: " + getLabel("modifier.not.allowed", "abstract")),
                Arguments.of("} protected class P {} void k() { P p;", "1:56: " + getLabel("modifier.not.allowed", "protected")),
                Arguments.of("} testMethod void k(Integer j) {",
                        "1:56: " + getLabel("test.method.cannot.have.params")),
                Arguments.of("final Integer x = 1; } @TestVisible private static final Integer F = 1; "
                        + "public transient String t; public static Integer p { get; private set; } "
                        + "@Future public static void f() {} @Deprecated public virtual void v(final Integer q) {", ""));
    }

    @ParameterizedTest
    @MethodSource
    void errorPaths(String body, String expected) {
        // Holder's private static field and private constructor make the visibility cases fail
        // from inside C.
        List<CodeUnit> units = compile("C", "public class C { void m(Integer i) { " + body + " } }",
                "Holder", "public class Holder { private static Integer secret; private Holder() {} }");
        assertEquals(expected, errors(units.get(0)));
    }

    @Test
    void classMissingAnInterfaceMethod() {
        // 1:14 is the class name Impl, where the missing method is reported.
        assertEquals("1:14: " + getLabel("interface.implementation.missing.method", "Impl", "Integer Shape.area()"),
                errors(compile("Impl", "public class Impl implements Shape {}",
                        "Shape", "public interface Shape { Integer area(); }").get(0)));
    }

    /**
     * Compiles one unit of the given kind with the stand-in symbol provider given.
     */
    private static CodeUnit compile(StubSymbolProvider symbols, ParserWrapper.Type type, String name, String text) {
        // A single unit with no upload pass; the parser type and the symbol provider vary per
        // caller.
        return ApexCompiler.builder()
                .setInput(new CompilationInput(List.of(SourceFile.builder().setKnownName(name).setBody(text)
                        .setNamespace(Namespaces.EMPTY).build()), symbols,
                        new StubAccessEvaluator(Namespaces.EMPTY), new StubQueryValidator(), null))
                .setParserType(type)
                .build()
                .compile().get(0);
    }

    @Test
    void readOnlyObjectRefusesDml() {
        // The read-only description makes Log refuse DML; 1:34 is the update keyword.
        assertEquals("1:34: " + getLabel("dml.operation.not.allowed", "Update", "Log"),
                errors(compile(new StubSymbolProvider("Log read-only: Message String"), ParserWrapper.Type.NAMED,
                        "R", "public class R { void m(Log l) { update l; } }")));
    }

    @Test
    void readOnlyObjectRefusesRowLock() {
        // 1:44 is the opening bracket of the query, where the row-lock refusal is reported.
        assertEquals("1:44: " + getLabel("invalid.row.lock", "Log"),
                errors(compile(new StubSymbolProvider("Log read-only: Message String"), ParserWrapper.Type.NAMED,
                        "R", "public class R { void m() { List<Log> ls = [SELECT Id FROM Log FOR UPDATE]; } }")));
    }

    @Test
    void anonymousBlockUsesClassesCompiledBefore() {
        // Square is compiled first and its output becomes the input types for the anonymous block.
        CompilationOutput output = compile("Square", "public class Square { public class Side {} Integer side; "
                + "public Square(Integer side) { this.side = side; } public Integer area() { return side * side; } }")
                .get(0).getOutput();
        List<TypeInfo> classes = new ArrayList<>(List.of(output.getType()));
        // Inner types must be added too, or Square.Side would not resolve in the block.
        output.getInnerOutputs().values().forEach(inner -> classes.add(inner.getType()));
        CodeUnit block = compile(new StubSymbolProvider("", classes), ParserWrapper.Type.ANONYMOUS, "anon",
                "Square s = new Square(5);\nSystem.debug(s.area());\nSquare.Side d;");
        assertEquals("", errors(block));
        // References repeat per use, so distinct and sorted reduce them to one entry per type.
        assertEquals("[Square, Square.Side]", block.getReferences().values().stream()
                .map(r -> r.getTypeInfo().toString()).distinct().sorted().collect(Collectors.toList()).toString());
    }
}
