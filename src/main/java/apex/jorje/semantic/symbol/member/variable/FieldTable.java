package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The fields of a type, found by name ignoring case.
 */
public interface FieldTable {
    /**
     * A shared, already resolved empty table.
     */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardFieldTable().resolve());

    /**
     * Reports an error, and keeps the first field, when the name is taken.
     */
    Result<Void> add(FieldInfo field);

    /**
     * Null when there is no such field. Where statics and instance fields are kept apart, the flag
     * says which are searched first.
     */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst);

    /**
     * Marks the table complete and returns the same table. StandardFieldTable asserts that no add
     * follows.
     */
    FieldTable resolve();

    boolean isResolved();

    /**
     * MultipleFieldTable lists all static fields before any instance field.
     */
    Iterable<FieldInfo> all();
}
