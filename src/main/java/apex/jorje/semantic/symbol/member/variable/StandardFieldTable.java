/*
 * Keeps fields in a case-insensitive map in insertion order. Adding is allowed until resolve is
 * called, after which the table is only read.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import java.util.Collections;
import java.util.Map;

/**
 * One table for all fields, in the order added.
 */
public class StandardFieldTable implements FieldTable {
    private final Map<String, FieldInfo> fields = new LinkedCaseInsensitiveMap<>();
    private boolean resolved;

    @Override
    public Result<Void> add(FieldInfo field) {
        // Checked only when assertions are enabled.
        assert !resolved : "can't add fields after field table is resolved";
        // Names that differ only in case count as duplicates, because the map ignores case; the
        // earlier field stays.
        if (fields.containsKey(field.getName())) {
            return VoidResult.error(I18nSupport.getLabel("duplicate.field", field.getName(), field.getDefiningType()));
        }
        fields.put(field.getName(), field);
        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        return fields.get(name);
    }

    @Override
    public FieldTable resolve() {
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        // A read-only view of the live values, in the order they were added.
        return Collections.unmodifiableCollection(fields.values());
    }
}
