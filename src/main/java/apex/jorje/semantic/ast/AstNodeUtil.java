package apex.jorje.semantic.ast;

import apex.jorje.semantic.symbol.type.TypeInfo;

public final class AstNodeUtil {
    private AstNodeUtil() {
    }

    /**
     * The type a node is defined in, or null for a top-level unit, which has no defining node.
     */
    public static TypeInfo getDefiningType(AstNode node) {
        // A null node yields null instead of throwing.
        return node == null ? null : node.getDefiningType();
    }
}
