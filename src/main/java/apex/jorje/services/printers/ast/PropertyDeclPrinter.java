/*
 * Prints a property on one line: indent, modifiers, type, a space, the name, then " { ", each
 * present accessor followed by a space, and "}". An absent accessor adds nothing, so a property
 * that has only a bodiless getter ends in "{ get; }".
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a property at the factory's indent, its accessors on the same line: modifiers type name {
 * get; set; }
 */
public class PropertyDeclPrinter implements Printer<PropertyDecl> {
    private final PrinterFactory factory;

    public PropertyDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(PropertyDecl x, PrintContext ctx) {
        // If both accessors are absent, the name is followed by "{ }".
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx)
                + factory.typeRefPrinter().print(x.type, ctx) + " " + factory.identifierPrinter().print(x.name, ctx)
                + " { "
                + OptionalPrinter.create(factory.propertyGetterPrinter(), "", "", " ").print(x.getter, ctx)
                + OptionalPrinter.create(factory.propertySetterPrinter(), "", "", " ").print(x.setter, ctx)
                + "}";
    }
}
