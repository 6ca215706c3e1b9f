package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * The declarations or assignments before the first semicolon of a for loop.
 */
public final class ForInits {
    /**
     * One type for the whole list, so in a declaration like Integer i = 0, j = 1 both entries
     * share it. Empty when nothing is declared.
     */
    public final Optional<TypeRef> type;
    public final List<ForInit> inits;

    public ForInits(Optional<TypeRef> type, List<ForInit> inits) {
        this.type = type;
        this.inits = inits;
    }
}
