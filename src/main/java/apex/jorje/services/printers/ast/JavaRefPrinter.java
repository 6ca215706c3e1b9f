package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.JavaRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the java: prefix of a type reference to a Java class.
 */
public class JavaRefPrinter implements Printer<JavaRef> {
    public String print(JavaRef x, PrintContext ctx) {
        // This prints a constant: no field of the reference changes the output.
        return "java:";
    }
}
