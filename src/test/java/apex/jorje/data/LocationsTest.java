/*
 * Tests the Locations helpers: how a node with no location of its own gets a span from its
 * children, how merging two locations treats the NONE value, which locations count as real, how
 * they order, and that JadtFactory builds nodes that have no location. The shared fixtures A, B
 * and C sit at increasing positions.
 */
package apex.jorje.data;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LocationsTest {
    private static final Location A = new Location(1, 1, 0, 1);
    private static final Location B = new Location(1, 5, 4, 5);
    private static final Location C = new Location(2, 3, 9, 12);

    @Test
    void nodesWithoutLocationSpanTheirParts() {
        Expr sum = new Expr.BinaryExpr(var(A), BinaryOp.ADDITION, new Expr.NestedExpr(var(C)));
        // Neither the binary expression nor the NestedExpr has its own location, so the expected
        // span takes A's leading values (1, 1, 0) and C's last value (12).
        assertEquals(new Location(1, 1, 0, 12), Locations.from(sum));
        // The declaration reaches from its type name at A to its initializer at C, and the
        // variable name at B, which lies between them, changes neither end.
        Stmnt decl = new Stmnt.VariableDeclStmnt(new VariableDecls(List.of(),
                new TypeRef.ClassTypeRef(Optional.empty(), List.of(new Identifier(A, "Integer")), Optional.empty()),
                List.of(new VariableDecl(new Identifier(B, "x"), Optional.of(var(C))))));
        assertEquals(new Location(1, 1, 0, 12), Locations.from(decl));
    }

    @Test
    void spanKeepsTheRealEnd() {
        // NONE on either side is ignored, so the real location comes back unchanged, and two NONEs
        // give NONE.
        assertEquals(A, Locations.from(A, Locations.NONE));
        assertEquals(C, Locations.from(Locations.NONE, C));
        assertEquals(Locations.NONE, Locations.from(Locations.NONE, Locations.NONE));
    }

    @Test
    void realityAndOrder() {
        assertTrue(Locations.isReal(A));
        // ANONYMOUS_BLOCK counts as real, while NONE and null do not.
        assertTrue(Locations.isReal(Locations.ANONYMOUS_BLOCK));
        assertFalse(Locations.isReal(Locations.NONE));
        assertFalse(Locations.isReal(null));
        assertTrue(Locations.lessThanOrEqual(A, B));
        assertTrue(Locations.lessThanOrEqual(B, B));
        assertFalse(Locations.lessThanOrEqual(C, B));
        // NONE orders at or before a real location.
        assertTrue(Locations.lessThanOrEqual(Locations.NONE, A));
    }

    @Test
    void jadtFactoryBuildsUnlocatedNodes() {
        // An identifier built by the factory carries Locations.NONE, as the check two lines down
        // confirms.
        Expr.VariableExpr variable = JadtFactory.variableExpr(Optional.empty(), JadtFactory.identifier("x"));
        assertEquals("x", variable.names.get(0).value);
        assertEquals(Locations.NONE, variable.names.get(0).loc);
        assertEquals("@SfdcOnly", JadtFactory.annotationKeyValues("SfdcOnly", "value", "false").toString());
    }

    private static Expr var(Location loc) {
        return new Expr.VariableExpr(Optional.empty(), List.of(new Identifier(loc, "v")));
    }
}
