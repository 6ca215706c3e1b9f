package apex.jorje.data.soql;

import apex.jorje.data.ast.Identifier;

import java.util.List;
import java.util.Optional;

/**
 * A field, possibly inside functions: functions lists them outermost first, so FORMAT(MIN(Amount))
 * has [FORMAT, MIN]. COUNT() has no field; the parameter of FIELDS(ALL) is held as a field named
 * ALL.
 */
public final class Field {
    /**
     * Empty for a plain field. Wrapping field in the last entry first rebuilds the text, so MIN
     * then FORMAT.
     */
    public final List<Identifier> functions;
    public final Optional<FieldIdentifier> field;

    public Field(List<Identifier> functions, Optional<FieldIdentifier> field) {
        this.functions = functions;
        this.field = field;
    }

    public static Field _Field(List<Identifier> functions, Optional<FieldIdentifier> field) {
        return new Field(functions, field);
    }
}
