/*
 * Prints the two loop headers by matching on the control kind. Small printers are built inline
 * from the factory's type, name and expression printers and combined through OptionalPrinter and
 * ListPrinter.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints what stands between the parentheses of a for loop: "T x : list" or "init; condition;
 * control".
 */
public class ForControlPrinter implements Printer<ForControl> {
    private final PrinterFactory factory;

    public ForControlPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ForControl x, final PrintContext ctx) {
        // A present type is followed by a space, so a loop without a declared type prints just the
        // names.
        final Printer<Optional<TypeRef>> type = OptionalPrinter.create(factory.typeRefPrinter(), "", "", " ");
        // The initial value is added only when there is one, giving either i or i = 0.
        final Printer<ForInit> init = (ForInit forInit, PrintContext context) ->
                factory.dottedIdentifier().print(forInit.name, context)
                        + (forInit.expr == null ? "" : " = " + factory.exprPrinter().print(forInit.expr, context));
        return x.match(new ForControl.MatchBlock<String>() {
            public String _case(ForControl.EnhancedForControl x) {
                // The init's expression is the collection being iterated and is printed
                // unconditionally.
                return type.print(x.type, ctx) + factory.dottedIdentifier().print(x.init.name, ctx) + " : "
                        + factory.exprPrinter().print(x.init.expr, ctx);
            }

            public String _case(ForControl.CStyleForControl x) {
                Printer<ForInits> inits = (ForInits forInits, PrintContext context) ->
                        type.print(forInits.type, context)
                        + ListPrinter.create(init, ", ", "", "").print(forInits.inits, context);
                // The condition and control get a leading space when present. With all three parts
                // the text reads like i = 0; i < n; i++, and with none it is just ;;.
                return OptionalPrinter.create(inits, "", "", "").print(x.inits, ctx) + ";"
                        + OptionalPrinter.create(factory.exprPrinter(), "", " ", "").print(x.condition, ctx) + ";"
                        + OptionalPrinter.create(factory.exprPrinter(), "", " ", "").print(x.control, ctx);
            }
        });
    }
}
