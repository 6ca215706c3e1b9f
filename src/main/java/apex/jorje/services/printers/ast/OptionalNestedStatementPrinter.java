package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

/**
 * Prints the statement that follows a keyword or a header on the same line: a block as its braces
 * with the statements one level deeper and the closing brace at the factory's indent, any other
 * statement on its own line one level deeper, and an absent statement as ";".
 */
public class OptionalNestedStatementPrinter implements Printer<Optional<Stmnt>> {
    private final PrinterFactory factory;

    public OptionalNestedStatementPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(Optional<Stmnt> x, final PrintContext ctx) {
        // An absent body, as in while (c);, prints as the empty statement.
        if (!x.isPresent()) {
            return ";";
        }
        // Statements inside the body print one level deeper through the nested factory.
        final Printer<Stmnt> nested = factory.nestedPrinterFactory().stmntPrinter();
        return x.get().match(new Stmnt.MatchBlockWithDefault<String>() {
            @Override
            public String _case(Stmnt.BlockStmnt x) {
                // Every statement ends in a newline, so the closing brace starts its own line. An
                // empty block prints as "{", a newline, then the indent and "}".
                Printer<List<Stmnt>> statements = ListPrinter.create(nested, "\n", "", "\n");
                return "{\n" + statements.print(x.stmnts, ctx) + factory.indent() + "}";
            }

            @Override
            protected String _default(Stmnt x) {
                // The newline puts a lone statement below its header, and the nested printer
                // supplies its indent.
                return "\n" + nested.print(x, ctx);
            }
        });
    }
}
