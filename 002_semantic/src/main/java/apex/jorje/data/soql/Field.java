package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;

import java.util.List;
import java.util.Optional;

/**
 * A field, possibly inside functions: functions lists them outermost first, so FORMAT(MIN(Amount))
 * has [FORMAT, MIN]. COUNT() has no field; the parameter of FIELDS(ALL) is held as a field named
 * ALL.
 */
public final class Field {
    public final Location loc;
    public final List<Identifier> functions;
    public final Optional<FieldIdentifier> field;

    public Field(Location loc, List<Identifier> functions, Optional<FieldIdentifier> field) {
        this.loc = loc;
        this.functions = functions;
        this.field = field;
    }

    public static Field _Field(Location loc, List<Identifier> functions, Optional<FieldIdentifier> field) {
        return new Field(loc, functions, field);
    }
}
