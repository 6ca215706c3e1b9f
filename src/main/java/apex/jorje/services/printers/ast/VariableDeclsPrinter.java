/*
 * Prints a whole declaration: indent, modifiers, type, a space, the declarators joined by ", ",
 * and a final ";". Because the indent is added here, the statement printer calls this printer
 * without adding one itself.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a field or local variable declaration at the factory's indent: modifiers type a = 1, b;
 */
public class VariableDeclsPrinter implements Printer<VariableDecls> {
    private final PrinterFactory factory;

    public VariableDeclsPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(VariableDecls x, PrintContext ctx) {
        // With type Integer and the declarators a = 1 and b, the text after the modifiers is
        // "Integer a = 1, b;".
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx)
                + factory.typeRefPrinter().print(x.type, ctx) + " "
                + ListPrinter.create(factory.variableDeclPrinter(), ", ", "", "").print(x.decls, ctx) + ";";
    }
}
