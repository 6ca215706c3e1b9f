/*
 * Prints a type reference recursively. A class type becomes its optional java prefix, its dotted
 * name and its optional type arguments, while an array type becomes its held type followed by
 * "[]". Nested types print through this same instance, both via the argument printer and via the
 * array case calling print again.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;
import java.util.Optional;

/**
 * Prints a type reference as written: java:a.b.C<T, U>, or T[] for an array.
 */
public class TypeRefPrinter implements Printer<TypeRef> {
    /**
     * Joins the parts of a class name.
     */
    private final Printer<List<Identifier>> dottedIdentifierPrinter;
    /**
     * Prints the optional java prefix in front of the class name.
     */
    private final Printer<Optional<JavaRef>> javaRefPrinter;
    /**
     * Wraps the arguments in angle brackets and joins them with ", "; absent arguments print
     * nothing.
     */
    private final Printer<Optional<List<TypeRef>>> typeArgumentsPrinter;

    public TypeRefPrinter(
            Printer<List<Identifier>> dottedIdentifierPrinter, Printer<Optional<JavaRef>> javaRefPrinter) {
        this.dottedIdentifierPrinter = dottedIdentifierPrinter;
        this.javaRefPrinter = javaRefPrinter;
        // Type arguments are type references themselves, so they print through this printer.
        typeArgumentsPrinter = OptionalPrinter.create(ListPrinter.create(this, ", ", "<", ">"), "", "", "");
    }

    public String print(TypeRef x, final PrintContext ctx) {
        return x.match(new TypeRef.MatchBlock<String>() {
            public String _case(TypeRef.ClassTypeRef x) {
                // A class named Map with type arguments String and Integer prints as "Map<String,
                // Integer>".
                return javaRefPrinter.print(x.javaRef, ctx) + dottedIdentifierPrinter.print(x.className, ctx)
                        + typeArgumentsPrinter.print(x.typeArguments, ctx);
            }

            public String _case(TypeRef.ArrayTypeRef x) {
                // The recursion adds one "[]" per level, so an array of arrays of Integer prints
                // "Integer[][]".
                return print(x.heldType, ctx) + "[]";
            }
        });
    }
}
