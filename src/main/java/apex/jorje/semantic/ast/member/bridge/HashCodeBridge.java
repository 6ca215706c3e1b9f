/*
 * Produces a single bridge hashCode() returning a primitive int, for a type that declares its own
 * parameterless hashCode returning Integer. The body loads this and calls the helper named by
 * ObjectMethods.hashCodeBridge for the declaring type and method name. It then unboxes the result
 * with intValue and returns it. Any other method yields an empty list.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class HashCodeBridge implements Bridge {
    private static final HashCodeBridge INSTANCE = new HashCodeBridge();

    /**
     * Same modifier set as the equals bridge: public, flagged as a bridge, plus the
     * explicit-statement-executed modifier.
     */
    private static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(
                    ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                    ModifierTypeInfos.PUBLIC,
                    ModifierTypeInfos.BRIDGE)
            .build();

    private HashCodeBridge() {}

    public static HashCodeBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // The name is matched ignoring case. The return type is compared to Integer with equals
        // rather than the equivalence check used for equals. The method must take no parameters
        // and be declared by the type this creator serves.
        if (methodInfo.getName().equalsIgnoreCase("hashCode")
                && methodInfo.getReturnType().equals(TypeInfos.INTEGER)
                && methodInfo.getParameterTypes().isEmpty()
                && definingNode.getDefiningType() == methodInfo.getDefiningType()) {

            Statement root = new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    // Only slot 0, this, is loaded, because the bridge takes no arguments.
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.emit(Locations.NONE, ObjectMethods.hashCodeBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                    // The bridge returns a primitive int through IRETURN, so the helper's result
                    // is unboxed with intValue first.
                    emitter.emit(Locations.NONE, IntegerMethods.intValue());
                    emitter.emit(Locations.NONE, Opcodes.IRETURN);
                }
            };

            // Deferred through a supplier. No parameters are set, which matches the zero-parameter
            // check above.
            return ImmutableList.of(() -> MethodFactory.create(definingNode, StandardMethodInfo.builder()
                    .setDefiningType(definingNode.getDefiningType())
                    .setReturnType(InternalTypeInfos.PRIMITIVE_INTEGER)
                    .setName("hashCode")
                    .setModifiers(MODIFIERS)
                    .setGenerated(Generated.BRIDGE), root));
        }
        return Collections.emptyList();
    }
}
