/*
 * Holds constants for built-in namespaces and the factory methods for Namespace. create always
 * builds a new instance. parse splits a name at its first "__" and passes the result through a
 * weak interner, so equal parsed namespaces share one object while unused ones can be garbage
 * collected.
 */
package apex.jorje.semantic.compiler;

import com.google.common.base.Strings;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

public class Namespaces {

    public static final Namespace SYSTEM = create("System", null);
    public static final Namespace SCHEMA = create("Schema", null);
    public static final Namespace VF_COMPONENT = create("Component", null);
    public static final Namespace VF = create("c", null);
    public static final Namespace APEX_PAGES = create("ApexPages", null);
    public static final Namespace APEX = create("Apex", null);
    public static final Namespace EMPTY = create(null, null);
    public static final Namespace DATABASE = create("Database", null);
    public static final Namespace FLOW = create("Flow", null);
    public static final Namespace CONNECT_API = create("ConnectApi", null);
    public static final Namespace CUSTOM_METADATA = create("CustomMetadata", null);
    public static final Namespace MESSAGING = create("Messaging", null);

    /**
     * Declared after the constants, which is fine because they use create and never touch the
     * interner during static initialization.
     */
    private static final Interner<Namespace> NAMESPACES = Interners.newWeakInterner();

    public static Namespace parse(final String fullNamespace) {
        // Example: "ns__mod__x" gives global "ns" and module "mod__x"; "ns" has no separator and
        // gets no module.
        int idx = fullNamespace.indexOf("__");
        final Namespace namespace;
        if (idx > -1) {
            namespace =
                    Namespaces.create(
                            fullNamespace.substring(0, idx),
                            fullNamespace.substring(idx + 2, fullNamespace.length()));
        } else {
            namespace = Namespaces.create(fullNamespace);
        }

        // The interner matches by case-insensitive equality, so parsing "NS" after "ns" returns
        // the first instance, whose toString keeps the first spelling.
        return NAMESPACES.intern(namespace);
    }

    public static Namespace parse(final String global, final String module) {
        // Both parts must be non-empty here.
        assert !Strings.isNullOrEmpty(global) && !Strings.isNullOrEmpty(module);
        return NAMESPACES.intern(Namespaces.create(global, module));
    }

    public static Namespace create(final String global) {
        return create(global, null);
    }

    public static Namespace create(final String global, final String module) {
        // Not interned.
        return new Namespace(global, module);
    }
}
