/*
 * Tests building and querying ModifierGroup. Parse-tree modifiers and modifier type infos go in
 * through the builder, and the group answers membership (has, all, some), reports duplicates and
 * gives JVM access flags. Visibility collapses to a single flag, webService implies global, copies
 * can drop visibility, and two spellings of one annotation resolve to the same annotation type.
 */
package apex.jorje.semantic.ast.modifier;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PRIVATE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PROTECTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PUBLIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.VIRTUAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.WEB_SERVICE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.Opcodes;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

class ModifierGroupTest {

    /**
     * Builds a parse-tree annotation with no parameters and no location, cast from the general
     * Modifier type that _Annotation returns.
     */
    private static apex.jorje.data.ast.Modifier.Annotation annotation(String name) {
        return (apex.jorje.data.ast.Modifier.Annotation) apex.jorje.data.ast.Modifier._Annotation(
                Locations.NONE, new Identifier(Locations.NONE, name), Collections.emptyList());
    }

    @Test
    void webServiceImpliesGlobal() {
        // The null in the list is passed over without error, webService adds GLOBAL, and the flags
        // come out as ACC_PUBLIC plus ACC_STATIC.
        ModifierGroup group = ModifierGroup.builder().addAstModifiers(Arrays.asList(
                apex.jorje.data.ast.Modifier._WebServiceModifier(Locations.NONE), null,
                apex.jorje.data.ast.Modifier._StaticModifier(Locations.NONE))).build();
        assertTrue(group.all(WEB_SERVICE, GLOBAL));
        assertEquals(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC, group.getJavaModifiers());
    }

    @Test
    void javaModifiersKeepOnlyTheWidestVisibility() {
        // When several visibilities are present the widest one wins, so PRIVATE, PROTECTED and
        // PUBLIC give ACC_PUBLIC, and GLOBAL also maps to ACC_PUBLIC.
        assertEquals(Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL,
                ModifierGroup.builder().addModifiers(PRIVATE, PROTECTED, PUBLIC, FINAL).build().getJavaModifiers());
        assertEquals(Opcodes.ACC_PUBLIC, ModifierGroup.builder().addModifiers(GLOBAL, PRIVATE).build().getJavaModifiers());
        assertEquals(Opcodes.ACC_PROTECTED | Opcodes.ACC_STATIC,
                ModifierGroup.builder().addModifiers(PRIVATE, STATIC, PROTECTED).build().getJavaModifiers());
        // VIRTUAL adds no JVM flag, so only ACC_PRIVATE remains.
        assertEquals(Opcodes.ACC_PRIVATE, ModifierGroup.builder().addModifiers(PRIVATE, VIRTUAL).build().getJavaModifiers());
    }

    @Test
    void copiesRemoveEveryOccurrenceAndIntersectWithTheOriginal() {
        // PUBLIC added twice is reported as a duplicate but counted once in the group.
        ModifierGroup original = ModifierGroup.builder().addModifiers(PUBLIC, STATIC, PUBLIC).build();
        assertEquals(Set.of(PUBLIC), original.getDuplicates());
        // removeAllVisibilityModifiers drops both occurrences of PUBLIC before PRIVATE is added,
        // and STATIC carries over into the copy.
        ModifierGroup copy = original.copy().removeAllVisibilityModifiers().addModifiers(PRIVATE).build();
        assertTrue(copy.all(PRIVATE, STATIC));
        assertFalse(copy.has(PUBLIC));
        assertEquals(Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC, copy.getJavaModifiers());
        // Only listed modifiers that the first group holds are kept: STATIC is kept, FINAL is
        // absent from that group, and PUBLIC was not listed.
        ModifierGroup kept = ModifierGroup.builder().addIntersectionOfModifiers(original, STATIC, FINAL).build();
        assertTrue(kept.has(STATIC));
        assertFalse(kept.some(FINAL, PUBLIC));
    }

    @Test
    void annotationsCountOnceResolved() {
        // "isTest" and "IsTest" both resolve to IS_TEST, so the group is a test and the second
        // spelling is reported as a duplicate.
        ModifierGroup group = ModifierGroup.builder().addModifiers(PUBLIC)
                .addAnnotationAndResolve(annotation("isTest"), annotation("IsTest")).build().resolve();
        assertTrue(group.isTest());
        assertFalse(group.has(AnnotationTypeInfos.TEST_SETUP));
        assertEquals(Set.of(AnnotationTypeInfos.IS_TEST), group.getDuplicates());
    }
}
