/*
 * Shared placeholder types for the parameters T, U, K and V, whose Apex names are the lowercase
 * letters.
 */
package apex.jorje.semantic.symbol.type;

public final class ArgumentTypeInfos {

    public static final ArgumentTypeInfo T = ArgumentTypeInfo.create("T");
    public static final ArgumentTypeInfo U = ArgumentTypeInfo.create("U");
    public static final ArgumentTypeInfo K = ArgumentTypeInfo.create("K");
    public static final ArgumentTypeInfo V = ArgumentTypeInfo.create("V");

    private ArgumentTypeInfos() {}

}
