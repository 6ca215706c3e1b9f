/*
 * Prints an else clause as the keyword else followed by its statement, which is wrapped in a
 * present Optional so the shared optional nested-statement printer can format it.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.ElseBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class ElseBlockPrinter implements Printer<ElseBlock> {
    private final PrinterFactory factory;

    public ElseBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ElseBlock x, PrintContext ctx) {
        return "else " + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
