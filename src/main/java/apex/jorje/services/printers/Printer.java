package apex.jorje.services.printers;

/**
 * Prints one kind of parse tree node back as source text. Printing may record what it meets in the
 * context (the query printers do).
 */
public interface Printer<T> {
    /**
     * Implementations may write into ctx, so a context shared across unrelated prints mixes their
     * recorded data.
     */
    String print(T x, PrintContext ctx);
}
