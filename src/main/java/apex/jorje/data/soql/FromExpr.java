/*
 * Pairs one FROM entity, a dotted FieldIdentifier such as Account or a relationship path, with the
 * alias written after it, if any.
 */
package apex.jorje.data.soql;

import apex.jorje.data.ast.Identifier;

import java.util.Optional;

/**
 * An entity of the FROM clause with its optional alias.
 */
public final class FromExpr {
    public final FieldIdentifier table;
    public final Optional<Identifier> alias;

    public FromExpr(FieldIdentifier table, Optional<Identifier> alias) {
        this.table = table;
        this.alias = alias;
    }

    public static FromExpr _FromExpr(FieldIdentifier table, Optional<Identifier> alias) {
        return new FromExpr(table, alias);
    }
}
