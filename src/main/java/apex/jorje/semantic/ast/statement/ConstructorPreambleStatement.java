/*
 * Generates the start of a constructor body. validate stores the class-level statements from the
 * scope and works out whether the user constructor begins with this(...), super(...) or neither;
 * emit then uses that result. Unless the constructor calls this(...), emit runs the class
 * statements inside a system-mode block, and for older code units also inside a transparent frame
 * protected by a finally handler. It then emits the parent constructor call: an implicit
 * no-argument call when no explicit call was found, or else the user's own first statement.
 * validate must run before emit, because classStatements and call are only set there.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.compilation.UserExceptionMethods;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.method.ConstructorCall;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class ConstructorPreambleStatement extends Statement {
    /**
     * Finally action for the try block opened in createInitPreamble; it pops the transparent frame
     * pushed at the start of that block.
     */
    private static final Emit FINALLY_EMIT =
            e -> e.emit(Locations.NONE, SystemMethods.popTransparentFrame());

    /**
     * Looks only at the first statement of a block. When that statement contains a super(...) or
     * this(...) call, it stores SUPER or THIS in the scope; otherwise the caller's default value
     * stays.
     */
    private static final AstVisitor<ValueScope<ConstructorCall>> GET_CONSTRUCTOR_CALL =
            new AstVisitor<ValueScope<ConstructorCall>>() {
                @Override
                public void visitEnd(BlockStatement node, ValueScope<ConstructorCall> scope) {
                    // Only the first statement is traversed, so a this() or super() call further
                    // down the body is never seen. An empty block is replaced by Statement.NOOP.
                    Statement first = Iterables.getFirst(node.getStatements(), Statement.NOOP);
                    first.traverse(this, scope);
                }

                @Override
                public boolean visit(ExpressionStatement node, ValueScope<ConstructorCall> scope) {
                    // Traverse children to find this() or super() calls. This may be wrapped in valid
                    // syntactic expressions that need to be evaluated before.
                    return true;
                }

                @Override
                public void visitEnd(SuperMethodCallExpression node, ValueScope<ConstructorCall> scope) {
                    scope.setValue(ConstructorCall.SUPER);
                }

                @Override
                public void visitEnd(ThisMethodCallExpression node, ValueScope<ConstructorCall> scope) {
                    scope.setValue(ConstructorCall.THIS);
                }
            };

    /**
     * Body of the user-written constructor. When it is NOOP, emit stops after the preamble and
     * emits no parent call.
     */
    private final Statement root;
    /**
     * Source location used for validation errors and returned by getLoc.
     */
    private final Location loc;
    // Class statements is initialized in validate
    private List<Statement> classStatements;
    // Constructor call is initialized in validate
    private ConstructorCall call;

    public ConstructorPreambleStatement(AstNode definingNode, Location loc, Statement root) {
        super(definingNode);
        this.loc = loc;
        this.root = root;
        this.setReturnable(true);
    }

    /**
     * Builds the preamble body in this order: an optional frame push and try start, optional
     * use-before-defined setup, each class statement in source order, and the matching try end.
     * The same pushTransparentFrame flag guards the opening and the closing, so every try block
     * opened here is also closed here.
     */
    private static Emit createInitPreamble(List<Statement> classStatements) {
        return emitter -> {
            TypeStack.TypeContext context = emitter.getTypeStack().peek();

            // Code before 178 requires push/pop of a transparent frame
            boolean pushTransparentFrame = context.getCodeUnitDetails().getVersion().isLessThan(Version.V178);

            if (pushTransparentFrame) {
                // Must have a finally block for the preamble to always be balanced
                emitter.emit(Locations.NONE, SystemMethods.pushTransparentFrame());
                emitter.getTryCatchFinallyStack().push(FINALLY_EMIT);
                emitter.getTryCatchFinallyStack().startTryBlock();
            }

            // Initialize use-before-defined tracking for code at or before 174
            if (Version.V174.isGreaterThanOrEqual(context.getCodeUnitDetails().getVersion())) {
                // Emits tracking setup for every class statement before any of those statements is
                // emitted.
                InitializeUseBeforeDefinedVisitor visitor = new InitializeUseBeforeDefinedVisitor();
                EmitScope emitContext = new EmitScope(emitter);
                for (Statement statement : classStatements) {
                    statement.traverse(visitor, emitContext);
                }
            }

            for (Statement statement : classStatements) {
                statement.emit(emitter);
            }

            // With no class statements, a single NOP is emitted so the preamble body still
            // contains an instruction.
            if (classStatements.isEmpty()) {
                // NOP
                emitter.emit(Locations.NONE, Opcodes.NOP);
            }

            // Ends the try block and removes the finally entry pushed above, undoing the setup in
            // reverse order.
            if (pushTransparentFrame) {
                emitter.getTryCatchFinallyStack().endBlock();
                emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
            }
        };
    }


    /**
     * Returns NONE when the first statement contains neither call, for example a constructor body
     * that starts with an assignment.
     */
    private static ConstructorCall getConstructorCall(Statement statement) {
        // visitor traverses until it hits the first statement of the root block
        return ValueScope.evaluate(statement, GET_CONSTRUCTOR_CALL, ConstructorCall.NONE);
    }

    /**
     * Visitors never pass through this node to the class statements or to the root body.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // not traversed
    }

    /**
     * Copies the class statements' invalid state onto this node. When no explicit this() or
     * super() call exists, it checks that the parent type has a visible no-argument constructor.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        classStatements = scope.getClassStatements();
        if (scope.getErrors().isInvalid(classStatements)) {
            scope.getErrors().markInvalid(this);
        }

        this.call = getConstructorCall(root);

        // Only the implicit parent call is checked here. Example: the parent declares only a
        // one-argument constructor and the subclass body does not begin with super(x), so the
        // result is invalid.default.constructor.
        if (call == ConstructorCall.NONE) {
            // A null super type means there is no parent constructor to check.
            TypeInfo superType = this.getDefiningType().parents().superType();
            // Validate default constructor
            if (superType != null) {
                // Looks up the method named <init> with no parameters and a void return, which is
                // the parent's no-argument constructor.
                MethodInfo defaultConstructor =
                        superType.methods().get(SignatureFactory.create(
                                "<init>",
                                TypeInfos.VOID
                        ));
                if (defaultConstructor == null) {
                    scope.getErrors().markInvalid(this, loc,
                            I18nSupport.getLabel("invalid.default.constructor", superType));
                } else if (!Visibility.isMemberVisible(symbols.getAccessEvaluator(), getDefiningType(),
                        defaultConstructor, false)) {
                    // The constructor exists but cannot be accessed from the defining type, so it
                    // is reported as not visible.
                    scope.getErrors().markInvalid(this, loc,
                            I18nSupport.getLabel("method.not.visible", defaultConstructor));
                }
            }
        }
    }

    /**
     * Relies on call and classStatements having been set by validate. Each branch below starts
     * with ALOAD 0, which is consumed by exactly one constructor invocation.
     */
    @Override
    public void emit(Emitter emitter) {
        TypeStack.TypeContext context = emitter.getTypeStack().peek();

        if (call != ConstructorCall.THIS) {
            // if the constructor calls anything else than 'this' we'll want to execute
            // the preamble.
            emitter.emitStatementExecuted(context.getLoc(), false, false);
            // The class statements run inside a system-mode wrapper for the current type.
            SystemModeEmit.builder()
                    .setType(context.getType())
                    .setBody(createInitPreamble(classStatements))
                    .build()
                    .emit(emitter);
        }

        // When there is no body, only the preamble is emitted and no parent call follows.
        if (root == NOOP) {
            return;
        }

        // Location of the enclosing method, attached to the implicit parent call in the ordinary
        // branch.
        Location loc = emitter.getMethodStack().peek().getMethodInfo().getLoc();
        TypeInfo parentType = context.getType().parents().superType();

        // ALOAD 0 pushes 'this' (slot 0), which the parent constructor call consumes.
        if (call == ConstructorCall.NONE) {
            // Emit a call to parent no-args constructor
            if (ExceptionTypeInfoUtil.isException(emitter) && !emitter.getType().getCodeUnitDetails().isFileBased()) {
                // ALOAD 0
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                // For an exception type whose code unit is not file-based, the parent is built
                // with a fixed message string, and afterwards PUT_DEFAULT_MESSAGE is emitted.
                emitter.push(Locations.NONE, "Script-thrown exception");
                // An APEX_EXCEPTION parent is emitted as TypeInfos.EXCEPTION; any other parent
                // type is used unchanged.
                TypeInfo parentTypeToEmit = TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION) ? TypeInfos.EXCEPTION : parentType;
                emitter.emit(Locations.NONE, ObjectMethods.constructor(parentTypeToEmit, TypeInfos.STRING));

                UserExceptionMethods.PUT_DEFAULT_MESSAGE.emit(emitter);
            } else if (!TypeInfoEquivalence.isEquivalent(InternalTypeInfos.APEX_OBJECT, parentType)) {
                // Ordinary case: invokes the parent's no-argument constructor on this.
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                emitter.emit(loc, ObjectMethods.constructor(parentType));
            } else {
                // object has no super constructor, we are just pusing to consume 'this'
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, ObjectMethods.constructor(InternalTypeInfos.APEX_OBJECT));
            }
        } else {
            // Find first statement of the user defined constructor
            // and emit it. This should be the the super() or this() call.
            root.traverse(
                    new AstVisitor<Scope>() {
                        // Emits only the block's first statement, which validate found to contain
                        // the this() or super() call.
                        @Override
                        public void visitEnd(BlockStatement node, Scope scope) {
                            node.emitFirstStatement(emitter);
                        }
                    },
                    NoopScope.get()
            );
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
