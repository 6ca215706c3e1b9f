/*
 * Prints a bind clause by running each expression through the bind expression printer and joining
 * the results with ", ", so every expression is both recorded and printed as a placeholder;
 * expressions a and b give ":a, :b".
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints the placeholders of a list of binds, recording each bind.
 */
public class BindPrinter implements Printer<BindClause> {
    private final PrinterFactory factory;

    public BindPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(BindClause x, PrintContext ctx) {
        return ListPrinter.create(factory.bindExprPrinter(), ", ", "", "").print(x.exprs, ctx);
    }
}
