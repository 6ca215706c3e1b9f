/*
 * Holds one name and value pair of an annotation and turns the parsed value into the typed value
 * written to bytecode. resolve binds the parameter by name to a property of its annotation's type.
 * validate then checks in stages that the property exists, that a value is present, and that the
 * value fits the property's base type of boolean, integer or string. It stores the converted value
 * and then runs the property's own rules. emit writes that value under the annotation's bytecode
 * name joined to the property name with @. The static match blocks classify or convert the three
 * kinds of parsed value: true literal, false literal and string.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.ast.modifier.rule.AnnotationParameterContext;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import java.util.Comparator;

public class AnnotationParameter implements AstNode {

    /**
     * A string counts as false unless Boolean.parseBoolean accepts it, so "yes" counts as false
     * while "TRUE" does not.
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_FALSE = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return !Boolean.parseBoolean(x.value);
        }
    };

    /**
     * Boolean.parseBoolean ignores case and accepts only true, so "True" gives true, while "yes"
     * or "1" give false.
     */
    public static final AnnotationValue.MatchBlock<Boolean> IS_TRUE = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return Boolean.parseBoolean(x.value);
        }
    };

    /**
     * Renders any kind of value as text: the two literals become "true" and "false", and strings
     * are returned unchanged.
     */
    public static final AnnotationValue.MatchBlock<String> GET_VALUE = new AnnotationValue.MatchBlock<String>() {
        @Override
        public String _case(AnnotationValue.TrueAnnotationValue x) {
            return "true";
        }

        @Override
        public String _case(AnnotationValue.FalseAnnotationValue x) {
            return "false";
        }

        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }
    };

    /**
     * Compares the resolved property names, not the names as written, so property must be bound by
     * resolve or the comparison throws.
     */
    public static final Comparator<AnnotationParameter> NAME_COMPARATOR =
            (left, right) -> left.property.getName().compareTo(right.property.getName());

    /**
     * Every kind of value passes, including any string; a string such as "yes" passes here and
     * then converts to false through IS_TRUE.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_BOOLEAN = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return true;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return true;
        }
    };

    /**
     * Passes only strings that Integer.parseInt accepts, that is an optional sign and decimal
     * digits within int range. "42" passes, while "4.2" and "2147483648" fail, and the boolean
     * literals never pass.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_INTEGER = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            try {
                Integer.parseInt(x.value);
                return true;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
    };

    /**
     * The boolean literals are rejected; any non-null string passes.
     */
    private static final AnnotationValue.MatchBlock<Boolean> IS_VALID_STRING = new AnnotationValue.MatchBlock<Boolean>() {
        @Override
        public Boolean _case(AnnotationValue.TrueAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.FalseAnnotationValue x) {
            return false;
        }

        @Override
        public Boolean _case(AnnotationValue.StringAnnotationValue x) {
            return x.value != null;
        }
    };

    /**
     * Used only after IS_INTEGER has passed, so parseInt succeeds; any value that is not a string
     * throws.
     */
    private static final AnnotationValue.MatchBlock<Integer> GET_INTEGER = new AnnotationValue.MatchBlockWithDefault<Integer>() {
        @Override
        public Integer _case(AnnotationValue.StringAnnotationValue x) {
            return Integer.parseInt(x.value);
        }

        @Override
        protected Integer _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * Used only after IS_VALID_STRING has passed; a boolean literal reaching here throws.
     */
    private static final AnnotationValue.MatchBlock<String> GET_STRING = new AnnotationValue.MatchBlockWithDefault<String>() {
        @Override
        public String _case(AnnotationValue.StringAnnotationValue x) {
            return x.value;
        }

        @Override
        protected String _default(AnnotationValue x) {
            throw new UnexpectedCodePathException();
        }
    };

    private final Annotation annotation;
    private final Location loc;
    private final String name;
    /**
     * Null when the parameter was written without a value, which validate reports.
     */
    private final AnnotationValue value;

    // Value converted during validation; this is what gets emitted.
    private Object rawValue;

    /**
     * Bound by resolve; it stays null when the name matches no property of the annotation type,
     * and validate reports that.
     */
    private AnnotationProperty property;

    public AnnotationParameter(Annotation annotation, Location loc, String name, AnnotationValue value) {
        this.annotation = annotation;
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // A leaf node with no children, so visit and visitEnd run back to back.
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Skips parameters already marked invalid and parameters that already hold a converted
        // value, so a repeated call does not redo the checks or duplicate errors.
        if (!scope.getErrors().isInvalid(this)) {
            if (rawValue == null) {
                validate(new AnnotationParameterContext(this, scope));
            }
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Gives names of the form type@property, the same form Modifier writes by hand as
        // testMethod@seeAllData, so property must already be bound.
        String name = annotation.getType().getBytecodeName() + "@" + property.getName();

        emitter.getAnnotationVisitor().get().getAnnotationVisitor().visit(name, rawValue);
    }

    @Override
    public TypeInfo getDefiningType() {
        // Parameters have no defining type, so this always throws.
        throw new UnsupportedOperationException();
    }

    public void validate(AnnotationContext context) {
        // Stops silently when the annotation is already invalid or unresolved, so no per-parameter
        // errors are added on top of the annotation's own.
        if (context.getErrors().isInvalid(annotation) || !annotation.getType().isResolved()) {
            return;
        }

        // Stage 1: The property is completely wrong
        if (property == null) {
            context.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("annotation.property.not.supported", name, annotation.getType()));
            return;
        }

        // Stage 2: We are missing a value
        if (value == null) {
            context.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, property.getType()));
            return;
        }

        // Stage 3: Verify the value is correct, it is enough to verify the base type is correct
        switch (property.getType()) {
            // Every value passes the boolean check; the stored value is true only for the true
            // literal or a string equal to true ignoring case.
            case BOOLEAN:
                if (!value.match(IS_BOOLEAN)) {
                    context.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.BOOLEAN));
                    return;
                }

                rawValue = value.match(IS_TRUE);
                break;

            // For example, "42" is stored as the Integer 42, while "4.2" or a boolean literal is
            // reported as invalid.
            case INTEGER:
                if (!value.match(IS_INTEGER)) {
                    context.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.INTEGER));
                    return;
                }

                rawValue = value.match(GET_INTEGER);
                break;

            // The boolean literals are reported, and a non-null string is stored unchanged.
            case STRING:
                if (!value.match(IS_VALID_STRING)) {
                    context.getErrors().markInvalid(this, I18nSupport.getLabel("annotation.property.invalid.value", name, TypeInfos.STRING));
                    return;
                }

                rawValue = value.match(GET_STRING);
                break;

            // Other property types leave rawValue null but still go on to the property's own rules
            // below.
            default:
                break;
        }

        // Stage 4: Apply all of the extra properties
        property.getRules().validate(context, this);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public AnnotationValue getValue() {
        return value;
    }

    /**
     * Converts from the parsed value on each call instead of returning rawValue; the assert checks
     * the property type, and with assertions off a string is still converted.
     */
    public Boolean getBooleanValue() {
        assert (property.getType() == AnnotationProperty.Type.BOOLEAN);
        return value.match(IS_TRUE);
    }

    /**
     * Throws NumberFormatException for a non-integer string and UnexpectedCodePathException for a
     * boolean literal, so call it only after validation has passed.
     */
    public Integer getIntegerValue() {
        assert (property.getType() == AnnotationProperty.Type.INTEGER);
        return value.match(GET_INTEGER);
    }


    /**
     * Throws UnexpectedCodePathException when the value is a boolean literal.
     */
    @SfdcCalled
    public String getStringValue() {
        assert (property.getType() == AnnotationProperty.Type.STRING);
        return value.match(GET_STRING);
    }

    /**
     * Reads the annotation's type, so the annotation must be resolved first; the lookup uses the
     * name as written.
     */
    public void resolve() {
        property = annotation.getType().getProperties().get(name);
    }

    public AnnotationProperty getProperty() {
        return property;
    }

    public ModifierOrAnnotationTypeInfo getAnnotationType() {
        return annotation.getType();
    }
}
