/*
 * Compiles five user classes once, setting a version per source, then resolves dotted type names
 * from inside each class through the compiler's symbol resolver. The checks show which of several
 * same-named types a simple name reaches, and how qualified names find inner, schema and system
 * types. They show that some rules hold only for sources compiled at older versions, and that a
 * method receiver name gets one extra rule. Unknown or overlong names stay unresolved.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilerContext;
import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The order in which {@link TypeNameResolutionOrders} tries the {@link TypeNameResolveRules}, seen
 * through the resolver the compiler makes, over user types compiled with the stand-in symbol
 * provider.
 */
class TypeNameResolutionTest {
    /**
     * Both fields are filled once by compile and then read by every test. TYPES maps each unit's
     * name to its compiled type.
     */
    private static SymbolResolver symbols;
    private static final Map<String, TypeInfo> TYPES = new HashMap<>();

    @BeforeAll
    static void compile() {
        // Outer and a top-level class both declare a Foo, and Child extends Outer. Old and Mid use
        // older versions, so the versioned rules can be compared against CURRENT.
        List<SourceFile> sources = Arrays.asList(
                source("Outer", "public virtual class Outer { public class Foo {} public class Inner {} }", Version.CURRENT),
                source("Foo", "public class Foo {}", Version.CURRENT),
                source("Child", "public class Child extends Outer {}", Version.CURRENT),
                source("Old", "public class Old {}", Version.V146),
                source("Mid", "public class Mid {}", Version.V150));
        ApexCompiler compiler = ApexCompiler.builder()
                .setInput(new CompilationInput(sources, new StubSymbolProvider("Account: Name String"),
                        new StubAccessEvaluator(Namespaces.EMPTY), new StubQueryValidator(), null))
                .build();
        for (CodeUnit unit : compiler.compile(CompilerStage.POST_TYPE_RESOLVE)) {
            // Every unit must compile without errors, with the unit name as the failure message,
            // before its type is recorded.
            assertTrue(unit.getErrors().isEmpty(), unit.getName());
            TYPES.put(unit.getName(), unit.getType());
        }
        CompilerContext context = compiler.getCompilerContext();
        // All later lookups run with this local context pushed onto the compiler context's stack.
        context.getLocalContexts().push(new CompilerContext.LocalContext());
        symbols = context.getSymbolResolver();
    }

    private static SourceFile source(String name, String body, Version version) {
        return SourceFile.builder().setKnownName(name).setBody(body).setVersion(version).build();
    }

    private static TypeInfo lookup(String from, String name) {
        // The name is split on dots, so "Schema.Account" becomes [Schema, Account], and it is
        // resolved from the type named by from.
        return symbols.lookupTypeInfo(from(from), Arrays.asList(name.split("\\.")));
    }

    private static TypeInfo receiver(String from, String name) {
        List<Identifier> ids = Arrays.stream(name.split("\\.")).map(n -> new Identifier(Locations.NONE, n))
                .collect(Collectors.toList());
        // The same parts become identifiers with no source location and are resolved as a METHOD
        // reference. That is the only difference between receiver and lookup.
        return symbols.lookupTypeInfoIdentifiers(from(from), ids, ReferenceType.METHOD);
    }

    private static TypeInfo from(String from) {
        // A dotted from such as "Outer.Inner" is itself resolved starting from its first part,
        // Outer, so nested types can serve as the starting point. A plain name is read from TYPES.
        return from.contains(".") ? lookup(from.substring(0, from.indexOf('.')), from) : TYPES.get(from);
    }

    @Test
    void oneNameTriesInnerTypesOfCurrentEnclosingAndParentTypesBeforeTopLevelTypes() {
        // From Outer, from its nested Inner and from its subclass Child, Foo means Outer.Foo, even
        // when spelled foo. From Old, which is unrelated, Foo is the top-level Foo.
        assertEquals("Outer.Foo", lookup("Outer", "Foo").getApexName());
        assertEquals("Outer.Foo", lookup("Outer.Inner", "foo").getApexName());
        assertEquals("Outer.Foo", lookup("Child", "Foo").getApexName());
        assertEquals("Foo", lookup("Old", "Foo").getApexName());
        // Built-in and schema types are also reached by a simple name; "integer" returns the same
        // INTEGER instance.
        assertSame(TypeInfos.INTEGER, lookup("Foo", "integer"));
        assertEquals("Account", lookup("Foo", "Account").getApexName());
    }

    @Test
    void severalPartsNameInnerTypesNamespacesAndSystemTypes() {
        // OUTER.foo resolves from Foo with both parts matched regardless of case. The Schema and
        // System prefixes reach schema and system types.
        assertEquals("Outer.Foo", lookup("Foo", "OUTER.foo").getApexName());
        assertEquals("Account", lookup("Foo", "Schema.Account").getApexName());
        assertSame(TypeInfos.EXCEPTION, lookup("Foo", "System.Exception"));
    }

    @Test
    void versionedRulesApplyOnlyBeforeTheirVersion() {
        // System.System.Exception resolves only from Old, compiled at V146. System.Account
        // resolves only from Mid, at V150. From Foo at CURRENT, both stay unresolved.
        assertSame(TypeInfos.EXCEPTION, lookup("Old", "System.System.Exception"));
        assertFalse(lookup("Foo", "System.System.Exception").isResolved());
        assertEquals("Account", lookup("Mid", "System.Account").getApexName());
        assertFalse(lookup("Foo", "System.Account").isResolved());
    }

    @Test
    void methodReceiversTakeAnyQualifiedDateBeforeVersion156() {
        // As a METHOD receiver, Foo.Date means Date from Mid but not from Foo, while System.Date
        // works at CURRENT. A plain lookup of Foo.Date fails even from Mid, so this rule applies
        // to receivers only.
        assertSame(TypeInfos.DATE, receiver("Mid", "Foo.Date"));
        assertFalse(receiver("Foo", "Foo.Date").isResolved());
        assertSame(TypeInfos.DATE, receiver("Foo", "System.Date"));
        assertFalse(lookup("Mid", "Foo.Date").isResolved());
    }

    @Test
    void unknownOrTooLongNamesStayUnresolved() {
        // A name matching nothing, an unknown inner name of a known type, a five-part name and a
        // name under the __sfdc_trigger prefix each return a type info on which isResolved is
        // false.
        assertFalse(lookup("Foo", "Bar").isResolved());
        assertFalse(lookup("Foo", "Outer.Bar").isResolved());
        assertFalse(lookup("Foo", "a.b.c.d.e").isResolved());
        assertFalse(lookup("Foo", "__sfdc_trigger.Foo").isResolved());
    }
}
