package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

/**
 * One way to resolve a type name of lower-cased parts; null when it does not apply. A rule may be
 * limited to code from a minimum version on and before a maximum version.
 */
public abstract class TypeNameResolveRule {
    private final Version minVersion;
    private final Version maxVersion;

    TypeNameResolveRule() {
        this(null, null);
    }

    /**
     * Either bound may be null for none; the maximum is exclusive.
     */
    TypeNameResolveRule(Version minVersion, Version maxVersion) {
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public boolean isApplicableToVersion(Version version) {
        // The minimum is inclusive and the maximum exclusive. For example, a rule bounded by V184
        // and no maximum applies from V184 on.
        return (minVersion == null || version.isGreaterThanOrEqual(minVersion))
                && (maxVersion == null || version.isLessThan(maxVersion));
    }

    /**
     * The parts are already lower-cased. Return null when the rule does not match; any other
     * result must be resolved, as the resolver asserts.
     */
    public abstract TypeInfo lookup(StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName);

    @Override
    public String toString() {
        // The group's toString lists its rules by this simple class name.
        return getClass().getSimpleName();
    }
}
