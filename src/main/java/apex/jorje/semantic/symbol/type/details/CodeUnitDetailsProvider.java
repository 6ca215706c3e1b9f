/*
 * Describes where a compiled type came from. SourceCodeUnitDetails reads its name, trigger target,
 * superclass and interface references once, at construction, by running four matchers over a
 * parsed compilation unit. It passes file, version and package-version questions on to the
 * SourceFile. NonSourceCodeUnitDetails covers types with no Apex source: it answers from its
 * TypeInfo and fixed values. It throws UnsupportedOperationException for source, trigger,
 * superclass and interface queries, so callers should test isApexSourceBased before asking for
 * those.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.OldVersionProvider;
import apex.jorje.semantic.compiler.Position;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public interface CodeUnitDetailsProvider {

  /**
   * Method reference to the NonSourceCodeUnitDetails constructor, so applying it to a TypeInfo
   * yields details that need no source file or AST.
   */
  Initializer<CodeUnitDetails, TypeInfo> NONE = NonSourceCodeUnitDetails::new;

  class SourceCodeUnitDetails implements CodeUnitDetails {
    private final TypeInfo type;
    private final SourceFile source;
    private final String name;
    private final TypeReference triggerType;
    private final Optional<TypeRef> superTypeRef;
    private final List<TypeRef> interfaceTypeRefs;
    private final Location loc;

    /**
     * The compilation unit is not kept, so each getter below either returns a value fixed here or
     * delegates to source.
     */
    public SourceCodeUnitDetails(
        TypeInfo type, SourceFile source, CompilationUnit compilationUnit) {
      this.type = type;
      this.source = source;

      this.name = compilationUnit.match(new NameMatcher());
      // For any unit other than a trigger this yields a resolved SObject reference.
      this.triggerType = compilationUnit.match(new TriggerTargetTypeMatcher());
      // Empty unless the unit is a class that names a superclass.
      this.superTypeRef = compilationUnit.match(new SuperTypeRefMatcher());
      // Holds a class's interface list, an interface's single super-interface, or an empty list
      // for every other unit kind.
      this.interfaceTypeRefs = compilationUnit.match(new InterfaceTypeRefsMatcher());
      this.loc = Locations.from(compilationUnit);
    }

    @Override
    public boolean isApexSourceBased() {
      return true;
    }

    public Location getLoc() {
      return loc;
    }

    public String toString() {
      // Only the type appears in the string, so two details for the same type print alike.
      return MoreObjects.toStringHelper(this).add("type", type).toString();
    }

    // delegate
    public boolean isTrusted() {
      return source.isTrusted();
    }

    public SourceFile getSource() {
      return source;
    }

    public String getName() {
      return name;
    }

    @Override
    public boolean isFileBased() {
      return source.isFileBased();
    }

    @Override
    public OldVersionProvider getVersionProvider() {
      return source.getVersionProvider();
    }

    @Override
    public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
      return source.getReferencedPackageVersions();
    }

    @Override
    public Map<Position, StructuredVersionRange> getExportedPackageVersions() {
      return source.getExportedPackageVersions();
    }

    public Map<Position, Map<String, StructuredVersion>> getInterfacePackageVersions() {
      return source.getInterfacePackageVersions();
    }

    @Override
    public Version getVersion() {
      return source.getVersion();
    }

    @Override
    public TypeInfo getType() {
      return type;
    }

    public TypeReference getTriggerType() {
      return triggerType;
    }

    public Optional<TypeRef> getSuperTypeRef() {
      return superTypeRef;
    }

    @Override
    public List<TypeRef> getInterfaceTypeRefs() {
      return interfaceTypeRefs;
    }
  }
  /**
   * Details for a type known only through its TypeInfo, with no file, AST or package-version data
   * behind it.
   */
  class NonSourceCodeUnitDetails implements CodeUnitDetails {
    private final TypeInfo type;

    public NonSourceCodeUnitDetails(TypeInfo type) {
      this.type = type;
    }

    @Override
    public boolean isApexSourceBased() {
      return false;
    }

    @Override
    public SourceFile getSource() {
      // Throws rather than returning null, and so do getTriggerType, getSuperTypeRef and
      // getInterfaceTypeRefs, so guard these calls with isApexSourceBased.
      throw new UnsupportedOperationException("Can't get source for non source code unit");
    }

    @Override
    public String getName() {
      // The name comes from the TypeInfo's Apex name, since there is no compilation unit to match.
      return type.getApexName();
    }

    @Override
    public boolean isTrusted() {
      return true;
    }

    @Override
    public boolean isFileBased() {
      return false;
    }

    @Override
    public OldVersionProvider getVersionProvider() {
      // Returns null rather than an empty provider, so callers that read versions must check for
      // it.
      return null;
    }

    @Override
    public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
      // The empty immutable maps here and below mean no package dependencies or exports.
      return Collections.emptyMap();
    }

    @Override
    public Map<Position, StructuredVersionRange> getExportedPackageVersions() {
      return Collections.emptyMap();
    }

    public Map<Position, Map<String, StructuredVersion>> getInterfacePackageVersions() {
      return Collections.emptyMap();
    }

    @Override
    public Version getVersion() {
      // With no source to carry an API version, the current version is reported.
      return Version.CURRENT;
    }

    @Override
    public TypeInfo getType() {
      return type;
    }

    public TypeReference getTriggerType() {
      throw new UnsupportedOperationException("Can't get Trigger Type for non source code unit");
    }

    @Override
    public Optional<TypeRef> getSuperTypeRef() {
      throw new UnsupportedOperationException("Can't get Super Type Ref for non source code unit");
    }

    @Override
    public List<TypeRef> getInterfaceTypeRefs() {
      throw new UnsupportedOperationException(
          "Can't get Interface Type Refs for non source code unit");
    }

    @Override
    public Location getLoc() {
      // Locations.NONE marks the lack of a source position.
      return Locations.NONE;
    }

    public String toString() {
      return MoreObjects.toStringHelper(this).add("type", type).toString();
    }
  }
}
