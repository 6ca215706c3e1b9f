/*
 * Prints one case arm, either a labelled case with its expression or a default arm, followed by
 * its statements.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;

public class CasePrinter implements Printer<Case> {
    private final PrinterFactory factory;

    public CasePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(Case x, final PrintContext ctx) {
        // Statements use the nested factory's printer with a newline before each and nothing after
        // the last. Statements a and b under expression e give "case e: \na\nb", with a space left
        // after the colon.
        final Printer<List<Stmnt>> listStmntPrinter = ListPrinter
                .create(factory.nestedPrinterFactory().stmntPrinter(), "\n",
                        "\n", "");
        return x.match(new Case.MatchBlock<String>() {
            public String _case(Case.NormalCase x) {
                return "case " + factory.exprPrinter().print(x.expr, ctx) + ":"
                        + " " + listStmntPrinter.print(x.statements, ctx);
            }

            public String _case(Case.DefaultCase x) {
                return "default:" + " " + listStmntPrinter.print(x.statements, ctx);
            }
        });
    }
}
