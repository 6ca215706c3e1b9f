/*
 * Renders a SOSL WITH SNIPPET clause and adds the target length only when one is present.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.WithSnippetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints WITH SNIPPET and its target length if given.
 */
public class WithSnippetPrinter implements Printer<WithSnippetClause> {
    public String print(WithSnippetClause x, PrintContext ctx) {
        // A length of 50 prints WITH SNIPPET (target_length = 50), and an empty Optional prints
        // just WITH SNIPPET.
        return "WITH SNIPPET" + x.targetLength.map(length -> " (target_length = " + length + ")").orElse("");
    }
}
