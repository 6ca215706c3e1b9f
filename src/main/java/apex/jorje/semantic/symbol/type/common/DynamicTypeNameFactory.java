/*
 * Builds slash-separated bytecode names for dynamically defined types. Component names put a fixed
 * path prefix before the VF_COMPONENT namespace, the lower-cased namespace and the lower-cased
 * component name. Flow interview names combine the FLOW namespace, "Interview", the lower-cased
 * namespace and the name prefixed with "dynamic_", keeping the name's own case.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

public class DynamicTypeNameFactory {
    private static final String DYNAMIC = "dynamic_";
    private static final String INTERVIEW = "Interview";
    private static final String VF_COMPONENT = "com/salesforce/api/VisualForceComponent/";

    public static String createVfComponent(Namespace namespace, String name) {
        // Lower-casing makes component names that differ only in case map to the same bytecode
        // name.
        return VF_COMPONENT + TypeNameUtil.createDynamicName("/", Namespaces.VF_COMPONENT.toString(),
                namespace.getNameLower(), name.toLowerCase());
    }

    public static String createFlowInterview(Namespace namespace, String name) {
        return TypeNameUtil.createDynamicName("/", Namespaces.FLOW.toString(), INTERVIEW,
                namespace.getNameLower(), DYNAMIC + name);
    }

}
