/*
 * Builds call descriptors for reading and writing properties. Page component properties share one
 * getProperty/setProperty pair keyed by strings, while each flow interview field gets its own
 * accessor named after it.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

/**
 * Properties of page components (read by name) and of flow interviews (one accessor pair each).
 */
public final class ComponentMethods {
    private ComponentMethods() {}

    /** (component, property, attribute) -> value */
    public static AsmMethod vfPropGetter(FieldInfo info) {
        // The call's return type is the field's own type, while both arguments are strings.
        return AsmMethod.virtualCall(InternalTypeInfos.APEX_PAGES_COMPONENT, "getProperty", info.getType(),
                TypeInfos.STRING, TypeInfos.STRING);
    }

    /** (component, value, attribute) */
    public static AsmMethod vfPropSetter(FieldInfo info) {
        // The value comes first, typed as the field, and the setter returns VOID.
        return AsmMethod.virtualCall(InternalTypeInfos.APEX_PAGES_COMPONENT, "setProperty", TypeInfos.VOID,
                info.getType(), TypeInfos.STRING);
    }

    public static AsmMethod flowInterviewPropGetter(FieldInfo info) {
        // The accessor name is the field name prefixed as is, so a field named amount gives
        // getamount, with its case kept.
        return AsmMethod.virtualCall(info.getDefiningType(), "get" + info.getName(), info.getType());
    }

    public static AsmMethod flowInterviewPropSetter(FieldInfo info) {
        return AsmMethod.virtualCall(info.getDefiningType(), "set" + info.getName(), TypeInfos.VOID, info.getType());
    }
}
