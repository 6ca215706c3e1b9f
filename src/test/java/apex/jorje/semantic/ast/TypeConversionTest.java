/*
 * Checks the bytecode TypeConversion writes when a value of one type is assigned to another. Each
 * case runs the conversion into a fresh static method node through an Emitter and reduces the
 * instructions written to a text of opcodes and called methods. When the plain emit path is used,
 * the text is prefixed with emit's result and a colon. Integer, Long and Double widening unboxes,
 * widens and reboxes; Decimal, Id and String go through System.convert and a cast; a query list
 * assigned to one record takes its first row; and a subtype assignment writes nothing.
 */
package apex.jorje.semantic.ast;

import static apex.jorje.semantic.symbol.type.TypeInfos.DECIMAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static org.junit.jupiter.api.Assertions.assertEquals;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack.MethodContext;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.GeneratorAdapter;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.util.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * The code written for a value assigned to a type it can be assigned to, with the cast that follows
 * where the JVM does not yet see the target type.
 */
class TypeConversionTest {
    /**
     * A record type described by the text "Account: Name String" and looked up by its lower-case
     * name.
     */
    private static final TypeInfo ACCOUNT = new StubSymbolProvider("Account: Name String").getSObjectType(null, "account");

    /** The conversion, then the instructions written: opcodes, and Owner.name for each method called. */
    private static String convert(TypeInfo from, TypeInfo to, boolean checkCast) {
        MethodNode method = new MethodNode(Opcodes.ACC_STATIC, "m", "()V", null, null);
        Emitter emitter = new Emitter();
        // A method context must be on the emitter's method stack so that the emitted instructions
        // reach this MethodNode's generator.
        emitter.getMethodStack().push(new MethodContext(null,
                new GeneratorAdapter(method, method.access, method.name, method.desc)));
        String conversion = "";
        if (checkCast) {
            // emitOrCheckCast gives no result here, so the checkCast cases have no "NONE:" prefix
            // and their expected strings start straight with the code.
            TypeConversion.emitOrCheckCast(Locations.NONE, emitter, from, to);
        } else {
            conversion = TypeConversion.emit(Locations.NONE, emitter, from, to) + ":";
        }
        emitter.emit(new Label());
        List<String> code = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            // Labels, line numbers and frames have opcode -1 in ASM and are skipped, so the label
            // emitted above never shows up in the text.
            if (insn.getOpcode() >= 0) {
                // A method call prints as the simple owner name and the method name, so
                // java/lang/Integer.intValue becomes Integer.intValue; a type instruction adds its
                // descriptor, and any other instruction prints its opcode mnemonic.
                code.add(insn instanceof MethodInsnNode m ? m.owner.substring(m.owner.lastIndexOf('/') + 1) + "." + m.name
                        : insn instanceof TypeInsnNode t ? Printer.OPCODES[t.getOpcode()] + " " + t.desc
                        : Printer.OPCODES[insn.getOpcode()]);
            }
        }
        return conversion + String.join(" ", code);
    }

    @Test
    void integerLongAndDoubleWidenOnUnboxedValues() {
        // Integer to Long unboxes with intValue, widens with I2L and reboxes with Long.valueOf,
        // and emit returns NONE.
        assertEquals("NONE:Integer.intValue I2L Long.valueOf", convert(INTEGER, LONG, false));
        assertEquals("NONE:Integer.intValue I2D Double.valueOf", convert(INTEGER, DOUBLE, false));
        assertEquals("NONE:Long.longValue L2D Double.valueOf", convert(LONG, DOUBLE, false));
    }

    @Test
    void decimalIdAndStringGoThroughTheRuntimeConversionAndACast() {
        assertEquals("NONE:LDC System.convert CHECKCAST " + DECIMAL.getBytecodeName(), convert(INTEGER, DECIMAL, false));
        assertEquals("NONE:LDC System.convert CHECKCAST " + DECIMAL.getBytecodeName(), convert(DOUBLE, DECIMAL, false));
        // The cast target for Id comes from checkCastType(ID) rather than from its bytecode name.
        assertEquals("NONE:LDC System.convert CHECKCAST " + TypeConversion.checkCastType(ID), convert(STRING, ID, false));
        assertEquals("NONE:LDC System.convert CHECKCAST " + STRING.getBytecodeName(), convert(ID, STRING, false));
        assertEquals("LDC System.convert CHECKCAST " + DECIMAL.getBytecodeName(), convert(LONG, DECIMAL, true));
    }

    @Test
    void aQueryResultAssignedToOneRowTakesItsFirstRow() {
        // A list of Account assigned to an Account calls List.getFirstSObject and then casts the
        // result to Account.
        assertEquals("NONE:LDC List.getFirstSObject CHECKCAST " + ACCOUNT.getBytecodeName(), convert(GenericTypeInfoFactory.createList(ACCOUNT), ACCOUNT, false));
    }

    @Test
    void subtypesNeedNothingAndSupertypesOnlyACast() {
        assertEquals("NONE:", convert(INTEGER, INTEGER, false));
        assertEquals("NONE:", convert(STRING, OBJECT, false));
        // The null type converts to any reference type without any code.
        assertEquals("NONE:", convert(InternalTypeInfos.NULL, STRING, false));
        assertEquals("NONE:CHECKCAST " + STRING.getBytecodeName(), convert(OBJECT, STRING, false));
        // With checkCast, a downcast still needs CHECKCAST, while an upcast writes nothing and
        // gives the empty string.
        assertEquals("CHECKCAST " + STRING.getBytecodeName(), convert(OBJECT, STRING, true));
        assertEquals("", convert(STRING, OBJECT, true));
    }
}
