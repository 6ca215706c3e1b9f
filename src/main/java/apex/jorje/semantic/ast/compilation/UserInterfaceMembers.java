/*
 * Collects an interface's methods: create walks the declaration's non-null members with a Builder
 * visitor, turning each method member into a user method. All methods share one modifier builder
 * holding GLOBAL or PUBLIC (matching the interface), ABSTRACT and EXPLICIT_STATEMENT_EXECUTED. Any
 * other member kind ends in UnexpectedCodePathException. The methods are kept as an immutable list
 * in declaration order.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserInterfaceMembers {
    private final List<Method> methods;

    private UserInterfaceMembers(Builder builder) {
        this.methods = builder.methodBuilder.build();
    }

    public static UserInterfaceMembers create(
            UserInterface node,
            TypeInfo interfaceType,
            InterfaceDecl body) {

        // One builder is reused for every method; only its location changes per method.
        ModifierGroupBuilder methodModifiers = ModifierGroup.builder()
                .addModifiers(
                        interfaceType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                ? ModifierTypeInfos.GLOBAL
                                : ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.ABSTRACT,
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED);
        Builder builder = new Builder(node, methodModifiers);

        for (BlockMember member : AstNodeFactory.filterNotNull(body.members)) {
            member._switch(builder);
        }

        return new UserInterfaceMembers(builder);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("methods", methods)
                .toString();
    }

    public List<Method> getMethods() {
        return methods;
    }

    private static class Builder extends BlockMember.SwitchBlockWithDefault {
        private final UserInterface node;
        private final ModifierGroupBuilder methodModifiers;

        private final ImmutableList.Builder<Method> methodBuilder;

        private Builder(UserInterface node, ModifierGroupBuilder methodModifiers) {
            this.node = node;
            this.methodModifiers = methodModifiers;
            this.methodBuilder = ImmutableList.builder();
        }

        @Override
        public void _case(BlockMember.MethodMember method) {
            // The location must be set before build so that each method's modifier group points at
            // its own name.
            methodModifiers.setLoc(method.methodDecl.name.loc);

            methodBuilder.add(MethodFactory.createUserMethod(node, methodModifiers.build(), method.methodDecl));
        }

        @Override
        protected void _default(BlockMember x) {
            // Only method members are accepted; any other member kind throws
            // UnexpectedCodePathException.
            throw new UnexpectedCodePathException();
        }
    }
}
