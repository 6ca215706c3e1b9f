/*
 * Holds the shared data of a named storage location (name, bytecode name, source location,
 * defining type, type, emit type, modifiers and constant value) and builds it through a generic
 * self-typed builder. Callers set the values on a subclass builder and then call build. Build
 * resolves a type reference through a SymbolResolver when no type was given, derives the emit type
 * and the bytecode name, and then calls the subclass's creator. The creator passes the builder to
 * a constructor, which copies the builder's fields into final fields.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.MyInterner;

import com.google.common.base.MoreObjects;

import java.util.Optional;

/**
 * In the very broadest sense, this is some named storage location.
 */
public abstract class AbstractFieldInfo implements FieldInfo {
    /**
     * Prefix for the bytecode names of static fields, except in triggers and enums.
     */
    static final String STATIC_NAME_STRING = "_static_";

    private final String name;
    private final String bytecodeName;
    private final Location loc;
    private final TypeInfo definingType;
    private final TypeInfo type;
    private final ModifierGroup modifiers;
    private final Object value;

    private final TypeInfo emitType;

    AbstractFieldInfo(Builder<? extends Builder, ? extends AbstractFieldInfo> builder) {
        this.type = builder.type;
        // The name and bytecode name are interned, and the location comes from the name
        // identifier, so setName decides both the name and where the field is reported.
        this.name = MyInterner.intern(builder.name.value);
        this.bytecodeName = MyInterner.intern(builder.bytecodeName);
        this.loc = builder.name.loc;
        this.modifiers = builder.modifiers;
        this.value = builder.value;
        this.definingType = builder.definingType;
        this.emitType = builder.emitType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("bytecodeName", bytecodeName)
                .add("loc", loc)
                .add("definingType", definingType)
                .add("type", type)
                .add("modifiers", modifiers)
                .add("value", value)
                .toString();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public final <T> T accept(MemberVisitor<T> visitor) {
        // Final, so every field subclass is visited through the same MemberVisitor overload.
        return visitor.visit(this);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getEmitType() {
        return emitType;
    }

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public TypeInfo getType() {
        return type;
    }

    /**
     * B is the concrete builder type, so inherited setters return it for chaining. Field is the
     * type that creator produces.
     */
    public static abstract class Builder<B extends Builder, Field extends AbstractFieldInfo> {
        private Identifier name;
        private String bytecodeName;
        private ModifierGroup modifiers;
        private TypeInfo type;
        private TypeRef typeRef;
        private Object value;

        private TypeInfo definingType;

        private TypeInfo emitType;

        public Location getLoc() {
            return name.loc;
        }

        public TypeRef getTypeRef() {
            return typeRef;
        }

        public B setTypeRef(TypeRef typeRef) {
            // A type and a type reference exclude each other. This is checked only when assertions
            // are enabled.
            assert type == null;
            this.typeRef = typeRef;
            return (B) this;
        }

        public B setName(String name) {
            return setName(JadtFactory.identifier(name));
        }

        public B setName(Identifier name) {
            this.name = name;
            return (B) this;
        }

        public B setType(TypeInfo type) {
            assert typeRef == null;
            this.type = type;
            return (B) this;
        }

        public ModifierGroup getModifiers() {
            return modifiers;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        public B setValue(Optional<Expr> assignment) {
            // Only a string literal initializer gives a stored value. Any other initializer, or
            // none, stores null.
            this.value = ConstantValue.get(assignment);
            return (B) this;
        }

        public B setDefiningType(TypeInfo type) {
            this.definingType = type;
            return (B) this;
        }

        public Field build() {
            // Building without a resolver works only after setType, because a type reference needs
            // symbols to resolve.
            return this.buildWorker(null);
        }

        public Field build(SymbolResolver symbols) {
            return this.buildWorker(symbols);
        }

        protected abstract Field creator();

        private Field buildWorker(SymbolResolver symbols) {
            // These checks run only with assertions on. Without them a missing name fails later at
            // name.value.
            assert type != null || typeRef != null : "type not set";
            assert name != null : "name not set";
            assert modifiers != null : "modifiers not set";
            assert definingType != null : "defining type not set";

            if (type == null) {
                assert symbols != null;
                // The reference is resolved in the scope of the defining type. The result is
                // stored in the builder, so a second build reuses it.
                this.type = symbols.lookupTypeInfo(definingType, typeRef);
            }

            this.emitType = TypeInfoUtil.getEmitType(type);

            // Computed only while unset, so a builder that is built twice keeps the bytecode name
            // from its first build.
            if (this.bytecodeName == null) {
                switch (definingType.getUnitType()) {
                case TRIGGER:
                case ENUM:
                    this.bytecodeName = name.value;
                    break;
                default:
                    // For example, a static field count in a class becomes _static_count and an
                    // instance field keeps count. A static field in a trigger or enum also stays
                    // count.
                    this.bytecodeName = (modifiers.has(ModifierTypeInfos.STATIC) ? STATIC_NAME_STRING : "") + name.value;
                }
            }

            return creator();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("bytecodeName", bytecodeName)
                    .add("name", name)
                    .add("modifiers", modifiers)
                    .add("type", type)
                    .add("typeRef", typeRef)
                    .add("value", value)
                    .add("definingType", definingType)
                    .add("emitType", emitType)
                    .toString();
        }
    }
}
