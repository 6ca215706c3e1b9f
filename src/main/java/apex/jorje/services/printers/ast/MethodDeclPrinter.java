package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.MethodDecl;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints a method at the factory's indent: modifiers, return type (none for a constructor), name,
 * parameters, then the body, or ";" when there is none.
 */
public class MethodDeclPrinter implements Printer<MethodDecl> {
    private final PrinterFactory factory;

    public MethodDeclPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(MethodDecl x, PrintContext ctx) {
        // The return type carries its own trailing space and is absent for a constructor. A method
        // without a body ends in ";", as in "Integer size();".
        return factory.indent() + factory.modifiersPrinter().print(x.modifiers, ctx)
                + OptionalPrinter.create(factory.typeRefPrinter(), "", "", " ").print(x.type, ctx)
                + factory.identifierPrinter().print(x.name, ctx)
                + "(" + factory.formalParametersPrinter().print(x.formalParameters, ctx) + ")"
                + x.stmnt.map(stmnt -> " " + factory.optionalNestedStmntPrinter().print(Optional.of(stmnt), ctx))
                        .orElse(";");
    }
}
