/*
 * Prints the part after "new" by dispatching on how the object is created. Initializers take one
 * optional argument in parentheses, and list and set literals take comma-joined values in braces.
 * Map literals take key => value pairs, named-field forms take name = value pairs, and standard
 * construction takes an argument list. The type, expression-list and optional-argument printers
 * are fetched once per call and shared by the cases. For a list initializer the type is matched a
 * second time, so that an array type prints its element type with the size in brackets.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.MapLiteralKeyValue;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.Optional;

/**
 * Prints what follows "new": the type with its arguments in parentheses, or with its elements in
 * braces for a collection literal. An array is sized in brackets: new Integer[5].
 */
public class NewObjectPrinter implements Printer<NewObject> {
    private final PrinterFactory factory;

    public NewObjectPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(NewObject x, final PrintContext ctx) {
        final Printer<TypeRef> type = factory.typeRefPrinter();
        final Printer<List<Expr>> exprs = factory.exprListPrinter();
        // An absent argument prints as nothing, so an initializer with no argument keeps its empty
        // parentheses or brackets.
        final Printer<Optional<Expr>> argument = OptionalPrinter.create(factory.exprPrinter(), "", "", "");
        return x.match(new NewObject.MatchBlock<String>() {
            public String _case(NewObject.NewListInit x) {
                return x.type.match(new TypeRef.MatchBlock<String>() {
                    public String _case(TypeRef.ClassTypeRef classType) {
                        // For the class type List<Integer> with an argument that prints as other,
                        // this gives "List<Integer>(other)".
                        return type.print(classType, ctx) + "(" + argument.print(x.expr, ctx) + ")";
                    }

                    public String _case(TypeRef.ArrayTypeRef arrayType) {
                        // Prints the held type instead of the array type, so the "[]" of the type
                        // printer's array case is not emitted; held type Integer with argument 5
                        // gives "Integer[5]", and with no argument "Integer[]".
                        return type.print(arrayType.heldType, ctx) + "[" + argument.print(x.expr, ctx) + "]";
                    }
                });
            }

            public String _case(NewObject.NewListLiteral x) {
                return type.print(x.type, ctx) + "{" + exprs.print(x.values, ctx) + "}";
            }

            public String _case(NewObject.NewSetInit x) {
                return type.print(x.type, ctx) + "(" + argument.print(x.expr, ctx) + ")";
            }

            public String _case(NewObject.NewSetLiteral x) {
                return type.print(x.type, ctx) + "{" + exprs.print(x.values, ctx) + "}";
            }

            public String _case(NewObject.NewMapInit x) {
                return type.print(x.type, ctx) + "(" + argument.print(x.expr, ctx) + ")";
            }

            public String _case(NewObject.NewMapLiteral x) {
                Printer<Expr> expr = factory.exprPrinter();
                // Each pair prints its key, " => " and its value with the same expression printer;
                // keys 'a' and 'b' with values 1 and 2 give "{'a' => 1, 'b' => 2}" after the type.
                Printer<MapLiteralKeyValue> pair = (MapLiteralKeyValue p, PrintContext context) ->
                        expr.print(p.key, context) + " => " + expr.print(p.value, context);
                return type.print(x.type, ctx) + "{" + ListPrinter.create(pair, ", ", "", "").print(x.pairs, ctx) + "}";
            }

            public String _case(NewObject.NewKeyValue x) {
                // Named fields are joined with ", ", so a type T with a = 1 and b = 2 prints "T(a
                // = 1, b = 2)".
                return type.print(x.type, ctx) + "("
                        + ListPrinter.create(factory.nameValueParameter(), ", ", "", "").print(x.keyValues, ctx) + ")";
            }

            public String _case(NewObject.NewStandard x) {
                return type.print(x.type, ctx) + "(" + exprs.print(x.inputParameters, ctx) + ")";
            }
        });
    }
}
