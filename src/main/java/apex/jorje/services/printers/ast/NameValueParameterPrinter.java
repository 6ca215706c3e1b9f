/*
 * Prints a name-value pair by joining the identifier printer's output and the expression printer's
 * output around " = ", fetching both printers from the factory on each call; for a name a whose
 * value prints as 1, the result is "a = 1".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints one field value of new T(name = value, ...).
 */
public class NameValueParameterPrinter implements Printer<NameValueParameter> {
    private final PrinterFactory factory;

    public NameValueParameterPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(NameValueParameter x, PrintContext ctx) {
        return factory.identifierPrinter().print(x.name, ctx) + " = " + factory.exprPrinter().print(x.value, ctx);
    }
}
