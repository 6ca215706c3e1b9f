package apex.jorje.ide.db.api.entities;

import static com.google.common.collect.ImmutableList.toImmutableList;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import com.google.common.collect.Streams;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;

import java.util.List;
import java.util.Optional;

/**
 * A {@link TypeInfo} read back from a vertex that the type mapper wrote: its names, kinds and
 * resolved flag from the vertex's properties, its code unit details, location and source file, and
 * its super type and interfaces from its edges (read when first asked for). Members, modifiers and
 * the enclosing type are not stored; the type has the defaults of a resolved type instead, and the
 * namespace of its source file, if any.
 */
public class VirtualTypeInfo extends AbstractTypeInfo implements StandardTypeInfo {

    /**
     * Properties are read at once. The super type and interface edges wait until the parents are
     * first asked for.
     */
    public VirtualTypeInfo(final GraphOperations graph, final Vertex vertex) {
        this(new Builder(graph, vertex));
    }

    private VirtualTypeInfo(final Builder builder) {
        super(builder);
    }

    @Override
    public <T> T accept(final TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * Loads the target of each outgoing edge with this label as a TypeInfo. No edges give an
     * empty, immutable list.
     */
    private static List<TypeInfo> targets(final GraphOperations graph, final Vertex vertex, final String label) {
        return Streams.stream(vertex.getVertices(Direction.OUT, label))
                .map(target -> graph.load(target, TypeInfo.class))
                .collect(toImmutableList());
    }

    private static final class Builder extends AbstractTypeInfo.Builder<Builder, VirtualTypeInfo> {
        private Builder(final GraphOperations graph, final Vertex vertex) {
            setApexName(vertex.getProperty("apexName"));
            setBytecodeName(vertex.getProperty("bytecodeName"));
            setTypeSignature(vertex.getProperty("typeSignature"));
            setBytecodeMethodName(vertex.getProperty("bytecodeMethodName"));
            // valueOf throws when the stored name is missing or no longer a constant, so renaming
            // a BasicType or UnitType constant breaks the reading of graphs already written.
            setBasicType(BasicType.valueOf(vertex.getProperty("basicType")));
            setUnitType(UnitType.valueOf(vertex.getProperty("unitType")));
            setResolved(vertex.getProperty("isResolved"));
            // Only the first Source edge is used. With none, the namespace stays unset and the
            // details get a null source.
            final Optional<SourceFile> source = Streams.stream(vertex.getVertices(Direction.OUT, "Source"))
                    .findFirst()
                    .map(target -> graph.load(target, SourceFile.class));
            source.ifPresent(file -> setNamespace(file.getNamespace()));
            // Only the immediate interfaces are read; the table gathers the inherited ones from the
            // parents, as it did for the stored type.
            setParents(Initializers.memoize(type -> ParentTableFactory.create(
                    targets(graph, vertex, "SuperType").stream().findFirst().orElse(null),
                    targets(graph, vertex, "ImmediateInterfaces"))));
            // The details read the vertex on every call and never cache a value, so each call sees
            // the vertex as it is at that time.
            setCodeUnitDetails(type -> new Details(type, vertex, source.orElse(null)));
            setResolvedDefaults();
        }

        @Override
        public VirtualTypeInfo build() {
            return new VirtualTypeInfo(this);
        }
    }

    /**
     * The stored code unit details; what they do not hold is answered as for a type without a
     * compilation unit.
     */
    private static final class Details extends CodeUnitDetailsProvider.NonSourceCodeUnitDetails {
        private final Vertex vertex;
        private final SourceFile source;

        private Details(final TypeInfo type, final Vertex vertex, final SourceFile source) {
            super(type);
            this.vertex = vertex;
            this.source = source;
        }

        @Override
        public boolean isApexSourceBased() {
            // getProperty is generic and is unboxed to boolean here, so a missing property throws
            // NullPointerException. isTrusted and isFileBased behave the same way.
            return vertex.getProperty("isApexSourceBased");
        }

        @Override
        public SourceFile getSource() {
            return source;
        }

        @Override
        public String getName() {
            return vertex.getProperty("name");
        }

        @Override
        public boolean isTrusted() {
            return vertex.getProperty("isTrusted");
        }

        @Override
        public boolean isFileBased() {
            return vertex.getProperty("isFileBased");
        }

        @Override
        public Version getVersion() {
            // Without a source file, the version is the one given for a type without a compilation
            // unit.
            return source != null ? source.getVersion() : super.getVersion();
        }

        @Override
        public Location getLoc() {
            // Read as Integer, so a missing line gives null and Locations.NONE. Column and the
            // indices are read only when line is present.
            final Integer line = vertex.getProperty("line");
            return line == null ? Locations.NONE : new Location(
                    line, vertex.getProperty("column"), vertex.getProperty("startIndex"), vertex.getProperty("endIndex"));
        }
    }
}
