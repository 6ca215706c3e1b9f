/*
 * Models a Vf component as a global class type whose super type must be equivalent to
 * APEX_PAGES_COMPONENT, which is checked by assertion. The builder needs a component name, and the
 * namespace must be set before build(). build() derives the apex and bytecode names from these and
 * installs memoized initializers for one built-in constructor and for two properties,
 * "expressions" and "facets". Each property gets a type of its own whose field table
 * DynamicFieldTables makes from the finished component, and the lazy initializers allow this
 * because they run only after the instance exists. The instance keeps a set of facet names and an
 * optional id.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.PropertyFactory;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Set;

public class VfComponentTypeInfo extends AbstractTypeInfo {
    /**
     * Facet names that hasFacet answers from; the builder supplies an empty set unless setFacets
     * is called.
     */
    private final Set<String> facets;
    /**
     * Null unless setId was called on the builder.
     */
    private final String id;

    private VfComponentTypeInfo(Builder builder) {
        super(builder);

        // Runs only with assertions enabled; the builder's parents must already name
        // APEX_PAGES_COMPONENT as the super type.
        assert TypeInfoEquivalence.isEquivalent(parents().superType(), InternalTypeInfos.APEX_PAGES_COMPONENT);

        this.facets = builder.facets;
        this.id = builder.id;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Borrows the apex and bytecode names of APEX_PAGES_EXPRESSIONS but attaches a field table
     * made for this component, so each component gets its own expressions type instead of sharing
     * the internal one.
     */
    private static TypeInfo createExpressionsType(VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getApexName())
            .setBytecodeName(InternalTypeInfos.APEX_PAGES_EXPRESSIONS.getBytecodeName())
            .setNamespace(Namespaces.APEX_PAGES)
            .setFields(DynamicFieldTables.createExpressionsTable(type))
            .buildResolved();
    }

    /**
     * Same pattern as createExpressionsType, using the facets names and a facets table made for
     * this component.
     */
    private static TypeInfo createFacetsType(VfComponentTypeInfo type) {
        return StandardTypeInfoImpl.builder()
            .setApexName(InternalTypeInfos.APEX_PAGES_FACETS.getApexName())
            .setBytecodeName(InternalTypeInfos.APEX_PAGES_FACETS.getBytecodeName())
            .setNamespace(Namespaces.APEX_PAGES)
            .setFields(DynamicFieldTables.createFacetsTable(type))
            .buildResolved();
    }

    public @SfdcCalled String getId() {
        return id;
    }

    /**
     * Membership test against the stored set, so the matching rules, including case, are those of
     * the set passed to setFacets.
     */
    public boolean hasFacet(String name) {
        return facets.contains(name);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, VfComponentTypeInfo> {
        private String vfComponentName;
        private Set<String> facets = Collections.emptySet();
        private String id;

        private Builder() {}

        /**
         * Keeps the caller's set as given rather than a copy, so later changes to that set show
         * through hasFacet.
         */
        public Builder setFacets(Set<String> facets) {
            this.facets = facets;
            return this;
        }

        public Builder setVfComponentName(String vfComponentName) {
            this.vfComponentName = vfComponentName;
            return this;
        }

        public @SfdcCalled Builder setId(String id) {
            this.id = id;
            return this;
        }

        @Override
        public VfComponentTypeInfo build() {
            assert vfComponentName != null : "vf component name must be defined";

            // The only method is a built-in global constructor, created lazily for the built type.
            Initializer<MethodTable, TypeInfo> methods = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
                @Override
                public MethodTable get(TypeInfo type) {
                    // The super type is read from the built type when the table is first
                    // requested, so it reflects the parents the builder was given.
                    TypeInfo superType = type.parents().superType();

                    return MethodTableFactory.create(superType, StandardMethodInfo.builder()
                        .setDefiningType(type)
                        .setName("<init>")
                        .setConstructor()
                        .setGenerated(Generated.BUILT_IN)
                        .setModifiers(ModifierGroups.ONLY_GLOBAL)
                        .build());
                }
            });

            // The apex name keeps the component name in its given case and is dot-separated. The
            // bytecode name on the next line comes from DynamicTypeNameFactory, which lower-cases
            // the component name.
            setApexName(TypeNameUtil.createDynamicName(".", Namespaces.VF_COMPONENT.toString(),
                    getNamespace().toString(), vfComponentName));

            setBytecodeName(DynamicTypeNameFactory.createVfComponent(getNamespace(), vfComponentName));
            setBasicType(BasicType.VF_COMPONENT);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.ONLY_GLOBAL);
            setMethods(methods);
            // Fields are also memoized and built only on first request with the finished type,
            // which lets the cast below reach the component's own data.
            setFields(Initializers.<FieldTable, TypeInfo>memoize(new Initializer<FieldTable, TypeInfo>() {
                @Override
                public FieldTable get(TypeInfo type) {
                    assert type instanceof VfComponentTypeInfo;

                    FieldTable table = new StandardFieldTable();
                    VfComponentTypeInfo vfComponentType = (VfComponentTypeInfo) type;

                    // Declared on APEX_PAGES_COMPONENT with the same three modifier groups as the
                    // facets property below.
                    table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT,
                        createExpressionsType(vfComponentType),
                        "expressions",
                        ModifierGroups.ONLY_GLOBAL,
                        ModifierGroups.ONLY_GLOBAL,
                        ModifierGroups.ONLY_PRIVATE));

                    table.add(PropertyFactory.create(InternalTypeInfos.APEX_PAGES_COMPONENT,
                        createFacetsType(vfComponentType),
                        "facets",
                        ModifierGroups.ONLY_GLOBAL,
                        ModifierGroups.ONLY_GLOBAL,
                        ModifierGroups.ONLY_PRIVATE));

                    return table;
                }
            }));
            // Every setter above must run before this line because the constructor copies its
            // state from the builder.
            return new VfComponentTypeInfo(this);
        }
    }
}
