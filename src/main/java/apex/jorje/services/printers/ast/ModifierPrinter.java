/*
 * Turns one modifier node into its source text by matching on its variant. Each keyword variant
 * returns a fixed word, while the annotation variant combines the name and the parameter list
 * through the two printers held in fields. No case adds indentation or a trailing space. Apart
 * from those two printers, fixed at construction, the printer keeps no state, so one instance can
 * serve any number of calls.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.List;

/**
 * Prints a modifier keyword, or an annotation as @Name or @Name(key=value other='text').
 */
public class ModifierPrinter implements Printer<Modifier> {
    /**
     * Prints the annotation's name after the "@".
     */
    private final Printer<Identifier> identifierPrinter;
    /**
     * Built once in the constructor from the per-parameter printer; it joins the parameters and
     * wraps them in parentheses.
     */
    private final Printer<List<AnnotationParameter>> parametersPrinter;

    public ModifierPrinter(Printer<Identifier> identifierPrinter,
            Printer<AnnotationParameter> annotationParameterPrinter) {
        this.identifierPrinter = identifierPrinter;
        // Annotation parameters are separated by spaces, not commas.
        parametersPrinter = ListPrinter.create(annotationParameterPrinter, " ", "(", ")");
    }

    /**
     * ctx is final so the anonymous match block can capture it; every case returns its text with
     * no surrounding whitespace.
     */
    public String print(Modifier x, final PrintContext ctx) {
        return x.match(new Modifier.MatchBlock<String>() {
            public String _case(Modifier.Annotation x) {
                // For a name N with parameters p1 and p2, the result is "@N(" + p1 + " " + p2 +
                // ")", each parameter as its own printer renders it.
                return "@" + identifierPrinter.print(x.name, ctx) + parametersPrinter.print(x.parameters, ctx);
            }

            public String _case(Modifier.TestMethodModifier x) {
                // Printed in camel case, as the keyword is written in source.
                return "testMethod";
            }

            public String _case(Modifier.GlobalModifier x) {
                return "global";
            }

            public String _case(Modifier.WebServiceModifier x) {
                return "webService";
            }

            public String _case(Modifier.PublicModifier x) {
                return "public";
            }

            public String _case(Modifier.PrivateModifier x) {
                return "private";
            }

            public String _case(Modifier.ProtectedModifier x) {
                return "protected";
            }

            public String _case(Modifier.WithSharingModifier x) {
                // The two sharing variants are the only ones that print two words, with one space
                // between them.
                return "with sharing";
            }

            public String _case(Modifier.WithoutSharingModifier x) {
                return "without sharing";
            }

            public String _case(Modifier.StaticModifier x) {
                return "static";
            }

            public String _case(Modifier.TransientModifier x) {
                return "transient";
            }

            public String _case(Modifier.AbstractModifier x) {
                return "abstract";
            }

            public String _case(Modifier.FinalModifier x) {
                return "final";
            }

            public String _case(Modifier.OverrideModifier x) {
                return "override";
            }

            public String _case(Modifier.VirtualModifier x) {
                return "virtual";
            }
        });
    }
}
