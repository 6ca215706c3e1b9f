/*
 * Turns a TypeInfo into a vertex of the TypeInfo class and reads vertices back as VirtualTypeInfo
 * views over the graph. Serialization first looks for a vertex whose apex-name property matches
 * and builds a new one only when none is found. Building copies reflected getter values, links
 * supertype and interface vertices saved through the graph, and stores code unit details and
 * location. For source-based types it also links the saved source file.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.data.Locations;
import apex.jorje.ide.db.api.entities.VirtualTypeInfo;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

/**
 * Converts {@link TypeInfo} object into a vertex in the graph.
 */
public class TypeInfoMapper implements ObjectMapper.Mapper<TypeInfo> {
    /**
     * Evaluates to "TypeInfo"; it is used both as the vertex class name and as the prefix of
     * property keys.
     */
    public static final String TYPE_INFO_SIMPLE_NAME = TypeInfo.class.getSimpleName();
    /**
     * Evaluates to "TypeInfo.apexName", the property serialize searches to find a type that is
     * already stored.
     */
    public static final String APEX_NAME_KEY = TYPE_INFO_SIMPLE_NAME + ".apexName";

    @Override
    public TypeInfo deserialize(final GraphOperations graph, final Vertex vertex) {
        // Returns a view bound to the graph and vertex instead of copying properties out here.
        return new VirtualTypeInfo(graph, vertex);
    }

    @Override
    public Vertex serialize(final GraphOperations graph, final TypeInfo typeInfo) {
        // A vertex already holding this apex name is returned as it is, so no second vertex is
        // added and its properties are not rewritten.
        return graph.findOne(APEX_NAME_KEY, typeInfo.getApexName())
                .orElseGet(() -> serializeInternal(graph, typeInfo));
    }

    private Vertex serializeInternal(final GraphOperations graph, final TypeInfo typeInfo) {
        // The "class:" prefix places the new vertex in the TypeInfo vertex class.
        final var vertex = graph.addVertex("class:" + TYPE_INFO_SIMPLE_NAME);
        serializeBasicProperties(typeInfo, vertex);
        // The vertex exists before parents are saved, so edges can run from it to each parent
        // vertex.
        serializeParentTable(graph, typeInfo, vertex);
        serializeCodeUnitDetails(typeInfo, vertex);
        serializeSourceFileIfPossible(graph, typeInfo, vertex);

        return vertex;
    }

    private void serializeBasicProperties(final TypeInfo typeInfo, final Vertex vertex) {
        final var util = Reflections.INSTANCE;
        // Each relevant getter becomes one property, with the key and value supplied by
        // Reflections.
        util.retrieveRelevantGetters(typeInfo)
                .forEach(method -> vertex.setProperty(util.getKey(method), util.getValue(method, typeInfo)));
    }

    private void serializeParentTable(final GraphOperations graph, final TypeInfo typeInfo, final Vertex vertex) {
        final var parentTable = typeInfo.parents();
        // Only a non-null supertype gets a SuperType edge.
        if (parentTable.superType() != null) {
            final var parent = graph.save(parentTable.superType(), TypeInfo.class);
            vertex.addEdge("SuperType", parent);
        }
        // Each interface list has its own edge label, so an interface appearing in both lists is
        // linked twice, once under each label.
        for (final var implementee : typeInfo.parents().allInterfaces()) {
            final var parent = graph.save(implementee, TypeInfo.class);
            vertex.addEdge("AllInterfaces", parent);
        }
        for (final var implementee : typeInfo.parents().immediateInterfaces()) {
            final var parent = graph.save(implementee, TypeInfo.class);
            vertex.addEdge("ImmediateInterfaces", parent);
        }
    }

    private void serializeCodeUnitDetails(final TypeInfo typeInfo, final Vertex vertex) {
        final var codeUnitDetails = typeInfo.getCodeUnitDetails();
        vertex.setProperty("isApexSourceBased", codeUnitDetails.isApexSourceBased());
        // An anonymous block declares no name, and a vertex cannot hold a null property.
        Optional.ofNullable(codeUnitDetails.getName()).ifPresent(name -> vertex.setProperty("name", name));
        vertex.setProperty("isTrusted", codeUnitDetails.isTrusted());
        vertex.setProperty("isFileBased", codeUnitDetails.isFileBased());

        final var loc = codeUnitDetails.getLoc();
        // Position properties are written only for a real location; otherwise all four are absent
        // from the vertex.
        if (Locations.isReal(loc)) {
            vertex.setProperty("startIndex", loc.startIndex);
            vertex.setProperty("endIndex", loc.endIndex);
            vertex.setProperty("line", loc.line);
            vertex.setProperty("column", loc.column);
        }
    }

    private void serializeSourceFileIfPossible(
            final GraphOperations graph, final TypeInfo typeInfo, final Vertex vertex) {
        // Only source-based types get a Source edge to their saved source file vertex.
        if (typeInfo.getCodeUnitDetails().isApexSourceBased()) {
            final var sourceFile = typeInfo.getCodeUnitDetails().getSource();
            final var sourceFileVertex = graph.save(sourceFile);
            vertex.addEdge("Source", sourceFileVertex);
        }
    }
}
