/*
 * Renders a finally clause by handing its body to the factory's nested statement printer, the same
 * printer the if-block printer uses.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints "finally" followed by its statement through the shared nested statement printer.
 */
public class FinallyBlockPrinter implements Printer<FinallyBlock> {
    private final PrinterFactory factory;

    public FinallyBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(FinallyBlock x, PrintContext ctx) {
        // Optional.of throws NullPointerException on null, so a finally block must carry a
        // statement.
        return "finally " + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
