package apex.jorje.semantic.ast;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import org.objectweb.asm.Opcodes;

/**
 * Writes the implicit conversions of the language, for a value already on the stack that is
 * assigned (or passed, or returned) to another type that the checks found it assignable to:
 * widening among Integer, Long and Double is done on the unboxed values; a number becomes a
 * Decimal, a String an Id and an Id a String through the runtime's conversion; a query result
 * (a list of rows) assigned to one row takes its first row. Values stay boxed objects throughout.
 * A CHECKCAST follows wherever the JVM does not yet see the target type, so the value always leaves
 * typed as the target; the returned {@link Conversion} is then NONE.
 */
public final class TypeConversion {

    public enum Conversion {
        /** The value already has a type the JVM accepts for the target. */
        NONE(false),
        /** The value is typed as a supertype (often Object) and must be cast to the target. */
        CAST(true);

        private final boolean emitCheckCast;

        Conversion(boolean emitCheckCast) {
            this.emitCheckCast = emitCheckCast;
        }

        public boolean emitCheckCast() {
            return emitCheckCast;
        }
    }

    private TypeConversion() {
    }

    public static Conversion emit(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        // Null on either side or equivalent types: nothing is emitted.
        if (from == null || to == null || TypeInfoEquivalence.isEquivalent(from, to)) {
            return Conversion.NONE;
        }
        // CAST means the converted value is typed as a supertype, so a CHECKCAST to the erased
        // target follows.
        if (convertValue(loc, emitter, from, to).emitCheckCast()) {
            emitter.emitType(loc, Opcodes.CHECKCAST, checkCastType(to));
        }
        // Always NONE, because any needed cast has already been emitted here.
        return Conversion.NONE;
    }

    private static Conversion convertValue(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        BasicType source = from.getBasicType();
        // Chosen by target, then source. For example, Integer to Long unboxes the int, runs I2L
        // and boxes a Long, with no cast.
        switch (to.getBasicType()) {
            case LONG:
                if (source == BasicType.INTEGER) {
                    return widen(loc, emitter, from, to, Opcodes.I2L);
                }
                break;
            case DOUBLE:
                if (source == BasicType.INTEGER) {
                    return widen(loc, emitter, from, to, Opcodes.I2D);
                }
                if (source == BasicType.LONG) {
                    return widen(loc, emitter, from, to, Opcodes.L2D);
                }
                // Decimal to Double goes through the runtime conversion, not a widening opcode.
                if (source == BasicType.DECIMAL) {
                    return convert(loc, emitter, to);
                }
                break;
            case DECIMAL:
                if (source == BasicType.INTEGER || source == BasicType.LONG || source == BasicType.DOUBLE) {
                    return convert(loc, emitter, to);
                }
                break;
            case ID:
                if (source == BasicType.STRING) {
                    return convert(loc, emitter, to);
                }
                break;
            case STRING:
                if (source == BasicType.ID) {
                    return convert(loc, emitter, to);
                }
                break;
            // The target's bytecode name is pushed for the first-row call, whose result is typed
            // as a supertype.
            case SOBJECT:
                if (CollectionTypeInfoUtil.isList(from)) {
                    emitter.push(loc, to.getBytecodeName());
                    emitter.emit(loc, ListMethods.getFirstSObjectBytecode());
                    return Conversion.CAST;
                }
                break;
            default:
                break;
        }
        // Any other pair needs a cast unless the erased JVM class already fits.
        return isJavaSubtype(from, to) ? Conversion.NONE : Conversion.CAST;
    }

    /**
     * Converts, then casts if the JVM does not yet see the target type.
     */
    public static void emitOrCheckCast(Location loc, Emitter emitter, TypeInfo from, TypeInfo to) {
        // emit casts by itself when needed, so its result holds nothing more for the caller.
        emit(loc, emitter, from, to);
    }

    /**
     * The class a CHECKCAST to this type names: generic arguments are erased.
     */
    public static String checkCastType(TypeInfo type) {
        return TypeEraser.mapAndErase(type);
    }

    /**
     * Values are boxed, so the opcode works on the unboxed value and the result is boxed as the
     * target class.
     */
    private static Conversion widen(Location loc, Emitter emitter, TypeInfo from, TypeInfo to, int opcode) {
        emitter.unbox(from);
        emitter.emit(loc, opcode);
        emitter.box(to);
        return Conversion.NONE;
    }

    /**
     * The runtime conversion takes the value and the target's name; its result needs a cast.
     */
    private static Conversion convert(Location loc, Emitter emitter, TypeInfo to) {
        emitter.push(loc, to.getBytecodeName());
        emitter.emit(loc, SystemMethods.convert());
        return Conversion.CAST;
    }

    /**
     * Whether a value of the erased class of from is already an instance of the erased class of to.
     */
    private static boolean isJavaSubtype(TypeInfo from, TypeInfo to) {
        // An Object target, the null type, or the same erased class needs no cast.
        if (TypeInfoEquivalence.isEquivalent(to, TypeInfos.OBJECT) || from.getBasicType() == BasicType.NULL
                || checkCastType(from).equals(checkCastType(to))) {
            return true;
        }
        // Parents that are not resolved cannot be walked, so a cast is emitted.
        if (!from.parents().isResolved()) {
            return false;
        }
        // The superclass chain first, then all interfaces, each compared by erased class.
        for (TypeInfo type : new SuperTypeIterable(from)) {
            if (checkCastType(type).equals(checkCastType(to))) {
                return true;
            }
        }
        for (TypeInfo type : from.parents().allInterfaces()) {
            if (checkCastType(type).equals(checkCastType(to))) {
                return true;
            }
        }
        return false;
    }
}
