package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.APEX_PAGES_COMPONENT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * The facets and attribute expressions of a page component type, read and written by name on
 * the component.
 */
public final class VfComponentMethods {
    private VfComponentMethods() {}

    /** (component, facet name) -> the facet */
    public static AsmMethod getFacet(TypeInfo componentType) {
        return AsmMethod.virtualCall(componentType, "getFacet", APEX_PAGES_COMPONENT, STRING);
    }

    /** (component, facet, facet name) */
    public static AsmMethod setFacet(TypeInfo componentType) {
        // The facet comes before its name, the reverse of the order in getFacet.
        return AsmMethod.virtualCall(componentType, "setFacet", VOID, APEX_PAGES_COMPONENT, STRING);
    }

    /** (component, attribute name) -> the expression text */
    public static AsmMethod getExpression(TypeInfo componentType) {
        return AsmMethod.virtualCall(componentType, "getExpression", STRING, STRING);
    }

    /** (component, expression text, attribute name) */
    public static AsmMethod setExpression(TypeInfo componentType) {
        // Likewise, the text comes before the attribute name.
        return AsmMethod.virtualCall(componentType, "setExpression", VOID, STRING, STRING);
    }
}
