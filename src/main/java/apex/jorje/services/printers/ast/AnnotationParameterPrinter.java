/*
 * Renders an annotation parameter as source text by matching on its variant. A bare string becomes
 * a single-quoted literal. A key/value pair becomes the key from the injected identifier printer,
 * an equals sign, and the value printed as true, false or a quoted string.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.Identifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class AnnotationParameterPrinter implements Printer<AnnotationParameter> {
    private final Printer<Identifier> identifierPrinter;

    public AnnotationParameterPrinter(Printer<Identifier> identifierPrinter) {
        this.identifierPrinter = identifierPrinter;
    }

    public String print(AnnotationParameter x, final PrintContext ctx) {
        return x.match(new AnnotationParameter.MatchBlock<String>() {
            public String _case(AnnotationParameter.AnnotationString x) {
                // Quotes are put around the stored value without changing it.
                return "'" + x.value + "'";
            }

            public String _case(AnnotationParameter.AnnotationKeyValue x) {
                // No spaces surround the equals sign, so key k with string value x prints as
                // k='x'.
                return identifierPrinter.print(x.key, ctx) + "=" + x.value
                        .match(new AnnotationValue.MatchBlock<String>() {
                            public String _case(AnnotationValue.TrueAnnotationValue x) {
                                return "true";
                            }

                            public String _case(AnnotationValue.FalseAnnotationValue x) {
                                return "false";
                            }

                            public String _case(AnnotationValue.StringAnnotationValue x) {
                                return "'" + x.value + "'";
                            }
                        });
            }
        });
    }
}
