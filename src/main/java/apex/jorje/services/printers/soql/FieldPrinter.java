/*
 * Wraps a field reference in its chain of function names, opening one parenthesis per function and
 * closing the same number after the optional field.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.Field;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

/**
 * Prints a field inside its functions, e.g. FORMAT(MIN(Amount)), or COUNT() without a field.
 */
public class FieldPrinter implements Printer<Field> {
    private final PrinterFactory factory;

    public FieldPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(Field x, PrintContext ctx) {
        // For FORMAT(MIN(Amount)) the names FORMAT and MIN are joined by "(" with a trailing "(",
        // giving FORMAT(MIN(, then Amount, then two closing parentheses from the function count;
        // one function with no field gives COUNT().
        return ListPrinter.create(factory.identifierPrinter(), "(", "", "(").print(x.functions, ctx)
                + OptionalPrinter.create(factory.fieldIdentifierPrinter(), "", "", "").print(x.field, ctx)
                + ")".repeat(x.functions.size());
    }
}
