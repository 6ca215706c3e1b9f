/*
 * Builds the type for a flow interview. The builder takes a flow name, an optional id and the
 * namespace. build() derives the Apex and bytecode names, marks the type as a global CLASS of
 * basic type FLOW_INTERVIEW and supplies a method table with a generated constructor.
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
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class FlowInterviewTypeInfo extends AbstractTypeInfo {

    private final String id;

    private FlowInterviewTypeInfo(Builder builder) {
        super(builder);
        // The supertype must be equivalent to InternalTypeInfos.FLOW_INTERVIEW, so the caller sets
        // parents before build(); the check runs only with assertions enabled.
        assert TypeInfoEquivalence.isEquivalent(parents().superType(), InternalTypeInfos.FLOW_INTERVIEW);
        this.id = builder.id;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SfdcCalled
    public String getId() {
        return id;
    }

    //================
    // Visitable
    //================

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, FlowInterviewTypeInfo> {
        private String flowName;
        private String id;

        private Builder() {
            // Fields start as a StandardFieldTable; build() never replaces them.
            setFields(new StandardFieldTable());
        }

        public Builder setFlowName(String flowName) {
            this.flowName = flowName;
            return this;
        }

        @SfdcCalled
        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        private String buildApexName(String name) {
            // The namespace must be set first, since its lowercase name is read here; the name is
            // made with the "." argument from the flow namespace, "Interview", that name and the
            // flow name.
            return TypeNameUtil.createDynamicName(".", Namespaces.FLOW.toString(), "Interview", getNamespace().getNameLower(), name);
        }

        @Override
        public FlowInterviewTypeInfo build() {
            assert flowName != null : "Flow name must be defined";
            // From here build() overwrites any Apex name, basic type, unit type, modifiers,
            // methods and bytecode name set earlier.
            setApexName(buildApexName(flowName));

            Initializer<MethodTable, TypeInfo> methods = Initializers.memoize(new Initializer<MethodTable, TypeInfo>() {
                @Override
                public MethodTable get(TypeInfo type) {
                    // Built from the type passed in: its supertype plus one global constructor
                    // taking the STRING_TO_OBJECT_MAP type as named parameters.
                    return MethodTableFactory.create(type.parents().superType(),
                            StandardMethodInfo.builder()
                                    .setDefiningType(type)
                                    .setName("<init>")
                                    .setConstructor()
                                    .setGenerated(Generated.BUILT_IN)
                                    .setModifiers(ModifierGroups.ONLY_GLOBAL)
                                    .setNamedParameterTypes(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
                                    .build());
                }
            });

            setBasicType(BasicType.FLOW_INTERVIEW);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.ONLY_GLOBAL);
            setMethods(methods);
            setBytecodeName(DynamicTypeNameFactory.createFlowInterview(getNamespace(), flowName));

            return new FlowInterviewTypeInfo(this);
        }
    }

}
