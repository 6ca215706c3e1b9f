/*
 * Prints the part of a catch clause after the keyword: the parenthesized formal parameter, a
 * space, then the body through the factory's optional nested-statement printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.CatchBlock;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class CatchBlockPrinter implements Printer<CatchBlock> {
    private final PrinterFactory factory;

    public CatchBlockPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(CatchBlock x, PrintContext ctx) {
        return "(" + factory.formalParameterPrinter().print(x.formalParameter, ctx) + ")" + " " + factory
                .optionalNestedStmntPrinter().print(Optional.of(x.stmnt), ctx);
    }
}
