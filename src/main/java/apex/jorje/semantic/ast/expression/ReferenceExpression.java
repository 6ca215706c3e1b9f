/*
 * Resolves a dotted name chain, optionally hanging off a prefix expression, into a list of
 * variables and compiles it. validate first validates the prefix, then looks up the names as
 * variables from the prefix type or the defining type. Without a prefix it falls back to static
 * variables, then a type, then a legacy early-bound type or a special static. It builds one
 * Context per resolved variable and sets the expression's type. emit reads the variables and
 * contexts that validate filled, so validate must run first; it emits the prefix, adds an SObject
 * null check where needed, then each variable.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor.Context;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.resolver.VariableResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ReferenceExpression extends Expression {
    /**
     * The node this reference was built from; emit reads its options and location.
     */
    private final Expression expression;
    private final Expression dottedExpression;
    private final ReferenceType reference;
    private final Identifier lastName;

    /**
     * Not final because static resolution in validate trims the leading names that named a type.
     */
    private List<Identifier> names;
    private List<Variable> variables;
    /**
     * One Context per visited variable, at the same index as in variables.
     */
    private List<Context> contexts;
    /**
     * Starts as NONE or OBJECT and becomes STATIC after static or type fallback; after validate it
     * is the context of the last visited variable.
     */
    private IdentifierContext previousContext;
    private TypeInfo firstSObjectTypeInfo;
    /**
     * Set only when validate resolves a special static, in which case it returns before building
     * contexts.
     */
    private Variable specialStatic;

    public ReferenceExpression(
            final Expression expression,
            final ReferenceType reference,
            final Optional<Expr> dottedExpr,
            final List<Identifier> names,
            final Identifier lastName) {
        super(expression);

        this.expression = expression;
        // An absent prefix becomes the shared NOOP node, which is why isNoopDottedExpression can
        // compare by identity.
        this.dottedExpression = dottedExpr.map(value -> AstNodeFactory.create(this, value)).orElse(NOOP);
        this.names = names;
        this.reference = reference;
        this.lastName = lastName;
    }

    @Override
    public <T extends Scope> void traverse(final AstVisitor<T> visitor, final T scope) {
        // The prefix is the only child, so it is walked only when the visitor asks to descend.
        if (visitor.visit(this, scope)) {
            this.dottedExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        this.dottedExpression.validate(symbols, scope);

        // An invalid prefix makes this reference invalid too, without reporting a second error for
        // it.
        if (scope.getErrors().isInvalid(this.dottedExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        this.previousContext = this.isNoopDottedExpression() ?
                IdentifierContext.NONE : IdentifierContext.OBJECT;
        // For a bare name such as x inside a class, lookup starts from the defining type;
        // otherwise it starts from the prefix's type.
        TypeInfo startType = this.isNoopDottedExpression() ?
                this.getDefiningType() : this.dottedExpression.getType();

        // No names means the expression is just its prefix, so it takes the start type and has
        // nothing to emit of its own.
        if (this.names.isEmpty()) {
            this.setType(startType);
            this.variables = Collections.emptyList();
            this.contexts = Collections.emptyList();
            return;
        }

        // The lookup may resolve fewer variables than there are names; the size check further down
        // catches that.
        this.variables = symbols.lookupVariableInfo(getDefiningType(), previousContext, startType, names);
        TypeInfo type = UnresolvedTypeInfoFactory.get();

        // Static and type fallbacks apply only to names without a prefix.
        if (this.variables.isEmpty() && this.isNoopDottedExpression()) {
            final VariableResolver.StaticResult staticResult = symbols.lookupStaticVariableInfo(
                    this.getDefiningType(), this.names, this.reference);

            if (!staticResult.variables.isEmpty()) {
                this.variables = staticResult.variables;
                // Drops the names before staticResult.position, e.g. position 1 turns [Foo, bar,
                // baz] into [bar, baz], so names and variables line up by index.
                this.names = this.names.subList(staticResult.position, this.names.size());
            } else {
                // When no static variable matches, the whole name chain is tried as a type.
                type = symbols.lookupTypeInfoIdentifiers(this.getDefiningType(), this.names, this.reference);

                // Fall back to a legacy early-bound type or a special static such as a quick action.
                if (!type.isResolved() ||
                        TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.SYSTEM_QUICK_ACTION)) {
                    if (staticResult.legacyEarlyBoundType.isPresent()) {
                        type = staticResult.legacyEarlyBoundType.get();
                    } else {
                        this.specialStatic = SpecialStaticExpression.get(scope.getSymbols(),
                                this.getDefiningType(), this.reference, names, this.lastName);
                        if (this.specialStatic != null) {
                            setType(this.specialStatic.getType());
                            return;
                        }
                    }
                }
            }
            // Reached after a static variable or type resolved, so the first variable is reached
            // statically.
            this.previousContext = IdentifierContext.STATIC;
        }

        if (!this.variables.isEmpty()) {
            // The chain's type is the type of its last resolved variable.
            type = Iterables.getLast(this.variables).getType();
        }

        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("variable.does.not.exist",
                    PrinterUtil.get().getFactory().dottedIdentifier().print(this.names, new PrintContext())));
            return;
        }

        // A static reference must name a type the defining type is allowed to see implicitly.
        if (this.previousContext == IdentifierContext.STATIC &&
                !Visibility.isTypeVisibleInImplicitReference(symbols.getAccessEvaluator(),
                        this.getDefiningType(), type, scope.isTestMethod(), Visibility.CheckGenericTypeArguments.NO)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Partial resolution: with three names and two variables, names.get(2) is the first
        // unresolved name, and the error points at its location.
        if (!this.variables.isEmpty() && this.variables.size() != this.names.size()) {
            Identifier name = this.names.get(this.variables.size());
            scope.getErrors().markInvalid(this, name.loc, I18nSupport.getLabel("variable.does.not.exist", name.value));
            return;
        }

        // Each Context is added before its variable is visited, so a variable that fails still
        // keeps its Context.
        ImmutableList.Builder<Context> builder = ImmutableList.builder();
        final VariableValidateLoadVisitor visitor = VariableValidateLoadVisitor.create(symbols, scope, this);

        // Records the first SObject type in the chain of references that leads to this expression.
        this.setFirstSObjectTypeInfo(this.dottedExpression.getType());

        for (int i = 0; i < this.variables.size(); i++) {
            Context context = new Context(this.names.get(i).loc);
            builder.add(context);
            final Variable variable = this.variables.get(i);

            // The last variable is emitted unless this is a store.
            context.emitLast = this.reference != ReferenceType.STORE;

            context.previous = this.previousContext;

            // Marks the last variable in the chain when this reference is a method call.
            context.isLast = i + 1 == this.variables.size() && this.reference == ReferenceType.METHOD;

            // If this is one of the first few variables, update the firstSObjectTypeInfo - Details in setter method.
            setFirstSObjectTypeInfo(variable.getType());
            context.firstSObjectTypeInfo = this.firstSObjectTypeInfo;

            // Stops at the first variable the visitor rejects; later variables get no Context.
            if (!variable.accept(visitor, context).booleanValue()) {
                break;
            }
            // Every variable after the first is reached through an object.
            this.previousContext = IdentifierContext.OBJECT;
        }

        this.contexts = builder.build();

        this.setType(type);
    }

    @Override
    public void emit(final Emitter emitter) {
        // Normally the prefix value is emitted; for a special assignment on a real prefix that is
        // not this or super, LOAD re-emits and duplicates the prefix, STORE swaps the top two
        // stack entries, and other kinds emit nothing here.
        if ((this.isNoopDottedExpression() || ExpressionUtil.isThisOrSuperVariableExpression(dottedExpression)) ||
                !this.expression.getOptions().isSpecialAssignment) {
            dottedExpression.emit(emitter);
        } else {
            switch (reference) {
                case LOAD:
                    dottedExpression.emit(emitter);
                    emitter.emit(Locations.NONE, Opcodes.DUP);
                    break;
                case STORE:
                    emitter.emit(Locations.NONE, Opcodes.SWAP);
                    break;
                default:
                    // Do nothing
                    break;
            }
        }

        // Counts variables already emitted before the loop below.
        int i = 0;
        final boolean emitThrowNpe;
        // A prefix of SObject type is checked for null before its fields are reached.
        if (!this.isNoopDottedExpression() &&
                dottedExpression.getType().getBasicType() == BasicType.SOBJECT) {
            emitThrowNpe = true;
        } else if (!this.variables.isEmpty() && this.isNoopDottedExpression() &&
                this.variables.get(0).getType().getBasicType() == BasicType.SOBJECT) {
            this.emitVariable(emitter, i++);
            emitThrowNpe = true;
        } else {
            emitThrowNpe = false;
        }

        // The check is skipped on STORE; otherwise it runs when a variable follows or this is a
        // load, e.g. load acc.Name leaves i at 1 with two variables, so acc is checked before
        // Name.
        if (this.reference != ReferenceType.STORE && emitThrowNpe &&
                (this.variables.size() > i || this.reference == ReferenceType.LOAD)) {
            this.emitThrowNpe(emitter);
        }

        // todo: should I handle unresolved case here?
        for (; i < this.variables.size(); i++) {
            this.emitVariable(emitter, i);
        }
    }

    @Override
    public Location getLoc() {
        // Spans the first to the last name, so names must not be empty here.
        return Locations.from(this.names.get(0).loc, Iterables.getLast(this.names).loc);
    }

    private void emitThrowNpe(final Emitter emitter) {
        // Uses the expression's location so null pointer errors point at the start of the reference.
        // Translates to DUP; IFNONNULL label; throw NPE; label:
        emitter.emit(expression.getLoc(), Opcodes.DUP);
        // DUP supplies the copy that IFNONNULL consumes, so the original value stays on the stack
        // on the non-null path.
        final Label branch = new Label();
        emitter.emitJump(expression.getLoc(), Opcodes.IFNONNULL, branch);
        emitter.emit(expression.getLoc(), SystemMethods.throwNPE());
        emitter.emit(branch);
    }

    private void emitVariable(final Emitter emitter, final int i) {
        // Reads the Context stored by validate at the same index.
        final Context context = this.contexts.get(i);
        final Variable variable = this.variables.get(i);
        variable.accept(emitter.getVariableVisitor(), context);
    }

    public List<Variable> getVariables() {
        return variables;
    }

    public List<Context> getContexts() {
        return contexts;
    }

    // Might answer, STATIC, NONE, or OBJECT.
    public IdentifierContext getContext() {
        return previousContext;
    }

    public Expression getDottedExpression() {
        return this.dottedExpression;
    }

    public boolean isNoopDottedExpression() {
        return this.dottedExpression == NOOP;
    }

    public TypeInfo getFirstSObjectTypeInfo() {
        return this.firstSObjectTypeInfo;
    }

    // Ensures FirstSObjectTypeInfo is set only once - First SObjectType in a reference chain.
    private void setFirstSObjectTypeInfo (final TypeInfo type) {
        TypeInfo peeledType = TypeInfoUtil.peelType(type);
        if (this.firstSObjectTypeInfo == null && peeledType.getBasicType() == BasicType.SOBJECT) {
            this.firstSObjectTypeInfo = peeledType;
        }
    }

    /**
     * After static resolution this is the trimmed name list.
     */
    public List<Identifier> getJadtIdentifiers() {
        return names;
    }

    /**
     * Null unless validate resolved a special static such as a quick action.
     */
    public Variable getSpecialStatic() {
        return specialStatic;
    }
}
