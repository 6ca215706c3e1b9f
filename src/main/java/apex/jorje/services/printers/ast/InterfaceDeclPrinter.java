/*
 * Writes the header and closing brace at this factory's indent and the members through the nested
 * factory, so each member sits one level deeper than the braces.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;

/**
 * Prints an interface header, its super-interface and its members between braces at the factory's
 * indent, laid out like a class.
 */
public class InterfaceDeclPrinter implements Printer<InterfaceDecl> {
    private final PrinterFactory factory;

    public InterfaceDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(InterfaceDecl x, PrintContext ctx) {
        // ListPrinter prints an empty list as nothing, so an interface without members puts its
        // braces on two lines with nothing between them. Otherwise a blank line separates the
        // members, and the last member ends with a newline before the closing brace.
        Printer<List<BlockMember>> members =
                ListPrinter.create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx) + "interface "
                + factory.identifierPrinter().print(x.name, ctx)
                + factory.formalTypeArgumentsPrinter().print(x.formalTypeArguments, ctx)
                + OptionalPrinter.create(factory.typeRefPrinter(), "", " extends ", "").print(x.superInterface, ctx)
                + " {\n" + members.print(x.members, ctx) + factory.indent() + "}";
    }
}
