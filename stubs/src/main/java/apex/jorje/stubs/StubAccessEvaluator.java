/*
 * Stand-in for the host platform: the platform's access evaluator is not available here.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Stands in for the host platform's access evaluator with a fixed answer set, the permissions of
 * an ordinary org compiling its own code outside tests:
 * <ul>
 * <li>reserved and accessible system namespaces: the platform's own (System, Schema, Database,
 * ApexPages, Apex, Flow, Messaging, ConnectApi, Component);</li>
 * <li>accessible namespaces: those, the empty namespace and the namespace given here;</li>
 * <li>setup entities are visible to every type;</li>
 * <li>everything else is false: no org permissions, no private API or translations, not internal,
 * not trusted, not running tests, no parameterized types, no installed packages, no connect
 * deserializers, remote actions or global components.</li>
 * </ul>
 */
public final class StubAccessEvaluator implements AccessEvaluator {
    private static final Set<Namespace> PLATFORM_NAMESPACES = ImmutableSet.of(
            Namespaces.SYSTEM, Namespaces.SCHEMA, Namespaces.DATABASE, Namespaces.APEX_PAGES, Namespaces.APEX,
            Namespaces.FLOW, Namespaces.MESSAGING, Namespaces.CONNECT_API, Namespaces.VF_COMPONENT);

    private final Namespace ownNamespace;

    /**
     * @param ownNamespace the namespace of the code being compiled
     */
    public StubAccessEvaluator(Namespace ownNamespace) {
        this.ownNamespace = ownNamespace;
    }

    @Override
    public boolean hasPermission(PlaceholderOrgPerm permId) {
        return false;
    }

    @Override
    public boolean hasPermissionForPermGuard(Namespace namespace, String permId) {
        return false;
    }

    @Override
    public boolean hasPrivateApi() {
        return false;
    }

    @Override
    public boolean hasLocalizedTranslation() {
        return false;
    }

    @Override
    public boolean hasInternalSfdc() {
        return false;
    }

    @Override
    public boolean isTrustedApplication() {
        return false;
    }

    @Override
    public boolean isReservedNamespace(Namespace namespace) {
        return PLATFORM_NAMESPACES.contains(namespace);
    }

    @Override
    public boolean isReservedNamespace(Namespace namespace, boolean allowPrivileged) {
        return PLATFORM_NAMESPACES.contains(namespace);
    }

    @Override
    public boolean isAccessibleSystemNamespace(Namespace namespace) {
        return PLATFORM_NAMESPACES.contains(namespace);
    }

    @Override
    public boolean isAccessibleOrTrustedNamespace(Namespace namespace) {
        return PLATFORM_NAMESPACES.contains(namespace) || Namespace.isEmptyOrNull(namespace)
                || namespace.equals(ownNamespace);
    }

    @Override
    public boolean isRunningTests() {
        return false;
    }

    @Override
    public boolean isReallyRunningTests() {
        return false;
    }

    @Override
    public boolean isSfdc() {
        return false;
    }

    @Override
    public boolean hasApexParameterizedTypes() {
        return false;
    }

    @Override
    public boolean isValidPackageVersion(Namespace ns, StructuredVersion minVersion) {
        return false;
    }

    @Override
    public boolean isManagedPackageInstalled(Namespace namespace) {
        return false;
    }

    @Override
    public boolean isSetupEntityVisibleToType(SObjectTypeInfo sObjectType, TypeInfo fieldType) {
        return true;
    }

    @Override
    public boolean hasConnectDeserializer(TypeInfo type) {
        return false;
    }

    @Override
    public boolean hasRemoteAction(TypeInfo type) {
        return false;
    }

    @Override
    public boolean hasRemoteActionPerm() {
        return false;
    }

    @Override
    public boolean isGlobalComponent(TypeInfo typeInfo) {
        return false;
    }
}
