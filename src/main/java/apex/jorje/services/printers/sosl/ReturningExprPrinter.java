/*
 * Prints one returned object as its name, followed directly and with no space by its optional
 * parenthesized fields and clauses.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

/**
 * Prints a returned object and its part in parentheses.
 */
public class ReturningExprPrinter implements Printer<ReturningExpr> {
    private final PrinterFactory factory;

    public ReturningExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ReturningExpr x, PrintContext ctx) {
        // An object Account with fields Id and Name gives Account(Id, Name); without that part
        // only Account is printed.
        return factory.fieldIdentifierPrinter().print(x.name, ctx)
                + OptionalPrinter.create(factory.returningSelectExprPrinter(), "", "", "").print(x.select, ctx);
    }
}
