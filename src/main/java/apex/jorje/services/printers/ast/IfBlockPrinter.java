package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.IfBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints "if", the parenthesised condition and the statement; the indent comes from the caller.
 */
public class IfBlockPrinter implements Printer<IfBlock> {
    private final PrinterFactory factory;

    public IfBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(IfBlock x, PrintContext ctx) {
        // Optional.of throws if stmnt is null. The statement is printed through the same nested
        // printer used for other bodies, so layout stays the same.
        return "if (" + factory.exprPrinter().print(x.expr, ctx) + ") "
                + factory.optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
