/*
 * Checks that TypeNameParser turns Apex and bytecode type-name strings into TypeName trees whose
 * arguments nest, and that the info of each node splits the name into namespace, enclosing name
 * and class name. Malformed names must raise IllegalArgumentException. The info helper joins those
 * three parts into one list string, so a single assertion checks all of them.
 */
package apex.jorje.semantic.symbol.type.naming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import apex.jorje.semantic.symbol.type.naming.TypeNameParser.TypeName;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

class TypeNameParserTest {

    private static String info(TypeName name) {
        return Arrays.asList(name.info.namespace, name.info.enclosingName, name.info.className).toString();
    }

    @Test
    void apexNamesNestTypeArgumentsAndSplitNamespaceEnclosingAndClass() {
        TypeName name = TypeNameParser.parseApexName("Map<String,List<ns.Outer.Inner>>");
        TypeName inner = new TypeName("ns.Outer.Inner");
        assertEquals(new TypeName("Map", new TypeName("String"), new TypeName("List", inner)), name);
        // arguments.get(1).arguments.get(0) walks to Map's second argument, List, and then to its
        // only argument. A three-part dotted name fills namespace, enclosing name and class in
        // that order.
        assertEquals("[ns, Outer, Inner]", info(name.arguments.get(1).arguments.get(0)));
        // With two parts the first part becomes the namespace and no enclosing name is set. A bare
        // name gets an empty namespace and a null enclosing name.
        assertEquals("[Outer, null, Inner]", info(TypeNameParser.parseApexName("Outer.Inner")));
        assertEquals("[, null, Foo]", info(TypeNameParser.parseApexName("Foo")));
    }

    @Test
    void bytecodeNamesUseDollarDelimitersAndTheLastPrefixAsNamespace() {
        // $$l opens an argument list, $$c separates arguments and $$r closes the list, while a
        // single $ joins an enclosing class to its inner class. So this string reads as ns/Map
        // with the arguments String and List of ns/Outer$Inner.
        String bytecode = "ns/Map$$lString$$cList$$lns/Outer$Inner$$r$$r";
        TypeName name = TypeNameParser.parseBytecodeName(bytecode);
        assertEquals(new TypeName("ns/Map", new TypeName("String"),
                new TypeName("List", new TypeName("ns/Outer$Inner"))), name);
        // toString rebuilds the exact bytecode string, so parsing and printing round-trip.
        assertEquals(bytecode, name.toString());
        assertEquals("[ns, Outer, Inner]", info(name.arguments.get(1).arguments.get(0)));
        // Only the segment just before the class name is the namespace. The leading trigger
        // segment is dropped.
        assertEquals("[ns, null, Foo]", info(TypeNameParser.parseBytecodeName("trigger/ns/Foo")));
    }

    @Test
    void misplacedDelimitersAndForeignCharactersAreRefused() {
        for (String bad : new String[] {"Foo>", "Foo,Bar", "Foo-Bar"}) {
            assertThrows(IllegalArgumentException.class, () -> TypeNameParser.parseApexName(bad), bad);
        }
        // A closing $$r with no opening $$l is refused in the same way.
        assertThrows(IllegalArgumentException.class, () -> TypeNameParser.parseBytecodeName("Foo$$r"));
    }
}
