package apex.jorje.services.printers;

import apex.jorje.data.ast.TypeRef;

/**
 * Holds the one top-level printer factory: indent level 0, four spaces per level.
 */
public final class PrinterUtil {
    private static final PrinterUtil INSTANCE = new PrinterUtil();

    /**
     * Level 0 gives an empty indent, and each nested factory adds four spaces.
     */
    private final PrinterFactory factory = new StandardPrinterFactory(0, "    ");

    private PrinterUtil() {
    }

    public static PrinterUtil get() {
        return INSTANCE;
    }

    public PrinterFactory getFactory() {
        return factory;
    }

    /**
     * The type reference as written, e.g. for error messages.
     */
    public static String print(TypeRef typeRef) {
        // A fresh context per call, so anything a printer records there is discarded.
        return INSTANCE.factory.typeRefPrinter().print(typeRef, new PrintContext());
    }
}
