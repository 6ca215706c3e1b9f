package apex.jorje.services.printers;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Prints the elements of a list with one printer, joined by the separator and wrapped in prefix and
 * suffix. An empty list prints as nothing at all, without prefix and suffix, so that for example
 * an empty " implements " clause or an empty modifier list leaves no trace.
 */
public final class ListPrinter<T> implements Printer<List<T>> {
    private final Printer<T> printer;
    private final String separator;
    private final String prefix;
    private final String suffix;

    private ListPrinter(Printer<T> printer, String separator, String prefix, String suffix) {
        this.printer = printer;
        this.separator = separator;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * The separator goes only between elements, and prefix and suffix wrap the whole list once.
     * With ", ", "(" and ")", two items print as "(a, b)".
     */
    public static <T> Printer<List<T>> create(Printer<T> printer, String separator, String prefix, String suffix) {
        return new ListPrinter<>(printer, separator, prefix, suffix);
    }

    @Override
    public String print(List<T> x, PrintContext ctx) {
        // Needed because Collectors.joining on an empty stream still yields prefix plus suffix,
        // such as "<>". A null list throws NullPointerException here.
        if (x.isEmpty()) {
            return "";
        }
        return x.stream().map(element -> printer.print(element, ctx))
                .collect(Collectors.joining(separator, prefix, suffix));
    }
}
