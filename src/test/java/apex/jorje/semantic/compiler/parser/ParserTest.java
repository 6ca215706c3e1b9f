/*
 * Parses Apex source through the parser wrapper for either a named unit or an anonymous block.
 * Each test then either prints the tree back and demands the exact input text, or inspects the
 * errors the parse reports. Round trips cover interfaces, enums, triggers, anonymous code, one
 * class using most statement and expression forms, and SOQL and SOSL queries. The error tests
 * check that a bad source yields an invalid unit plus a located syntax, lexical or internal error
 * with its message.
 */
package apex.jorje.semantic.compiler.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.errors.UserError;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.junit.jupiter.api.Test;

import java.util.List;

class ParserTest {

    private static ParserOutput parse(ParserWrapper.Type type, String source) {
        // Each call builds a fresh source file that holds only the body, with no known name or
        // version set.
        return ParserWrappers.get(type).parse(SourceFile.builder().setBody(source).build());
    }

    /**
     * Parses, checks there is no error, and prints the tree back.
     */
    private static String roundTrip(ParserWrapper.Type type, String source) {
        ParserOutput output = parse(type, source);
        // Concatenating the string forms of both error lists gives "[][]" only when both lists are
        // empty. One check therefore covers parse errors and internal errors together, and any
        // error text shows up in the failure message.
        assertEquals("[][]", output.getParseErrors().toString() + output.getInternalErrors());
        return PrinterUtil.get().getFactory().compilationUnitPrinter().print(output.getUnit(), new PrintContext());
    }

    private static void assertRoundTrip(ParserWrapper.Type type, String source) {
        // Exact string equality means each source must already be written in the printer's own
        // layout. That layout uses four-space indents, opening braces on the same line and no
        // trailing newline.
        assertEquals(source, roundTrip(type, source));
    }

    @Test
    void unitsPrintBack() {
        assertRoundTrip(ParserWrapper.Type.NAMED, "public interface I extends J {\n    Integer m(String s);\n}");
        assertRoundTrip(ParserWrapper.Type.NAMED, "global enum E {\n    A,\n    B\n}");
        assertRoundTrip(ParserWrapper.Type.NAMED, "trigger T on Account (before insert, after update) {\n"
                + "    for (Account a : Trigger.new) {\n        a.Name = Trigger.old[0].Name;\n    }\n}");
        // An anonymous source may mix top-level statements with a method declaration, and all of
        // them must come back in their original order.
        assertRoundTrip(ParserWrapper.Type.ANONYMOUS, "Integer i = 1;\nSystem.debug(i);\nvoid f() {\n}");
    }

    @Test
    void classWithStatementsAndExpressionsPrintsBack() {
        // This one class exercises modifiers, annotations with arguments, properties, a static
        // block, constructor chaining, loops and try/catch/finally. It also covers collection and
        // sObject initialisers, casts, DML statements and numeric literal suffixes. Each \\' in
        // the Java text becomes \' inside an Apex string.
        assertRoundTrip(ParserWrapper.Type.NAMED, String.join("\n",
                "public with sharing class Foo extends Bar implements Baz {",
                "    @TestVisible private static final Integer X = 5, Y;",
                "",
                "    public String name { get; private set; }",
                "",
                "    static {",
                "        X = 1;",
                "    }",
                "",
                "    public Foo(Integer a) {",
                "        this(a, 2);",
                "    }",
                "",
                "    @isTest(SeeAllData=true) @SuppressWarnings('it\\'s') public static void m(List<Map<String, Integer>> p, final Account acc) {",
                "        Integer i = 0;",
                "        i += 2;",
                "        --i;",
                "        i = -i + 3 * (4 - 1) / 2 << 1;",
                "        Boolean b = !(i == 3) && i != 4 || i >= 5;",
                "        if (b) {",
                "            return;",
                "        } else {",
                "            i = b ? 1 : 2;",
                "        }",
                "        for (Integer j = 0; j < 10; j++) {",
                "            continue;",
                "        }",
                "        do {",
                "            i++;",
                "        } while (i < 5);",
                "        try {",
                "            throw new MyException('x');",
                "        } catch (MyException e) {",
                "            System.debug(e);",
                "        } finally {",
                "            i = 0;",
                "        }",
                "        List<Integer> l = new List<Integer>{1, 2};",
                "        Map<String, Integer> m = new Map<String, Integer>{'a' => 1};",
                "        Integer[] arr = new Integer[5];",
                "        Account acc2 = new Account(Name = 'x');",
                "        Object o = (Object)acc2;",
                "        Boolean isA = o instanceof Account;",
                "        String s = 'n\\'q';",
                "        insert acc2;",
                "        upsert acc2 Account.Id;",
                "        merge acc2 acc;",
                "        super.foo();",
                "        this.name = 'n';",
                "        Type t = Foo.class;",
                "        Long lg = 5L;",
                "        Double db = 2.5d;",
                "        Decimal dc = 0.0000001;",
                "    }",
                "",
                "    class Inner {",
                "    }",
                "}"));
    }

