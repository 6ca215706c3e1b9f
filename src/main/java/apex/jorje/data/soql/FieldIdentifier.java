package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;

import java.util.Optional;

/**
 * A dotted field name such as Account.Owner.Name: field is the last name and entity the names
 * before it.
 */
public final class FieldIdentifier {
    public final Location loc;
    /**
     * Recursive: for Account.Owner.Name, entity holds Account.Owner, whose own entity holds
     * Account; empty for a single name.
     */
    public final Optional<FieldIdentifier> entity;
    public final Identifier field;

    public FieldIdentifier(Location loc, Optional<FieldIdentifier> entity, Identifier field) {
        this.loc = loc;
        this.entity = entity;
        this.field = field;
    }

    public static FieldIdentifier _FieldIdentifier(Location loc, Optional<FieldIdentifier> entity, Identifier field) {
        return new FieldIdentifier(loc, entity, field);
    }
}
