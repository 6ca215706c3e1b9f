/*
 * A read-only field table that builds fields on demand from a FieldSupplier and caches them by
 * lowercased name and the referencing type's bytecode name. Adding and listing all fields throw
 * UnsupportedOperationException, and resolve returns the table unchanged.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

public class DynamicFieldTable implements FieldTable {

    private final FieldSupplier supplier;
    /**
     * Rows are lowercased field names and columns are referencing types' bytecode names, so one
     * name may hold a different field for each referencing type.
     */
    private final Table<String, String, FieldInfo> fields;

    public DynamicFieldTable(FieldSupplier supplier) {
        this.supplier = supplier;
        this.fields = HashBasedTable.create();
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name,
            boolean checkStaticsFirst) {
        // Lookups ignore case: Name and NAME share one cache entry, through String.toLowerCase
        // with the default locale.
        String lowerCaseFieldName = name.toLowerCase();

        FieldInfo field = fields.get(lowerCaseFieldName, referencingType.getBytecodeName());

        if (field == null) {
            // The supplier gets the name in its original case. A null result is not cached, so the
            // next lookup asks the supplier again.
            field = supplier.get(symbols, referencingType, name);
            if (field != null) {
                fields.put(lowerCaseFieldName, referencingType.getBytecodeName(), field);
            }
        }

        return field;
    }

    @Override
    public FieldTable resolve() {
        return this;
    }

    @Override
    public boolean isResolved() {
        return true;
    }

    @Override
    public Iterable<FieldInfo> all() {
        throw new UnsupportedOperationException();
    }
}
