/*
 * Visitor over modifier and annotation symbols; each symbol's accept calls its own overload.
 */
package apex.jorje.semantic.symbol.type.visitor;

import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;

/** Tells plain modifiers from annotations. */
public interface ModifierOrAnnotationVisitor<T> {

    T visit(StandardAnnotationTypeInfo type);

    T visit(ModifierTypeInfo type);
}
