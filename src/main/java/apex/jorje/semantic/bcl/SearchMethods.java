package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * The search call of a SOSL expression: query text and bind map on the stack.
 */
public final class SearchMethods {
    private SearchMethods() {}

    /**
     * Returns a bare LIST whatever is searched. The text is pushed before the map.
     */
    public static AsmMethod queryMap() {
        return AsmMethod.staticCall(InternalTypeInfos.SYSTEM, "searchMap", TypeInfos.LIST, TypeInfos.STRING, TypeInfos.MAP);
    }
}