    @Test
    void queriesPrintBack() {
        // The bind expressions :n and :acc.ids must print back unchanged, as must the clause order
        // SELECT, FROM, WHERE, ORDER BY, LIMIT.
        assertRoundTrip(ParserWrapper.Type.ANONYMOUS,
                "List<Account> a = [SELECT Id, Name FROM Account WHERE Name = :n AND Id IN :acc.ids ORDER BY Name DESC LIMIT 10];");
        // This SOSL search has a RETURNING list in which one object carries its own field list,
        // filter and limit, and the next object carries none.
        assertRoundTrip(ParserWrapper.Type.ANONYMOUS,
                "List<List<SObject>> r = [FIND 'test*' IN ALL FIELDS RETURNING Account(Id WHERE Name != NULL LIMIT 5), Contact];");
    }

    @Test
    void syntaxErrorHasItsPlace() {
        // The missing initialiser makes ';' the unexpected token. Lines and columns are 1-based,
        // so after four spaces and "Integer i = " (12 characters) the ';' falls at column 17.
        ParserOutput output = parse(ParserWrapper.Type.NAMED, "public class A {\n  void m() {\n    Integer i = ;\n  }\n}");
        // On a syntax error the unit comes back as an invalid declaration unit. The first parse
        // error carries the error kind, its place and its message.
        assertInstanceOf(CompilationUnit.InvalidDeclUnit.class, output.getUnit());
        ParseException error = output.getParseErrors().get(0);
        assertInstanceOf(UserError.Syntax.class, error.getUserError());
        assertEquals(3, error.getLoc().line);
        assertEquals(17, error.getLoc().column);
        assertEquals("Unexpected token ';'", error.getError());
        // a block left open at the end of an anonymous source
        ParseException open = parse(ParserWrapper.Type.ANONYMOUS, "if (true) {\n    i = 1;\n").getParseErrors().get(0);
        assertEquals("3:1 Unexpected token 'end of file'", open.getLoc().line + ":" + open.getLoc().column + " " + open.getError());
    }

    @Test
    void lexicalErrorHasItsPlace() {
        ParserOutput output = parse(ParserWrapper.Type.NAMED, "public class A {\n  Integer i = 1 # 2;\n}");
        assertInstanceOf(CompilationUnit.InvalidDeclUnit.class, output.getUnit());
        ParseException error = output.getParseErrors().get(0);
        assertInstanceOf(UserError.Lexical.class, error.getUserError());
        assertEquals(2, error.getLoc().line);
        assertEquals(17, error.getLoc().column);
        assertEquals("Invalid symbol '#'", error.getError());
    }

    @Test
    void constructWithoutNodeIsAnError() {
        // The ?? expression is reported among the internal errors, not the parse errors, quoting
        // its source text, and the unit is still invalid.
        ParserOutput output = parse(ParserWrapper.Type.ANONYMOUS, "x = a ?? b;");
        assertInstanceOf(CompilationUnit.InvalidDeclUnit.class, output.getUnit());
        assertEquals("Not supported here: a ?? b", output.getInternalErrors().get(0).getError());
        // a switch is reported once, not printed back as anything else
        assertEquals(List.of("1:1 Not supported here: switch on x"), parse(ParserWrapper.Type.ANONYMOUS,
                "switch on x {\n    when 1 {\n        x++;\n    }\n}").getInternalErrors().stream()
                .map(e -> e.getLoc().line + ":" + e.getLoc().column + " " + e.getError()).toList());
    }
}
