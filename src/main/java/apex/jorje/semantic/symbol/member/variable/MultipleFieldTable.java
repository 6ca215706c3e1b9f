/*
 * Routes each field by its static modifier into one of two plain tables. A lookup searches them in
 * the order the flag gives and falls back to the other; listing gives statics first, then instance
 * fields.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

/**
 * Keeps static and instance fields apart, so a static and an instance field may share a name.
 */
public class MultipleFieldTable implements FieldTable {
    private final FieldTable staticTable = new StandardFieldTable();
    private final FieldTable instanceTable = new StandardFieldTable();

    @Override
    public Result<Void> add(FieldInfo field) {
        // Duplicates are caught only within one table, so a static and an instance field with the
        // same name both go in.
        return field.getModifiers().has(ModifierTypeInfos.STATIC) ? staticTable.add(field) : instanceTable.add(field);
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        FieldTable first = checkStaticsFirst ? staticTable : instanceTable;
        FieldTable second = checkStaticsFirst ? instanceTable : staticTable;
        // Example: when the flag is true and both a static and an instance "x" exist, the static
        // one is returned.
        FieldInfo field = first.get(symbols, referencingType, name, checkStaticsFirst);
        return field != null ? field : second.get(symbols, referencingType, name, checkStaticsFirst);
    }

    @Override
    public FieldTable resolve() {
        staticTable.resolve();
        instanceTable.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        // Only the static table is asked, since resolve always resolves both tables together.
        return staticTable.isResolved();
    }

    @Override
    public Iterable<FieldInfo> all() {
        return Iterables.concat(staticTable.all(), instanceTable.all());
    }
}
