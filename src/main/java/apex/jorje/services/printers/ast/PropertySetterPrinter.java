/*
 * Prints a setter the same way a getter is printed: optional modifier and space, the word set,
 * then a space and the body, or ";" when there is no body, as in "protected set;".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PropertySetter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints "set" after its modifier, if any, with its body or as "set;".
 */
public class PropertySetterPrinter implements Printer<PropertySetter> {
    private final PrinterFactory factory;

    public PropertySetterPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(PropertySetter x, PrintContext ctx) {
        // A present body goes through the nested statement printer, so a block opens on this line,
        // as in "set {", and its statements go one level deeper.
        return OptionalPrinter.create(factory.modifierPrinter(), "", "", " ").print(x.modifier, ctx) + "set"
                + x.stmnt.map(stmnt -> " " + factory.optionalNestedStmntPrinter().print(Optional.of(stmnt), ctx))
                        .orElse(";");
    }
}
