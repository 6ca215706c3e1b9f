/*
 * Models what follows the new keyword as a closed set of eight subclasses, one per creation form.
 * Lists, sets and maps are each built either from an optional argument or from a literal. There is
 * also an object built from name-value pairs and a standard constructor call. Static factories
 * build each form and return the base type. Consumers then call match with a MatchBlock, and each
 * subclass selects the overload for its own class. Every subclass keeps the written TypeRef
 * alongside its arguments.
 */
package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * What follows new.
 */
public abstract class NewObject {
    /**
     * The constructor is private so only the nested classes extend it, which keeps MatchBlock's
     * eight cases complete.
     */
    private NewObject() {
    }

    /**
     * The init forms take the type with at most one argument, held as an Optional. An empty
     * Optional stands for no argument.
     */
    public static NewObject _NewListInit(TypeRef type, Optional<Expr> expr) {
        return new NewListInit(type, expr);
    }

    /**
     * The literal forms take a List of element expressions, whereas the init forms take a single
     * Optional; this is how the two shapes are kept apart.
     */
    public static NewObject _NewListLiteral(TypeRef type, List<Expr> values) {
        return new NewListLiteral(type, values);
    }

    public static NewObject _NewSetInit(TypeRef type, Optional<Expr> expr) {
        return new NewSetInit(type, expr);
    }

    public static NewObject _NewSetLiteral(TypeRef type, List<Expr> values) {
        return new NewSetLiteral(type, values);
    }

    public static NewObject _NewMapInit(TypeRef type, Optional<Expr> expr) {
        return new NewMapInit(type, expr);
    }

    public static NewObject _NewMapLiteral(TypeRef type, List<MapLiteralKeyValue> pairs) {
        return new NewMapLiteral(type, pairs);
    }

    /**
     * The arguments are NameValueParameter pairs rather than plain expressions, so each value
     * keeps the name it is assigned to.
     */
    public static NewObject _NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
        return new NewKeyValue(type, keyValues);
    }

    /**
     * Positional constructor arguments, held as a plain list of expressions.
     */
    public static NewObject _NewStandard(TypeRef type, List<Expr> inputParameters) {
        return new NewStandard(type, inputParameters);
    }

    /**
     * Calls the MatchBlock overload for the receiver's own subclass and returns its result. There
     * is no void form or default adapter for NewObject.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Implementations must supply all eight cases. Adding a subclass needs a new method here, and
     * every implementer must then add it too.
     */
    public interface MatchBlock<R> {
        R _case(NewListInit x);
        R _case(NewListLiteral x);
        R _case(NewSetInit x);
        R _case(NewSetLiteral x);
        R _case(NewMapInit x);
        R _case(NewMapLiteral x);
        R _case(NewKeyValue x);
        R _case(NewStandard x);
    }

    /**
     * new type(expr), or new T[expr] when type is the ArrayTypeRef T[].
     */
    public static final class NewListInit extends NewObject {
        /**
         * Both new T[n] and new List<T>(x) arrive as NewListInit, so a consumer that must tell
         * them apart has to inspect this type.
         */
        public final TypeRef type;
        public final Optional<Expr> expr;

        public NewListInit(TypeRef type, Optional<Expr> expr) {
            this.type = type;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type{values}, type being List<T> or T[].
     */
    public static final class NewListLiteral extends NewObject {
        public final TypeRef type;
        /**
         * One node serves both List and array literals, so only the type shows which was written.
         */
        public final List<Expr> values;

        public NewListLiteral(TypeRef type, List<Expr> values) {
            this.type = type;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type(expr)
     */
    public static final class NewSetInit extends NewObject {
        public final TypeRef type;
        public final Optional<Expr> expr;

        public NewSetInit(TypeRef type, Optional<Expr> expr) {
            this.type = type;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type{values}
     */
    public static final class NewSetLiteral extends NewObject {
        public final TypeRef type;
        public final List<Expr> values;

        public NewSetLiteral(TypeRef type, List<Expr> values) {
            this.type = type;
            this.values = values;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type(expr)
     */
    public static final class NewMapInit extends NewObject {
        public final TypeRef type;
        public final Optional<Expr> expr;

        public NewMapInit(TypeRef type, Optional<Expr> expr) {
            this.type = type;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type{key => value, ...}
     */
    public static final class NewMapLiteral extends NewObject {
        public final TypeRef type;
        /**
         * Each pair keeps its key and value expressions together, so a map literal is one list of
         * MapLiteralKeyValue rather than two parallel lists.
         */
        public final List<MapLiteralKeyValue> pairs;

        public NewMapLiteral(TypeRef type, List<MapLiteralKeyValue> pairs) {
            this.type = type;
            this.pairs = pairs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type(name = value, ...)
     */
    public static final class NewKeyValue extends NewObject {
        public final TypeRef type;
        public final List<NameValueParameter> keyValues;

        public NewKeyValue(TypeRef type, List<NameValueParameter> keyValues) {
            this.type = type;
            this.keyValues = keyValues;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * new type(inputParameters)
     */
    public static final class NewStandard extends NewObject {
        public final TypeRef type;
        public final List<Expr> inputParameters;

        public NewStandard(TypeRef type, List<Expr> inputParameters) {
            this.type = type;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
