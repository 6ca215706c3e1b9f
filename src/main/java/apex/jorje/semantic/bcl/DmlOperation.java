package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The data operations of the language. The runtime call of each is named after its Apex name.
 */
public enum DmlOperation {
    /**
     * Each Apex name forms part of a runtime method name, e.g. INSERT calls dmlInsert. Renaming
     * one breaks that call.
     */
    INSERT("Insert"),
    UPDATE("Update"),
    UPSERT("Upsert"),
    DELETE("Delete"),
    UNDELETE("Undelete"),
    MERGE("Merge");

    private final String apexName;

    DmlOperation(String apexName) {
        this.apexName = apexName;
    }

    public String getApexName() {
        return apexName;
    }

    /**
     * The profiling description of this operation on a value of the given type, e.g.
     * "Insert: List&lt;Account&gt;".
     */
    public String getName(TypeInfo type) {
        // The type part is the type's toString.
        return apexName + ": " + type;
    }
}
