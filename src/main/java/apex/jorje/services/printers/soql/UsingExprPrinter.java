/*
 * Prints SCOPE followed by the scope name, which the injected field identifier printer renders, so
 * a dotted path stays dotted. SoqlUsingPrinter puts USING in front of it.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints SCOPE name.
 */
public class UsingExprPrinter implements Printer<UsingExpr> {
    private final Printer<FieldIdentifier> fieldIdentifierPrinter;

    public UsingExprPrinter(Printer<FieldIdentifier> fieldIdentifierPrinter) {
        this.fieldIdentifierPrinter = fieldIdentifierPrinter;
    }

    public String print(UsingExpr x, PrintContext ctx) {
        return "SCOPE " + fieldIdentifierPrinter.print(x.scope, ctx);
    }
}
