/*
 * Builds a parameter's text from three printers handed in at construction, with no factory
 * involved.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Prints a parameter as modifiers, type and name.
 */
public class FormalParameterPrinter implements Printer<FormalParameter> {
    private final Printer<List<Modifier>> modifiersPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public FormalParameterPrinter(Printer<List<Modifier>> modifiersPrinter, Printer<TypeRef> typeRefPrinter,
            Printer<Identifier> identifierPrinter) {
        this.modifiersPrinter = modifiersPrinter;
        this.typeRefPrinter = typeRefPrinter;
        this.identifierPrinter = identifierPrinter;
    }

    public String print(FormalParameter x, PrintContext ctx) {
        // Modifiers and type are joined with nothing between them, so any space after the
        // modifiers comes from the modifiers printer. Only the type and the name are separated
        // here, giving for example final String name.
        return modifiersPrinter.print(x.modifiers, ctx) + typeRefPrinter.print(x.type, ctx) + " "
                + identifierPrinter.print(x.name, ctx);
    }
}
