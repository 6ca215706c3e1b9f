/*
 * Shared base for modifier and annotation types. It holds whether the modifier is emitted, a rule
 * group initializer and a case-insensitive property map, all set through a self-typed builder. The
 * initializer is wrapped with Initializers.memoize and called with the built type itself, so a
 * rule group can refer to the modifier it checks. Subclasses add a second accept overload for the
 * modifier-or-annotation visitor.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.Map;

/**
 * The type of a modifier or an annotation: the rules that check where it is written and, for
 * annotations, the properties it takes (looked up ignoring case).
 */
public abstract class ModifierOrAnnotationTypeInfo extends AbstractTypeInfo {
    private final boolean bytecodeVisible;
    private final Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup;
    private final Map<String, AnnotationProperty> properties;

    protected ModifierOrAnnotationTypeInfo(Builder<? extends Builder, ? extends ModifierOrAnnotationTypeInfo> builder) {
        super(builder);
        this.bytecodeVisible = builder.bytecodeVisible;
        // getRuleGroup passes this built instance to the memoized initializer, not the builder.
        this.ruleGroup = Initializers.memoize(builder.ruleGroup);
        // Collections.unmodifiableMap returns a read-only view, not a copy, so a later addProperty
        // on the same builder would show through this map.
        this.properties = Collections.unmodifiableMap(builder.properties);
    }

    /**
     * Whether the modifier is written into the emitted annotation data.
     */
    public boolean isBytecodeVisible() {
        return bytecodeVisible;
    }

    public AnnotationRuleGroup getRuleGroup() {
        return ruleGroup.get(this);
    }

    public Map<String, AnnotationProperty> getProperties() {
        return properties;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public abstract <T> T accept(ModifierOrAnnotationVisitor<T> visitor);

    public abstract static class Builder<B extends Builder, T extends ModifierOrAnnotationTypeInfo>
            extends AbstractTypeInfo.Builder<B, T> {
        /**
         * Defaults to true. In ModifierTypeInfos, public, private and the internal markers pass
         * false.
         */
        private boolean bytecodeVisible = true;
        /**
         * Defaults to the empty rule group, which is the same whatever type is built.
         */
        private Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup =
                Initializers.ofInstance(AnnotationRuleGroup.EMPTY);
        /**
         * Keys ignore case, so "SeeAllData" and "seeAllData" find the same property. Adding a name
         * that differs from an existing one only in case replaces the earlier property.
         */
        private final Map<String, AnnotationProperty> properties = new CaseInsensitiveMap<>();

        protected Builder() {}

        public B setBytecodeVisible(boolean bytecodeVisible) {
            this.bytecodeVisible = bytecodeVisible;
            // An unchecked cast to the concrete builder type, so that chained setters keep
            // returning the subclass builder.
            return (B) this;
        }

        public B setRuleGroup(AnnotationRuleGroup ruleGroup) {
            return setRuleGroup(Initializers.ofInstance(ruleGroup));
        }

        /**
         * For rule groups that name the modifier they check; made once, for the built type.
         */
        public B setRuleGroup(Initializer<AnnotationRuleGroup, ModifierOrAnnotationTypeInfo> ruleGroup) {
            this.ruleGroup = ruleGroup;
            return (B) this;
        }

        public B addProperty(AnnotationProperty property) {
            properties.put(property.getName(), property);
            return (B) this;
        }
    }
}
