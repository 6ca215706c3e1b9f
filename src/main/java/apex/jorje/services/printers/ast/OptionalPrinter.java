package apex.jorje.services.printers.ast;

import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Optional;

/**
 * Prints a present value with the given printer between prefix and suffix, and an absent one as the
 * given absent text alone.
 */
public class OptionalPrinter<T> implements Printer<Optional<T>> {
    private final Printer<T> printer;
    private final String absent;
    private final String prefix;
    private final String suffix;

    /**
     * Instances are made only through create.
     */
    private OptionalPrinter(Printer<T> printer, String absent, String prefix, String suffix) {
        this.printer = printer;
        this.absent = absent;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static <T> Printer<Optional<T>> create(Printer<T> printer, String absent, String prefix, String suffix) {
        return new OptionalPrinter<>(printer, absent, prefix, suffix);
    }

    public String print(Optional<T> x, PrintContext ctx) {
        // The absent text is printed without prefix or suffix, so those frame only a present
        // value. For example, create(p, "", " = ", "") prints " = 1" or nothing.
        return x.map(value -> prefix + printer.print(value, ctx) + suffix).orElse(absent);
    }
}
