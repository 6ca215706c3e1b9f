/*
 * Prints a getter as its optional modifier followed by a space, then the word get, then either a
 * space and its body or ";"; for example, a private modifier and no body give "private get;".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints "get" after its modifier, if any, with its body or as "get;".
 */
public class PropertyGetterPrinter implements Printer<PropertyGetter> {
    private final PrinterFactory factory;

    public PropertyGetterPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(PropertyGetter x, PrintContext ctx) {
        // The body is wrapped in Optional.of, so the nested printer never reaches its absent case
        // here; the ";" for a missing body comes from orElse.
        return OptionalPrinter.create(factory.modifierPrinter(), "", "", " ").print(x.modifier, ctx) + "get"
                + x.stmnt.map(stmnt -> " " + factory.optionalNestedStmntPrinter().print(Optional.of(stmnt), ctx))
                        .orElse(";");
    }
}
