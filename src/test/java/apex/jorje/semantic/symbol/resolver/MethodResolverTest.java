/*
 * Looks methods up by name and argument types through a method resolver. It first uses built-in
 * String and List<String> types, then overloads compiled from a user class. Each lookup builds a
 * signature from the name and argument types with a void return, and the found helper renders the
 * match as its parameter list and return type. The checks cover names matched regardless of case,
 * choice by argument count and widening, and misses that return neither a result nor an error.
 * They also cover static and instance contexts finding each other's methods, and an ambiguous tie
 * coming back as an error.
 */
package apex.jorje.semantic.symbol.resolver;

import static apex.jorje.semantic.symbol.type.TypeInfos.DECIMAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilerStage;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Method lookup by signature on the built-in tables, and the choice among user overloads.
 */
class MethodResolverTest {
    /**
     * One resolver, built with TypeInfos.OBJECT, is shared by every lookup in the class.
     */
    private static final MethodResolver RESOLVER = new MethodResolver(TypeInfos.OBJECT);

    private static Result<MethodInfo> lookup(IdentifierContext id, TypeInfo type, String name, TypeInfo... arguments) {
        // The signature's return type is always VOID, so only the name and argument types steer
        // the match; the found methods report their own return types.
        return RESOLVER.lookup(id, type, SignatureFactory.create(name, TypeInfos.VOID, arguments));
    }

    /** The parameter and return types of the method found, e.g. "(Integer, Integer)String". */
    private static String found(IdentifierContext id, TypeInfo type, String name, TypeInfo... arguments) {
        MethodInfo method = lookup(id, type, name, arguments).get();
        // List brackets become parentheses, so parameters [Integer, Integer] with return type
        // String read "(Integer, Integer)String".
        return method.getParameterTypes().toString().replace('[', '(').replace(']', ')') + method.getReturnType();
    }

    @Test
    void builtInOverloadsArePickedByArityAndWidening() {
        assertEquals("(Integer)String", found(IdentifierContext.OBJECT, STRING, "substring", INTEGER));
        assertEquals("(Integer, Integer)String", found(IdentifierContext.OBJECT, STRING, "SUBSTRING", INTEGER, INTEGER));
        // An Id argument is accepted for the String parameter of indexOf.
        assertEquals("(String)Integer", found(IdentifierContext.OBJECT, STRING, "indexOf", ID));
        // For add on a String list, the Integer matches the index parameter and the String matches
        // the element type.
        assertEquals("(Integer, String)void", found(IdentifierContext.OBJECT, ReifiedTypeInfos.STRING_LIST, "add", INTEGER, STRING));
        assertEquals("(Integer)String", found(IdentifierContext.OBJECT, ReifiedTypeInfos.STRING_LIST, "get", INTEGER));
    }

    @Test
    void missingOrUnfittingMethodsAreNotFound() {
        // Each miss has neither a result nor an error. The misses are an unknown name, a Long
        // where substring takes an Integer, three arguments to substring, and add with only an
        // index.
        for (Result<MethodInfo> result : List.of(
                lookup(IdentifierContext.OBJECT, STRING, "noSuchMethod"),
                lookup(IdentifierContext.OBJECT, STRING, "substring", LONG),
                lookup(IdentifierContext.OBJECT, STRING, "substring", INTEGER, INTEGER, INTEGER),
                lookup(IdentifierContext.OBJECT, ReifiedTypeInfos.STRING_LIST, "add", INTEGER))) {
            assertFalse(result.hasResult());
            assertFalse(result.hasError());
        }
    }

    @Test
    void staticAndInstanceContextsFallBackOnEachOther() {
        // valueOf is found from a static context on Integer and from an object context on String.
        // length is found from a static context on String. Neither context shuts out the other
        // kind of method.
        assertEquals("(String)Integer", found(IdentifierContext.STATIC, INTEGER, "valueOf", STRING));
        assertEquals("(Object)String", found(IdentifierContext.OBJECT, STRING, "valueOf", INTEGER));
        assertEquals("()Integer", found(IdentifierContext.STATIC, STRING, "length"));
    }

    @Test
    void userOverloadsPickTheClosestAndRefuseTies() {
        // The compiled class declares three overload sets. pick takes a single Long, Decimal or
        // Object. tie takes crossed Long/Decimal pairs. near takes two mixed Long/Object pairs
        // plus one Long/Long pair.
        ApexCompiler compiler = ApexCompiler.builder().setInput(new CompilationInput(List.of(SourceFile.builder()
                        .setKnownName("Outer").setBody("public class Outer {\n"
                                + " static void pick(Long x) {} static void pick(Decimal x) {} static void pick(Object x) {}\n"
                                + " static void tie(Long x, Decimal y) {} static void tie(Decimal x, Long y) {}\n"
                                + " static void near(Long x, Object y) {} static void near(Object x, Long y) {}"
                                + " static void near(Long x, Long y) {}\n"
                                + " public class Inner {} }").build()),
                new StubSymbolProvider(""), new StubAccessEvaluator(Namespaces.EMPTY), new StubQueryValidator(), null))
                .build();
        // Compiling to POST_TYPE_RESOLVE gives the single unit a type whose methods the resolver
        // can search.
        CodeUnit unit = compiler.compile(CompilerStage.POST_TYPE_RESOLVE).get(0);
        assertTrue(unit.getErrors().isEmpty());
        TypeInfo outer = unit.getType();
        // Inner is found by its name relative to Outer, so the last check can start from a nested
        // type.
        TypeInfo inner = compiler.getCompilerContext().getSymbolResolver().lookupTypeInfo(outer, List.of("Inner"));

        // Integer reaches Long in fewer widening steps than Decimal or Object, so pick(Long) wins.
        // Double fits only Decimal or Object and takes Decimal. String fits only Object.
        assertEquals("(Long)void", found(IdentifierContext.STATIC, outer, "pick", INTEGER));
        assertEquals("(Decimal)void", found(IdentifierContext.STATIC, outer, "pick", DOUBLE));
        assertEquals("(Object)void", found(IdentifierContext.STATIC, outer, "pick", STRING));
        assertEquals("(Long, Decimal)void", found(IdentifierContext.STATIC, outer, "tie", LONG, DECIMAL));
        // With two Integers, each tie overload is closer in one argument and farther in the other,
        // so neither wins and the lookup reports an error.
        assertTrue(lookup(IdentifierContext.STATIC, outer, "tie", INTEGER, INTEGER).hasError());
        // near(Long, Long) is at least as close in every argument as either mixed overload, so it
        // is chosen.
        assertEquals("(Long, Long)void", found(IdentifierContext.STATIC, outer, "near", INTEGER, INTEGER));
        // From Inner with IdentifierContext.NONE, the pick(Object) declared in Outer is still
        // found.
        assertEquals("(Object)void", found(IdentifierContext.NONE, inner, "pick", OBJECT));
    }
}
