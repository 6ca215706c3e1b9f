package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Method tables for types made on demand.
 */
public final class MethodTableFactory {
    private MethodTableFactory() {}

    /**
     * A resolved table with the super type's methods and the given ones, which replace inherited
     * methods of the same signature.
     */
    public static MethodTable create(TypeInfo superType, MethodInfo... methods) {
        MethodTable table = new MultipleMethodTable();
        // A null super type gives a table of only the given methods.
        if (superType != null) {
            superType.methods().all().forEach(table::addDuplicatesAllowed);
        }
        // Added after the inherited methods so that the given ones come last.
        for (MethodInfo method : methods) {
            table.addDuplicatesAllowed(method);
        }
        return table.resolve();
    }
}
