/*
 * Prints an enum declaration as indentation, modifiers, the enum keyword and name, then its
 * constants inside braces, with the closing brace at the outer indentation.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.stream.Collectors;

public class EnumDeclPrinter implements Printer<EnumDecl> {
    private final PrinterFactory factory;
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<Identifier> identifierPrinter;

    public EnumDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
        modifiersPrinter = factory.modifiersPrinter();
        identifierPrinter = factory.identifierPrinter();
    }

    public String print(EnumDecl x, PrintContext ctx) {
        StringBuilder builder = new StringBuilder(factory.indent());
        builder.append(modifiersPrinter.print(x.modifiers, ctx));
        builder.append("enum ");
        builder.append(identifierPrinter.print(x.name, ctx));
        builder.append(" {\n");

        // Each constant gets the nested factory's indentation, and constants are joined by a comma
        // and newline. Constants A and B give nestedIndent + "A,\n" + nestedIndent + "B".
        String enums = x.members.stream()
                .map(identifier -> factory.nestedPrinterFactory().indent() + factory.identifierPrinter()
                        .print(identifier, ctx))
                .collect(Collectors.joining(",\n"));
        // The trailing newline is added only when there are constants, so an empty enum prints
        // "{\n" followed directly by the indent and closing brace.
        builder.append(enums).append(enums.isEmpty() ? "" : "\n");
        builder.append(factory.indent());
        builder.append("}");
        return builder.toString();
    }
}
