package apex.jorje.data;

import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.AnnotationValue;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Modifier;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

/**
 * Builds the parse tree nodes that the compiler makes up itself. They have no place in the source,
 * so their locations are Locations.NONE unless they reuse a located part.
 */
public final class JadtFactory {
    private JadtFactory() {
    }

    /**
     * The identifier has no source place: its location is Locations.NONE.
     */
    public static Identifier identifier(String name) {
        return Identifier._Identifier(Locations.NONE, name);
    }

    /**
     * The variable name, read from dottedExpr when it is present.
     */
    public static Expr.VariableExpr variableExpr(Optional<Expr> dottedExpr, Identifier name) {
        // The names list holds only this name, so Locations.from spans from dottedExpr, or from
        // the name when there is none, to the name's own location.
        return new Expr.VariableExpr(dottedExpr, ImmutableList.of(name));
    }

    /**
     * The annotation @name(key='value').
     */
    public static Modifier.Annotation annotationKeyValues(String name, String key, String value) {
        // The value is always a string value, never a true or false one.
        return new Modifier.Annotation(
                Locations.NONE,
                identifier(name),
                ImmutableList.of(AnnotationParameter._AnnotationKeyValue(
                        Locations.NONE,
                        identifier(key),
                        AnnotationValue._StringAnnotationValue(Locations.NONE, value))));
    }
}
