package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;

/** A list of strings that keeps their spelling but whose contains ignores case. */
public class CaseInsensitiveList extends ArrayList<String> {
    @Override
    public boolean contains(final Object o) {
        // A non-String argument, including null, gives false. indexOf and remove still match case
        // exactly.
        return o instanceof String && stream().anyMatch(((String) o)::equalsIgnoreCase);
    }
}
