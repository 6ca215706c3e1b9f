/*
 * Builds each record type's field table, which holds a single Id field typed ID, global and marked
 * as the primary key.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The fields every record has: its Id.
 */
public final class SObjectFields {
    private SObjectFields() {}

    public static Initializer<FieldTable, TypeInfo> get() {
        // The table is built from the type when it is asked for, not by this call, and each call
        // of get() returns a new initializer.
        return Initializers.memoize(type -> {
            FieldTable table = new StandardFieldTable();
            // setDefiningType(type) gives each record type its own Id field rather than one shared
            // instance.
            table.add(SObjectFieldInfo.builder()
                    .setDefiningType(type)
                    .setName("Id")
                    .setType(TypeInfos.ID)
                    .setModifiers(ModifierGroups.ONLY_GLOBAL)
                    .setCategory(SObjectFieldInfo.Category.REGULAR)
                    .setPrimaryKey(true)
                    .build());
            return table;
        });
    }
}
