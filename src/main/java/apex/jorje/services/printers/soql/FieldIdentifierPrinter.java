/*
 * Renders a field path that may be qualified: the optional entity part is printed first,
 * recursively, and then the field's own identifier.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a dotted field name such as Account.Name.
 */
public class FieldIdentifierPrinter implements Printer<FieldIdentifier> {
    private final Printer<Identifier> identifierPrinter;

    public FieldIdentifierPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    public String print(FieldIdentifier x, PrintContext ctx) {
        // The entity is printed with this same method, so each level adds its own dot: entity
        // Account with field Name gives Account.Name, and no entity gives Name alone.
        return x.entity.map(entity -> print(entity, ctx) + ".").orElse("") + identifierPrinter.print(x.field, ctx);
    }
}
