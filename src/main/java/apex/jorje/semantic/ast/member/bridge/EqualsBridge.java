/*
 * Produces a single bridge equals(Object) returning a primitive boolean, for a type that declares
 * its own one-argument equals taking Object and returning Boolean. The body loads this and the
 * argument and calls the helper named by ObjectMethods.equalsBridge for the declaring type and
 * method name. It then unboxes the result with booleanValue and returns it. Any other method
 * yields an empty list.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class EqualsBridge implements Bridge {
    private static final EqualsBridge INSTANCE = new EqualsBridge();
    /**
     * Shared by every equals bridge: public, flagged as a bridge, plus the
     * explicit-statement-executed modifier.
     */
    private static final ModifierGroup MODIFIERS = ModifierGroup.builder()
            .addModifiers(
                    ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                    ModifierTypeInfos.PUBLIC,
                    ModifierTypeInfos.BRIDGE)
            .build();

    private EqualsBridge() {}

    public static EqualsBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // All five tests must hold. The name is matched ignoring case, so Equals qualifies. The
        // return must be equivalent to Boolean, with exactly one parameter equivalent to Object.
        // The method must be declared by the type this creator serves, so an equals inherited from
        // a parent type gets no bridge here.
        if (methodInfo.getName().equalsIgnoreCase("equals")
                && TypeInfoEquivalence.isEquivalent(methodInfo.getReturnType(), TypeInfos.BOOLEAN)
                && methodInfo.getParameterTypes().size() == 1
                && TypeInfoEquivalence.isEquivalent(methodInfo.getParameterTypes().get(0), TypeInfos.OBJECT)
                && definingNode.getDefiningType() == methodInfo.getDefiningType()) {

            Statement root = new SimpleStatement(definingNode) {
                @Override
                public void emit(Emitter emitter) {
                    // Slot 0 holds this and slot 1 holds the single Object argument, matching the
                    // one parameter declared below.
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                    emitter.emit(Locations.NONE, ObjectMethods.equalsBridge(methodInfo.getDefiningType(), methodInfo.getName()));
                    // The bridge is declared to return a primitive boolean, which the JVM returns
                    // with IRETURN, so the helper's result is unboxed first.
                    emitter.emit(Locations.NONE, BooleanMethods.booleanValue());
                    emitter.emit(Locations.NONE, Opcodes.IRETURN);
                }
            };

            // The builder is wrapped in a supplier, so the Method is only created when
            // BridgeMethodCreator calls get. The bridge is named equals in that exact case,
            // whatever case the source method used.
            return ImmutableList.of(() -> MethodFactory.create(definingNode, StandardMethodInfo.builder()
                    .setDefiningType(definingNode.getDefiningType())
                    .setReturnType(InternalTypeInfos.PRIMITIVE_BOOLEAN)
                    .setName("equals")
                    .setModifiers(MODIFIERS)
                    .setGenerated(Generated.BRIDGE)
                    .setParameters(
                            Parameter.builder()
                                    .setName("object")
                                    .setType(TypeInfos.OBJECT)
                                    .setDefiningType(methodInfo.getDefiningType())
                                    .build()), root));
        }
        return Collections.emptyList();
    }
}
