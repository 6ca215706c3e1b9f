package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * Builds the method tables of built-in types. A table is built the first time its type asks for
 * it, so that the tables may name types that are still being initialized.
 */
final class BuiltInTables {
    private BuiltInTables() {}

    /**
     * The methods function is applied to the type asking, so one function can serve several types.
     * A method listed twice is not allowed, and the table is resolved before it is returned.
     */
    static Initializer<MethodTable, TypeInfo> table(Function<TypeInfo, List<MethodInfo>> methods) {
        return Initializers.memoize(type -> {
            MethodTable table = new StandardMethodTable();
            methods.apply(type).forEach(table::addNoDuplicatesAllowed);
            return table.resolve();
        });
    }

    /**
     * Returns the builder unbuilt so that callers can add validators, as scalar does. Every such
     * method is global and marked as built in.
     */
    static StandardMethodInfoBuilder method(TypeInfo type, String name, TypeInfo returnType, TypeInfo... parameters) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setName(name)
                .setReturnType(returnType)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setGenerated(Generated.BUILT_IN)
                .setNamedParameterTypes(parameters);
    }

    static MethodInfo instance(TypeInfo type, String name, TypeInfo returnType, TypeInfo... parameters) {
        return method(type, name, returnType, parameters).build();
    }

    /** An instance method that types built on this one override (their generated methods do). */
    static MethodInfo virtual(TypeInfo type, String name, TypeInfo returnType) {
        // A virtual method here takes no parameters.
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setName(name)
                .setReturnType(returnType)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
                .setGenerated(Generated.BUILT_IN)
                .build();
    }

    static MethodInfo statik(TypeInfo type, String name, TypeInfo returnType, TypeInfo... parameters) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setName(name)
                .setReturnType(returnType)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setGenerated(Generated.BUILT_IN)
                .setNamedParameterTypes(parameters)
                .build();
    }

    /**
     * The name is left to setConstructor. Constructors are global and marked as built in, like the
     * other methods.
     */
    static MethodInfo constructor(TypeInfo type, TypeInfo... parameters) {
        return StandardMethodInfo.builder()
                .setDefiningType(type)
                .setConstructor()
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setGenerated(Generated.BUILT_IN)
                .setNamedParameterTypes(parameters)
                .build();
    }

    /**
     * The table of a scalar type: its own methods plus addError, which marks the SObject field
     * holding the value (AddErrorValidator rejects any other receiver).
     */
    static Initializer<MethodTable, TypeInfo> scalar(Function<TypeInfo, List<MethodInfo>> methods) {
        return table(type -> {
            // Copies the list because the one supplied may be immutable. scalar() passes
            // List.of(), and addAll would fail on that.
            List<MethodInfo> all = new ArrayList<>(methods.apply(type));
            // There are two overloads: a message alone, and a message with a Boolean. Both use the
            // same validator.
            all.addAll(Arrays.asList(
                    method(type, "addError", TypeInfos.VOID, TypeInfos.STRING)
                            .setValidators(AddErrorValidator.get()).build(),
                    method(type, "addError", TypeInfos.VOID, TypeInfos.STRING, TypeInfos.BOOLEAN)
                            .setValidators(AddErrorValidator.get()).build()));
            return all;
        });
    }

    /** The table of a scalar type that has only addError. */
    static Initializer<MethodTable, TypeInfo> scalar() {
        return scalar(type -> List.of());
    }
}
