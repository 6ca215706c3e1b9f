/*
 * Read-only view of a source's trust flags, old-version provider and package-version maps, which
 * SourceFile implements.
 */
package apex.jorje.semantic.compiler;

import java.util.Map;

public interface SourceInfo {

    boolean isTrusted();
    boolean isFileBased();

    OldVersionProvider getVersionProvider();

    Map<Namespace, StructuredVersion> getReferencedPackageVersions();
    Map<Position, StructuredVersionRange> getExportedPackageVersions();
    Map<Position, Map<String, StructuredVersion>> getInterfacePackageVersions();
}
