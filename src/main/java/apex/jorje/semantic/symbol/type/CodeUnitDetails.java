/*
 * Describes a type's code unit: whether it is Apex-source based, its source file, name, version
 * and type, a trigger type reference, an optional supertype reference and interface references,
 * plus location and source info.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Locatable;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.SourceInfo;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Optional;

public interface CodeUnitDetails extends Locatable, SourceInfo {

    boolean isApexSourceBased();

    SourceFile getSource();

    String getName();

    Version getVersion();

    TypeInfo getType();

    TypeReference getTriggerType();

    Optional<TypeRef> getSuperTypeRef();

    List<TypeRef> getInterfaceTypeRefs();

}
