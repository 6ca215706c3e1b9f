/*
 * Maps a type to the list of types that ReferenceVisitor should treat as dependencies, or to an
 * empty list when the type doesn't count. Standard types count only when they are Apex source
 * based, SObject and flow interview types always count, and VF component types count when they
 * have an id. List, Set and Map contribute their type arguments, expanded recursively. Generic
 * Apex objects contribute their root unreified type plus expanded arguments when that root isn't
 * file based. The visitor holds no state, and one shared instance is exposed through get().
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ReferencedTypeVisitor extends TypeInfoVisitor.Default<List<TypeInfo>> {
    /**
     * Holds no state, so a single instance serves every caller.
     */
    private static final ReferencedTypeVisitor INSTANCE = new ReferencedTypeVisitor();

    private ReferencedTypeVisitor() {
    }

    public static ReferencedTypeVisitor get() {
        return INSTANCE;
    }

    /**
     * Any type kind without its own override contributes nothing.
     */
    @Override
    protected List<TypeInfo> _default(TypeInfo type) {
        return Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(StandardTypeInfo type) {
        if (type.getCodeUnitDetails().isApexSourceBased()) {
            return Collections.singletonList(type);
        } else {
            return Collections.emptyList();
        }
    }


    @Override
    public List<TypeInfo> visit(GenericTypeInfo type) {
        List<TypeInfo> referredTypes = new ArrayList<>();
        switch (type.getBasicType()) {
            case LIST:
            case SET:
            case MAP:
                // Arguments are expanded recursively, so Map<Foo, List<Bar>> yields [Foo, Bar]
                // when Foo and Bar are Apex-source-based standard types.
                for (TypeInfo typeInfo : type.getTypeArguments()) {
                    referredTypes.addAll(typeInfo.accept(this));
                }
                return referredTypes;
            case APEX_OBJECT:
                TypeInfo rootUnreifiedType = type.getRootUnreifiedType();
                // The root is added as it is, without expansion, and then the arguments are
                // expanded. A file-based root drops its arguments as well.
                if (!rootUnreifiedType.getCodeUnitDetails().isFileBased()) {
                    referredTypes.add(rootUnreifiedType);
                    for (TypeInfo argumentTypeInfo : type.getTypeArguments()) {
                        referredTypes.addAll(argumentTypeInfo.accept(this));
                    }
                    return referredTypes;
                } else {
                    return Collections.emptyList();
                }

            default:
                return Collections.emptyList();
        }
    }

    @Override
    public List<TypeInfo> visit(SObjectTypeInfo type) {
        return Collections.singletonList(type);
    }

    @Override
    public List<TypeInfo> visit(VfComponentTypeInfo type) {
        // A component type without an id contributes nothing.
        return type.getId() != null ? Collections.singletonList(type) : Collections.emptyList();
    }

    @Override
    public List<TypeInfo> visit(FlowInterviewTypeInfo type) {
        return Collections.singletonList(type);
    }
}
