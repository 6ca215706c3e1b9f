/*
 * Declares the boolean queries that an implementation answers for the compiler. These cover
 * permissions and namespace-scoped permission guards, private or internal API access, and tests on
 * reserved, system and trusted namespaces. They also cover whether tests are running, whether a
 * managed package is installed or meets a minimum version, and checks on given types and SObject
 * field visibility. The interface holds no state; every answer comes from its implementation.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface AccessEvaluator {
    public boolean hasPermission(PlaceholderOrgPerm permId);

    public boolean hasPermissionForPermGuard(Namespace namespace, String permId);

    public boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    public boolean hasInternalSfdc();

    public boolean isTrustedApplication();

    public boolean isReservedNamespace(Namespace namespace);

    public boolean isReservedNamespace(Namespace namespace, boolean allowPrivileged);

    public boolean isAccessibleSystemNamespace(Namespace namespace);

    public boolean isAccessibleOrTrustedNamespace(Namespace namespace);

    public boolean isRunningTests();

    public boolean isReallyRunningTests();

    public boolean isSfdc();

    public boolean hasApexParameterizedTypes();

    public boolean isValidPackageVersion(Namespace ns, StructuredVersion minVersion);

    public boolean isManagedPackageInstalled(Namespace namespace);

    public boolean isSetupEntityVisibleToType(SObjectTypeInfo sObjectType, TypeInfo fieldType);

    public boolean hasConnectDeserializer(TypeInfo type);
    public boolean hasRemoteAction(TypeInfo type);
    public boolean hasRemoteActionPerm();

    public boolean isGlobalComponent(TypeInfo typeInfo);
}
