package apex.jorje.semantic.common.util;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.services.Version;

/** The version of the code unit that a node or the code being emitted belongs to. */
public final class VersionUtil {
    private VersionUtil() {
    }

    public static Version get(final AstNode node) {
        // Every node of one defining type gets the version of that type's code unit.
        return node.getDefiningType().getCodeUnitDetails().getVersion();
    }

    public static Version get(final Emitter emitter) {
        return emitter.getVersion();
    }
}
