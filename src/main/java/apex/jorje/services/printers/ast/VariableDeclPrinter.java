/*
 * Prints one declarator as its name, then " = " and the initial value when it is present; a
 * declarator x with value 1 prints "x = 1", and without a value just "x".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.VariableDecl;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints one declared name with its initial value, if any: name = value.
 */
public class VariableDeclPrinter implements Printer<VariableDecl> {
    private final PrinterFactory factory;

    public VariableDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(VariableDecl x, PrintContext ctx) {
        return factory.identifierPrinter().print(x.name, ctx)
                + OptionalPrinter.create(factory.exprPrinter(), "", " = ", "").print(x.assignment, ctx);
    }
}
