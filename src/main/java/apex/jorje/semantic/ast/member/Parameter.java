/*
 * Represents a formal parameter in the syntax tree. Its type is a `TypeReference`, either already
 * resolved or resolved later from source, plus an optional emit type. `resolve` creates the
 * parameter's `LocalInfo` once, and `getVariable` returns null until then. `validate` reports an
 * unresolved type, a type not visible from the defining type, and, from V168 on, a void parameter.
 * Parameters emit no code. Instances come from the nested `Builder`, whose defaults are a nameless
 * hidden identifier and `STATEMENT_EXECUTED` modifiers.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

import java.util.List;

public class Parameter implements AstNode {
    private final TypeInfo definingType;
    private final Identifier name;
    private final TypeReference type;
    private final ModifierGroup modifiersInfo;
    private final ModifierNode modifiers;
    /**
     * Optional override; null means the declared type is used. It is passed to the `LocalInfo` and
     * takes precedence in the void check.
     */
    private final TypeInfo emitType;

    /**
     * Available only after {@link #resolve(SymbolResolver)} has been called.
     */
    private LocalInfo variable;

    private Parameter(Builder builder) {
        this.definingType = builder.definingType;
        this.name = builder.name;
        this.type = builder.type;
        this.emitType = builder.emitType;
        this.modifiersInfo = builder.modifiers;
        this.modifiers = new ModifierNode(this, modifiersInfo);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Reads each parameter's type via `type.get()` into an unmodifiable list sized to the
     * parameter count.
     */
    public static List<TypeInfo> toType(List<Parameter> parameters) {
        return parameters.stream()
                .map(Parameter::getType)
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("definingType", definingType)
                .add("modifiers", modifiers)
                .add("type", type)
                .add("name", name).toString();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike `Field` and `Method`, no scope is pushed for a parameter.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved type is reported with the resolver's own errors, and the remaining checks
        // are skipped.
        if (!type.get().isResolved()) {
            scope.getErrors().markInvalid(this,
                    UnresolvedErrorCalculator.getErrors(type.get()));
            return;
        }

        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, type.get(), false, Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("type.not.visible", type));
        }

        // The emit type is checked when set, otherwise the declared type. So a parameter with a
        // non-void emit type is not flagged as void.
        final TypeInfo checkedType = MoreObjects.firstNonNull(emitType, type.get());

        // Void parameters are rejected only when this node's version is V168 or later.
        if (Version.V168.isLessThanOrEqual(VersionUtil.get(this)) && TypeInfoEquivalence.isEquivalent(checkedType, TypeInfos.VOID)) {
            scope.getErrors().markInvalid(this,
                I18nSupport.getLabel("invalid.void.parameter"));
        }

        modifiers.validate(symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        // parameters emit nothing themselves
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return name.loc;
    }

    public void resolve(SymbolResolver symbols) {
        // Resolution runs once; later calls keep the first `LocalInfo`.
        if (variable != null) {
            return;
        }

        // The type reference is resolved against the defining type here. A reference created from
        // a `TypeInfo` is already resolved.
        variable = LocalInfo.builder()
                .setName(getName())
                .setDefiningType(getDefiningType())
                .setType(type.resolve(symbols, getDefiningType()))
                .setEmitType(emitType)
                .setModifiers(getModifierInfo())
                .build();
    }

    public LocalInfo getVariable() {
        return variable;
    }

    public TypeInfo getType() {
        return type.get();
    }

    public ModifierGroup getModifierInfo() {
        return modifiersInfo;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public Identifier getName() {
        return name;
    }

    public TypeRef getTypeRef() {
        return type.getRef();
    }

    public static class Builder {
        /**
         * Default name with no location and a null name value, used when no name is set.
         */
        private static final Identifier HIDDEN = Identifier._Identifier(Locations.NONE, null);

        private TypeInfo definingType;
        private Identifier name = HIDDEN;
        private TypeReference type;
        /**
         * Default modifiers when `setModifiers` is not called.
         */
        private ModifierGroup modifiers = ModifierGroups.STATEMENT_EXECUTED;

        private TypeInfo emitType = null;

        public Parameter build() {
            // With assertions enabled, building fails without a defining type or a type.
            assert definingType != null : "no defining type provided";
            assert type != null : "no type provided";
            return new Parameter(this);
        }

        public Builder setDefiningType(TypeInfo definingType) {
            this.definingType = definingType;
            return this;
        }

        public Builder setType(TypeInfo type) {
            // Wraps an already-known type, so it needs no resolution.
            this.type = TypeReferences.createResolved(type);
            return this;
        }

        public Builder setType(TypeRef type) {
            // Wraps a source type reference that `resolve` must resolve later.
            this.type = TypeReferences.createResolvable(type);
            return this;
        }

        public Builder setName(String name) {
            this.name = Identifier._Identifier(Locations.NONE, name);
            return this;
        }

        public Builder setName(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder setNoName(Location loc) {
            // Keeps the given location but leaves the name value null.
            this.name = Identifier._Identifier(loc, null);
            return this;
        }

        public Builder setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return this;
        }

        public Builder setEmitType(TypeInfo emitType) {
            this.emitType = emitType;
            return this;
        }
    }
}
