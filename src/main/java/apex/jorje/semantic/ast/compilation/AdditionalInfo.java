/*
 * Writes the class-level parts of a compiled type: an inner-class entry for each nested
 * compilation, and one runtime-visible annotation holding the properties sorted by name and
 * encoded, plus arrays of the additional and suppressed code lines gathered in the current type
 * context. The type and location both come from the defining node, which the builder requires;
 * inner types and properties default to empty lists. Emitting uses the class writer on top of the
 * emitter's type stack, so it must run while this type's context is still pushed.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.PropertyInfo;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;

import java.util.BitSet;
import java.util.List;

/**
 * The class-level facts written after the members of a type: its inner classes, its properties
 * (encoded, by name) and the code lines covered outside statements or suppressed. Its parts are
 * walked and checked by the type itself, so it has nothing to traverse or validate.
 */
public final class AdditionalInfo implements AstNode {
    /**
     * The descriptor of the annotation class apex.AdditionalInfo.
     */
    private static final String DESCRIPTOR = "Lapex/AdditionalInfo;";

    private final AstNode definingNode;
    private final List<Compilation> innerTypes;
    private final List<Property> properties;

    private AdditionalInfo(Builder builder) {
        this.definingNode = builder.definingNode;
        this.innerTypes = builder.innerTypes;
        this.properties = builder.properties;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        // The top of the type stack must be the context of this node's own type, since its writer
        // and line sets are used.
        TypeStack.TypeContext context = emitter.getTypeStack().peek();
        ClassWriter writer = context.getClassWriter();
        String outer = getDefiningType().getBytecodeName();
        for (Compilation innerType : innerTypes) {
            TypeInfo inner = innerType.getDefiningType();
            // The simple name is the text after the last '$' of the bytecode name: "Outer$Inner"
            // gives "Inner", and a name without '$' is kept whole, since lastIndexOf gives -1 and
            // the substring starts at 0.
            writer.visitInnerClass(inner.getBytecodeName(), outer,
                    inner.getBytecodeName().substring(inner.getBytecodeName().lastIndexOf('$') + 1), inner.getModifiers().getJavaModifiers());
        }

        AnnotationVisitor annotation = writer.visitAnnotation(DESCRIPTOR, true);
        AnnotationVisitor encoded = annotation.visitArray("properties");
        // Sorting by name makes the array's order independent of declaration order; array elements
        // take a null name.
        properties.stream().map(Property::getInfo).sorted(PropertyInfo.NAME_COMPARATOR)
                .forEach(info -> encoded.visit(null, info.encode()));
        encoded.visitEnd();
        // The set bits become ascending line numbers: bits 3 and 7 give {3, 7}.
        annotation.visit("additionalLines", lines(context.getAdditionalCodeLocations()));
        annotation.visit("suppressedLines", lines(context.getSuppressedCodeLocations()));
        // The annotation is ended only after the array and both line values are written into it.
        annotation.visitEnd();
    }

    private static int[] lines(BitSet lines) {
        return lines.stream().toArray();
    }

    @Override
    public TypeInfo getDefiningType() {
        // The defining node is set by the builder, so this and getLoc delegate to it.
        return definingNode.getDefiningType();
    }

    @Override
    public Location getLoc() {
        return definingNode.getLoc();
    }

    public static final class Builder {
        private AstNode definingNode;
        /**
         * With no inner types or properties, emit writes no inner-class entries and an empty
         * properties array.
         */
        private List<Compilation> innerTypes = ImmutableList.of();
        private List<Property> properties = ImmutableList.of();

        private Builder() {
        }

        public Builder setDefiningNode(AstNode definingNode) {
            this.definingNode = definingNode;
            return this;
        }

        public Builder setInnerTypes(List<Compilation> innerTypes) {
            this.innerTypes = innerTypes;
            return this;
        }

        public Builder setProperties(List<Property> properties) {
            this.properties = properties;
            return this;
        }

        public AdditionalInfo build() {
            // Checked only when assertions are enabled.
            assert definingNode != null : "no defining node";
            return new AdditionalInfo(this);
        }
    }
}
