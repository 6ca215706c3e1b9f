/*
 * Represents one annotation on a declaration, built from the parsed annotation, with its
 * parameters held by name in a case-insensitive map. Its lifecycle is construct, then resolve,
 * which finds the annotation type and adds default parameters, then validate, then emit. Both
 * validate and emit read the type that resolve sets. AnnotationParameter's own checks read this
 * annotation's invalid mark and resolved type. A lone unnamed string argument is stored under the
 * key value, and an annotation written that way is never reported as unresolved and is never
 * emitted.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.Collection;
import java.util.Map;
import java.util.function.Predicate;

public class Annotation extends ModifierOrAnnotation {

    /**
     * Key under which a lone string argument is stored.
     */
    public static final String VALUE = "value";

    private final apex.jorje.data.ast.Modifier.Annotation astAnnotation;
    /**
     * Lookups ignore case, so Name and name find the same entry, and a later key that differs only
     * in case replaces the earlier one.
     */
    private final Map<String, AnnotationParameter> parameters;
    /**
     * True only when a plain string argument was written; then unresolved-type errors are skipped
     * and emit writes nothing.
     */
    private final boolean canIgnoreIfInvalid;

    public Annotation(apex.jorje.data.ast.Modifier.Annotation astAnnotation) {
        this.astAnnotation = astAnnotation;

        Map<String, AnnotationParameter> parameters = new CaseInsensitiveMap<>();

        boolean canIgnoreIfInvalid = false;
        // Null entries in the parsed list are skipped. The flag is OR-ed in, so a single string
        // argument is enough to set it.
        for (apex.jorje.data.ast.AnnotationParameter parameter : AstNodeFactory.filterNotNull(astAnnotation.parameters)) {
            // Errors are silently suppressed for annotations given as a plain AnnotationString.
            canIgnoreIfInvalid |= parameter.match(new apex.jorje.data.ast.AnnotationParameter.MatchBlock<Boolean>() {
                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationString x) {
                    // Convert the annotation string into a parameter with key "value"
                    assert (astAnnotation.parameters.size() == 1);

                    parameters.put(VALUE,
                            new AnnotationParameter(Annotation.this, x.loc, VALUE,
                                    AnnotationValue._StringAnnotationValue(x.loc, x.value)));
                    return true;
                }

                @Override
                public Boolean _case(apex.jorje.data.ast.AnnotationParameter.AnnotationKeyValue x) {
                    // Stored under the key as written; an earlier entry with the same key, in any
                    // case, is replaced.
                    parameters.put(x.key.value, new AnnotationParameter(Annotation.this, x.loc, x.key.value, x.value));
                    return false;
                }
            });
        }


        this.canIgnoreIfInvalid = canIgnoreIfInvalid;
        this.parameters = parameters;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Parameters are visited only when visit returns true, but visitEnd always runs.
        if (visitor.visit(this, scope)) {
            for (AnnotationParameter parameter : parameters.values()) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Reads the type that resolve sets, so resolve must run before validate.
        if (!getType().isResolved()) {
            if (!canIgnoreIfInvalid) {
                scope.getErrors()
                        .markInvalid(this, I18nSupport.getLabel("invalid.unresolved.annotation", astAnnotation.name.value));
            }
            // Don't try to validate parameters of an unresolved annotation.
            return;
        }

        // Each parameter checks and converts its own value; those checks stop early once this
        // annotation is marked invalid.
        for (AnnotationParameter parameter : parameters.values()) {
            parameter.validate(symbols, scope);
        }

        // Report required properties that are missing.
        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());
        Predicate<AnnotationProperty> isRequired = AnnotationProperty::isRequired;
        getType().getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isRequired))
                .forEach(property -> scope.getErrors()
                        .markInvalid(this, I18nSupport.getLabel("annotation.property.missing", property.getName())));

        // Any invalid parameter marks the whole annotation invalid, after all missing-property
        // errors have been recorded.
        if (scope.getErrors().isInvalid(parameters.values())) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Only bytecode-visible types are written. The annotation's bytecode name is written with
        // value true, then each parameter follows as its own entry.
        if (getType().isBytecodeVisible() && !canIgnoreIfInvalid) {
            emitter.getAnnotationVisitor()
                    .get()
                    .getAnnotationVisitor()
                    .visit(getType().getBytecodeName(), true);

            // Sorting by property name makes the emitted order independent of map iteration; each
            // parameter's emit reads its bound property, so parameters must be resolved first.
            parameters.values()
                    .stream()
                    .sorted(AnnotationParameter.NAME_COMPARATOR)
                    .forEach(parameter -> parameter.emit(emitter));
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        // Annotations have no defining type, so this always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Location getLoc() {
        return astAnnotation.loc;
    }

    /**
     * Once a type is set, later calls do nothing, so defaults are added at most once.
     */
    public void resolve(Version version) {
        if (getType() != null) {
            return;
        }

        // The type is looked up by the name as written. An unknown name gets the unresolved
        // annotation type, which validate later reports.
        ModifierOrAnnotationTypeInfo standardTypeInfo = TypeInfoTables.ANNOTATION_TYPES.get(astAnnotation.name.value);

        if (standardTypeInfo != null) {
            setType(standardTypeInfo);
        } else {
            setType(UnresolvedTypeInfoFactory.getAnnotation());
        }

        Predicate<AnnotationProperty> missingProperty = property -> !parameters.containsKey(property.getName());
        Predicate<AnnotationProperty> isDefault = property -> property.getDefaultValue() != null;

        // Fill parameters with property's default value for properties which are not specified explicitly
        getType()
                .getProperties()
                .values()
                .stream()
                .filter(missingProperty.and(isDefault))
                .forEach(property -> {
                    // A default is stored as a string for whatever version is passed, whatever the
                    // property's type. For example, a boolean default becomes the string true or
                    // false, which AnnotationParameter validation converts back by property type.
                    AnnotationParameter parameter = new AnnotationParameter(this, Locations.NONE, property.getName(),
                            AnnotationValue._StringAnnotationValue(Locations.NONE,
                                    property.getDefaultValue().get(version).toString()));
                    parameters.put(property.getName(), parameter);
                });
    }

    @Override
    public String toString() {
        return astAnnotation.toString();
    }

    @Override
    public AnnotationParameter getParameter(String name) {
        // Case-insensitive; returns null when the parameter was neither written nor filled in as a
        // default.
        return parameters.get(name);
    }

    public Collection<AnnotationParameter> getParameters() {
        return parameters.values();
    }
}
