/*
 * Builds a class declaration in a fixed order: indentation, modifiers, the class keyword and name,
 * formal type arguments, an optional extends clause, an implements list, the members, and a
 * closing brace at the same indentation. Header printers are cached at construction. The
 * superclass, interface and member printers are assembled on each call. Members use the nested
 * factory's block-member printer, so their indentation comes from that factory rather than this
 * one.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

public class ClassDeclPrinter implements Printer<ClassDecl> {
    private final String indent;
    private final PrinterFactory factory;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Optional<List<Identifier>>> formalTypeArgumentsPrinter;
    private final Printer<Identifier> identifierPrinter;

    public ClassDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        indent = factory.indent();
        modifiersPrinter = factory.modifiersPrinter();
        formalTypeArgumentsPrinter = factory.formalTypeArgumentsPrinter();
        identifierPrinter = factory.identifierPrinter();
    }

    public String print(ClassDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(indent);
        // Modifiers are followed directly by "class", so any space after them must come from the
        // modifiers printer.
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("class");
        builder.append(" ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(formalTypeArgumentsPrinter.print(x.formalTypeArguments, ctx));
        Printer<Optional<TypeRef>> optionalSuperClassPrinter = OptionalPrinter
                .create(factory.typeRefPrinter(), "", " extends ", "");
        builder.append(optionalSuperClassPrinter.print(x.superClass, ctx));
        Printer<List<TypeRef>> listInterfacePrinter = ListPrinter.create(factory.typeRefPrinter(),
                ", ", " implements ", "");
        builder.append(listInterfacePrinter.print(x.interfaces, ctx));
        builder.append(" {\n");
        // Members are separated by a blank line and the list ends in a newline. Members m1 and m2
        // give " {\nm1\n\nm2\n" followed by the indent and "}".
        Printer<List<BlockMember>> listMemberPrinter = ListPrinter
                .create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n\n", "", "\n");
        builder.append(listMemberPrinter.print(x.members, ctx));
        builder.append(indent);
        builder.append("}");
        return builder.toString();
    }


}
