/*
 * Compiles an Apex for-each loop. The constructor builds the iterated expression, the loop
 * variable and the body from the parser node. traverse and validate walk them in that order, using
 * a scope for the statement and a nested one for the body, and emit writes the loop's bytecode.
 * validate fills listType, loopVariableType and listCreator only once it gets past its error
 * checks, and emit and isChunkIterator read them. ListCreator picks how the iterated values are
 * produced, and IteratorInfo picks the iterator and element types emit calls. Query sources that
 * open a cursor are wrapped in a try block whose finally code removes the keep-alive cursor.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.IteratorMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

// for (Type variable : expression)
public class ForEachStatement extends Statement {

    /**
     * The expression whose collection is iterated. The constructor flags its options as a for-each
     * source, and its type and shape decide the ListCreator.
     */
    private final Expression list;
    /**
     * Holds the loop variable's declaration and the expression used to store into it. emit runs
     * that expression once per element, and once more after the loop to store null.
     */
    private final ForEachInitFactory.ForEachVariable variable;
    private final Location loc;
    /**
     * The loop body, always built as a block even when the parser gave no statement. hasBlock
     * records whether one was given.
     */
    private final BlockStatement bodyStatement;
    /**
     * Local variable scope for the loop, handed out through getLocals.
     */
    private final LocalVariableScope locals;
    /**
     * True when the loop has a body statement. validate rejects query-based loops without one.
     */
    private final boolean hasBlock;
    // Setup during AST validation
    private GenericTypeInfo listType;
    /**
     * Type of the loop variable, taken from the validated store expression.
     */
    private TypeInfo loopVariableType;
    /**
     * Kind of loop source, set by validate. emit switches on it and throws
     * UnexpectedCodePathException for any kind it does not handle.
     */
    private ListCreator listCreator;

    /**
     * Builds every child with this statement as its defining node. The loop variable is created
     * before the list expression.
     */
    public ForEachStatement(
            AstNode definingNode,
            Stmnt.ForLoop stmnt,
            ForControl.EnhancedForControl forControl) {
        super(definingNode);
        this.variable = ForEachInitFactory.create(this, forControl);
        list = AstNodeFactory.create(this, forControl.init.expr);
        loc = stmnt.loc;
        bodyStatement =
                BlockStatement.builder()
                        .setDefiningNode(this)
                        .setStmnt(stmnt.stmnt)
                        .build();
        locals = new LocalVariableScope();
        hasBlock = stmnt.stmnt.isPresent();

        // Marks the iterated expression as the source of a for-each loop. The GET_SOBJECTS branch
        // of emit sets the same option on the call's receiver.
        list.getOptions().isListForEachStatement = true;
    }

    /**
     * Visits the list expression in the statement's scope. It then visits the declaration, the
     * store expression and the body inside a nested body scope, so the variable is declared after
     * the list has been visited. visitEnd and the final pop run even when visit returns false and
     * the children are skipped.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        if (visitor.visit(this, scope)) {
            list.traverse(visitor, scope);

            scope.push(bodyStatement);
            // If bodyStatement is a BlockStatement, the VariableDeclarationStatement in the for-each expression
            // will create yet another scope. However, that shouldn't matter at all because we have
            // already created a scope that will contain any variables.
            variable.declaration.traverse(visitor, scope);
            variable.expression.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
            scope.pop(bodyStatement);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The try/finally pops the statement's scope on every return path, including the early
        // returns after errors.
        scope.push(this);
        try {
            // validate the type in the for expression
            list.validate(symbols, scope);
            scope.push(bodyStatement);
            variable.declaration.validate(symbols, scope);
            if (!scope.getErrors().isInvalid(variable.declaration)) {
                variable.expression.validate(symbols, scope);
                // we must check errors here because it's possible the above statements didn't result in a variable defined in scope
            }
            bodyStatement.validate(symbols, scope);
            scope.pop(bodyStatement);
            // Any invalid child marks the whole loop invalid and returns here, before listCreator,
            // listType and loopVariableType are set.
            if (scope.getErrors().isInvalid(variable.declaration, variable.expression, list, bodyStatement)) {
                scope.getErrors().markInvalid(this);
                return;
            }
            // Non-collection sources are rejected, and the source type is named in the message.
            if (!CollectionTypeInfoUtil.isCollection(list.getType())) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("loop.must.iterate.over.collection", list.getType()));
                return;
            }

            // The source kind is chosen from the list expression alone, so validation and emission
            // apply the same rules.
            listCreator = ListCreator.get(list);
            // The cast relies on the collection check above.
            listType = (GenericTypeInfo) list.getType();

            loopVariableType = variable.expression.getType();
            TypeInfo listElementType = CollectionTypeInfoUtil.getElementType(listType);
            // Query-based sources need a body statement and an SObject-shaped loop variable. Other
            // sources only need the element type to be assignable to the loop variable.
            if (listCreator.isQueryBased()) {
                if (!hasBlock) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("loop.with.query.requires.statement"));
                }
                // For a concrete SObject list, the loop variable, or its element type if it is a
                // list, passes when it is SObject, a generic SObject list, or the list's own
                // element type. Example: over List<Account>, the variable Account, List<Account>,
                // SObject or List<SObject> passes, but Contact fails.
                if (SObjectTypeInfoUtil.isConcreteSObjectList(listType)) {
                    TypeInfo innerElementType = CollectionTypeInfoUtil.isList(loopVariableType) ?
                                                CollectionTypeInfoUtil.getElementType(loopVariableType) :
                                                loopVariableType;
                    if (!TypeInfoEquivalence.isEquivalent(innerElementType, TypeInfos.SOBJECT) &&
                            !SObjectTypeInfoUtil.isGenericSObjectList(loopVariableType) &&
                            // When looping over select blogs[], `blog` should be own type, not List<blog>.
                            !TypeInfoEquivalence.isEquivalent(CollectionTypeInfoUtil.getElementType(listType), innerElementType)) {
                        scope.getErrors().markInvalid(this,
                                I18nSupport.getLabel("loop.variable.mismatch.concrete.sobject.type", CollectionTypeInfoUtil.getElementType(listType)));
                    }
                } else {
                    // Without a concrete SObject list, any variable whose basic type is SObject,
                    // or any SObject list variable, is accepted.
                    if (loopVariableType.getBasicType() != BasicType.SOBJECT
                            && !SObjectTypeInfoUtil.isSObjectList(loopVariableType)) {
                        scope.getErrors().markInvalid(this, I18nSupport.getLabel("loop.variable.mismatch.sobject.type"));
                    }
                }
            } else {
                // The check is made relative to the defining type, and the error message names
                // both the element type and the variable type.
                if (!Distance.get().canAssign(getDefiningType(), listElementType, loopVariableType)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.loop.type", listElementType, loopVariableType));
                }
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Computed first, because the query locator calls take the chunk flag as an argument and
        // the iterator builder chooses types from it.
        boolean isChunkIterator = isChunkIterator();
        LoopStack loopStack = emitter.getLoopStack();
        final LoopStack.LoopContext loop =
                new LoopStack.LoopContext(
                        emitter,
                        // Added new body / end as before emitting, we don't know where they end up
                        // They are updated to final location in emit
                        bodyStatement.getLoc(),
                        getLoc());
        loop.emitIterationCounter();
        //------------------------------------------------------
        // Create iterator
        //------------------------------------------------------
        boolean isAggregateQuery = false;
        IteratorInfo iterator;
        switch (listCreator) {
            // A set is copied into a new list whose type the builder derives from the set's
            // element type. The second DUP keeps a reference to the new list for the iterator call
            // after addAll has filled it from the set.
            case SET:
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(false)
                        .setIsChunkIterator(isChunkIterator)
                        .setListType(listType)
                        .build();
                emitter.emitType(getLoc(), Opcodes.NEW, iterator.iteratorDefiningType);
                emitter.emit(getLoc(), Opcodes.DUP);
                emitter.emit(getLoc(), ObjectMethods.constructor(iterator.iteratorDefiningType));
                emitter.emit(getLoc(), Opcodes.DUP);
                list.emit(emitter);
                emitter.emit(getLoc(), ListMethods.addAll(TypeInfos.LIST));
                break;
            case SOQL_EXPRESSION:
                final SoqlExpression soql = ExpressionUtil.getSoqlExpression(list);
                // Only this branch can set the aggregate flag. The chunk iterator call below
                // passes false for every other source.
                isAggregateQuery = soql.isAggregateQuery();
                // The bind expression pushes the query and its bind values, then come the
                // keep-alive and chunk flags, in the order getQueryLocator takes them.
                soql.getBindExpression().emit(emitter);
                emitter.push(Locations.NONE, true); // use the keep alive cursors
                emitter.box(TypeInfos.BOOLEAN);
                emitter.push(Locations.NONE, isChunkIterator);
                emitter.box(TypeInfos.BOOLEAN);
                // The profiling marker carries the query text and is emitted just before the
                // locator call.
                ProfilingType.SOQL.emit(emitter, getLoc(), soql.getQuery());
                emitter.emit(Locations.NONE, DatabaseMethods.getQueryLocator());
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            // Dotted query results and aggregate fields push their value directly and open no
            // locator here. Their IteratorInfo is dotted, so requiresSystemMode is false and no
            // cursor cleanup is set up.
            case SOQL_DOTTED_EXPRESSION:
            case AGGREGATE_FIELD:
                list.emit(emitter);
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsDottedQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            case DATABASE_QUERY:
                MethodCallExpression queryCall = ExpressionUtil.getMethodCallExpression(list);
                // Only the query call's first argument is pushed. null fills the slot the SOQL
                // branch uses for bind values, followed by the same keep-alive and chunk flags.
                queryCall.getInputParameters().get(0).emit(emitter);
                emitter.emit(Locations.NONE, Opcodes.ACONST_NULL);
                emitter.push(Locations.NONE, true); // use the keep alive cursors
                emitter.box(TypeInfos.BOOLEAN);
                emitter.push(Locations.NONE, isChunkIterator);
                emitter.box(TypeInfos.BOOLEAN);
                ProfilingType.METHOD.emit(emitter, queryCall);
                emitter.emit(Locations.NONE, DatabaseMethods.getQueryLocator());
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            case GET_SOBJECTS:
                MethodCallExpression getSObjectsCall = ExpressionUtil.getMethodCallExpression(list);
                MethodInfo method = getSObjectsCall.getMethod();
                // The asserts limit getSObjects to a single String or Schema SObjectField
                // parameter. With assertions off, any other parameter type reaches the
                // UnexpectedCodePathException below.
                assert method.getParameters().size() == 1;
                assert (method.getParameters().get(0).getType().equals(TypeInfos.STRING) ||
                        TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, method.getParameters().get(0).getType()));

                // The receiver is flagged as a for-each source before it is emitted, in the same
                // way the constructor flags the list itself.
                getSObjectsCall.getReferenceExpression().getOptions().isListForEachStatement = true;
                getSObjectsCall.emitReferenceExpression(emitter);
                getSObjectsCall.getInputParameters().get(0).emit(emitter);
                // The select-loop overload is picked by parameter type: String for a String
                // parameter, Object for a Schema SObjectField parameter.
                if (method.getParameters().get(0).getType().equals(TypeInfos.STRING)) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.STRING));
                } else if (TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SCHEMA_SOBJECT_FIELD, method.getParameters().get(0).getType())) {
                    emitter.emit(getLoc(), SObjectMethods.getSObjectsSelectLoop(TypeInfos.OBJECT));
                } else {
                    throw new UnexpectedCodePathException();
                }
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(true)
                        .setIsChunkIterator(isChunkIterator)
                        .build();
                break;
            // Any other collection is pushed as is and iterated with the system iterator.
            case LIST:
                list.emit(emitter);
                iterator = IteratorInfo.builder()
                        .setIsQueryResult(false)
                        .setIsChunkIterator(isChunkIterator)
                        .setListType(listType)
                        .build();
                break;
            default:
                throw new UnexpectedCodePathException();
        }

        // Cursor-based sources (SOQL, Database.query and getSObjects) keep the locator in an extra
        // local. The DUP leaves the locator on the stack for the iterator call while the copy is
        // stored. A try block then opens whose finally code comes from getFinallyEmitter.
        if (iterator.requiresSystemMode()) {
            final int index = emitter.getMethodStack().peek()
                    .getLocalVariables().add();
            emitter.emit(Locations.NONE, Opcodes.DUP);
            emitter.emitVar(getLoc(), Opcodes.ASTORE, index);
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(index));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }

        // A chunk iterator takes a flag telling whether the query is an aggregate query
        if (isChunkIterator) {
            // The chunk iterator takes the boxed aggregate flag after the source.
            emitter.push(getLoc(), isAggregateQuery);
            emitter.box(TypeInfos.BOOLEAN);
            emitter.emit(list.getLoc(), ListMethods.chunkIterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        } else {
            emitter.emit(list.getLoc(), ListMethods.iterator(iterator.iteratorDefiningType, iterator.iteratorReturnType));
        }
        // Iterator placed into a local variable
        final int iteratorVariable =
                emitter.getMethodStack().peek().getLocalVariables().add();
        // The iterator lives in its own local, so each test and each fetch reloads it.
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);
        // Called after the iterator is stored and after any cursor try block has been opened.
        loop.setTryStackSize();

        // The loop context is pushed only now. Code emitted for the source and the iterator lies
        // outside it, while the body sees it on the stack.
        loopStack.push(loop);
        // start and the continue label are emitted back to back, so a continue re-runs the hasNext
        // test.
        Label start = new Label();
        emitter.emit(start);
        loop.emitContinueLabel();
        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable);
        emitter.emit(Locations.NONE, IteratorMethods.hasNext(iterator.iteratorReturnType));
        emitter.unbox(TypeInfos.BOOLEAN);
        Label exit = new Label();

        // IFEQ leaves the loop when the unboxed hasNext result is false (0).
        emitter.emitJump(Locations.NONE, Opcodes.IFEQ, exit);

        emitter.emitVar(list.getLoc(), Opcodes.ALOAD, iteratorVariable);
        // next is typed by elementType: Object for system and chunk iterators, SObject for plain
        // query locator iterators.
        emitter.emit(Locations.NONE, IteratorMethods.next(iterator.iteratorReturnType, iterator.elementType));

        // When the loop variable is Object, the element is stored with no check. Otherwise the
        // variable's bytecode type name is pushed once for each of the two system calls, and the
        // result is cast from Object with TypeConversion.
        if (!TypeInfoEquivalence.isEquivalent(loopVariableType, TypeInfos.OBJECT)) {
            // Check the element against the loop variable type, then convert it to that type.
            emitter.emit(Locations.NONE, Opcodes.DUP);
            emitter.push(Locations.NONE, loopVariableType.getBytecodeName());
            emitter.emit(Locations.NONE, SystemMethods.validateVariableTypeForSelectLoop());
            emitter.push(Locations.NONE, loopVariableType.getBytecodeName());
            emitter.emit(Locations.NONE, SystemMethods.convert());
            TypeConversion.emit(Locations.NONE, emitter, TypeInfos.OBJECT, loopVariableType);
        }
        // Store the element in the loop variable.
        variable.expression.emit(emitter);
        // The counter is increased after the element is stored and before the body runs.
        loop.emitIterationCounterIncrement();

        bodyStatement.emit(emitter);
        // The jump back to the hasNext test carries the body's location.
        emitter.emitJump(bodyStatement.getLoc(), Opcodes.GOTO, start);
        emitter.emit(exit);
        // Pop the loop context and check that it is this loop's context
        final LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;
        // Clear the iterator and the loop variable
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        emitter.emitVar(list.getLoc(), Opcodes.ASTORE, iteratorVariable);
        emitter.emit(list.getLoc(), Opcodes.ACONST_NULL);
        variable.expression.emit(emitter);
        loop.emitZeroIterationCounter();

        // Closes the cursor's try block opened before the loop.
        if (iterator.requiresSystemMode()) {
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Builds the finally code for cursor-based loops. index is the local holding the query
     * locator; its value is passed to removeKeepAliveCursor and the local is then nulled.
     */
    private Emit getFinallyEmitter(final int index) {
        return emitter -> {
            emitter.emitVar(getLoc(), Opcodes.ALOAD, index);
            emitter.emit(Locations.NONE, SystemMethods.removeKeepAliveCursor());
            // Clear the local variable holding the cursor
            emitter.emit(getLoc(), Opcodes.ACONST_NULL);
            emitter.emitVar(getLoc(), Opcodes.ASTORE, index);
        };
    }

    /**
     * Decides whether elements come in chunks: only when the loop variable is a list whose element
     * type accepts the source's elements, and never when it equals the source's element type.
     * Example: a List<Account> source with a List<Account> variable gives true, and with an
     * Account variable gives false. A variable whose element type is an SObject type also gives
     * true over a generic SObject list, even if assignability fails.
     */
    private boolean isChunkIterator() {
        if (!CollectionTypeInfoUtil.isCollection(listType)) {
            return false;
        }

        TypeInfo listElementType = CollectionTypeInfoUtil.getElementType(listType);
        if (TypeInfoEquivalence.isEquivalent(listElementType, loopVariableType)) {
            return false;
        }
        if (CollectionTypeInfoUtil.isList(loopVariableType)) {
            TypeInfo loopVariableElementType = CollectionTypeInfoUtil.getElementType(loopVariableType);
            return Distance.get().canAssign(getDefiningType(), listElementType, loopVariableElementType) ||
                    // List<List<SObject>> loop
                   (loopVariableElementType.getBasicType() == BasicType.SOBJECT &&
                           SObjectTypeInfoUtil.isGenericSObjectList(listType));
        } else {
            return false;
        }
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    /**
     * Kinds of loop source. The flag marks the kinds validate treats as query-based; only SET and
     * LIST are not.
     */
    private enum ListCreator {
        SET(false),
        SOQL_EXPRESSION(true),
        SOQL_DOTTED_EXPRESSION(true),
        DATABASE_QUERY(true),
        GET_SOBJECTS(true),
        AGGREGATE_FIELD(true),
        LIST(false);

        private final boolean isQueryBased;

        ListCreator(boolean isQueryBased) {
            this.isQueryBased = isQueryBased;
        }

        /**
         * Evaluates to true when a method call in the expression is named getSObjects, in any
         * case, and is defined on an SObject type. false is the starting value and stays when no
         * method call is reached.
         */
        private static boolean isGetSObjects(Expression expression) {
            return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                    MethodInfo method = node.getMethod();
                    scope.setValue(method.getDefiningType().getBasicType() == BasicType.SOBJECT
                            && method.getName().equalsIgnoreCase("getSObjects"));
                }
            }, false);
        }

        /**
         * Same pattern as isGetSObjects, matching a call named query, in any case, whose defining
         * type is Database.
         */
        private static boolean isDatabaseQuery(Expression expression) {
            return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(MethodCallExpression node, ValueScope<Boolean> scope) {
                    MethodInfo method = node.getMethod();
                    scope.setValue(TypeInfoEquivalence.isEquivalent(InternalTypeInfos.DATABASE, method.getDefiningType())
                            && method.getName().equalsIgnoreCase("query"));
                }
            }, false);
        }

        /**
         * True when a loaded variable in the expression is an SObject field of the aggregate
         * category. Any other kind of variable gives false.
         */
        private static boolean isAggregateField(Expression expression) {
            return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
                    // Only loads are checked; other reference kinds leave the current value
                    // unchanged.
                    if (node.getReferenceType() == ReferenceType.LOAD) {
                        Boolean isAggregateField = node.getVariable().accept(new VariableVisitor.Default<Boolean>() {
                            @Override
                            public Boolean _default(Variable info, VariableVisitor.Context context) {
                                // Only field access returns an aggregate field.
                                return false;
                            }

                            @Override
                            public Boolean visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                                // Only fields of the aggregate category qualify.
                                return info.getCategory() == SObjectFieldInfo.Category.AGGREGATE;
                            }
                        }, null);

                        scope.setValue(isAggregateField);
                    }
                }
            }, false);
        }

        /**
         * The tests run in a fixed order and the first match wins. A Set-typed source is classed
         * SET before any query check, and a source that matches none of the checks counts as a
         * plain list.
         */
        private static ListCreator get(Expression expression) {
            if (CollectionTypeInfoUtil.isSet(expression.getType())) {
                return SET;
            } else if (ExpressionUtil.isSoqlExpression(expression)) {
                return SOQL_EXPRESSION;
            } else if (ExpressionUtil.isSoqlDottedExpression(expression)) {
                return SOQL_DOTTED_EXPRESSION;
            } else if (isDatabaseQuery(expression)) {
                return DATABASE_QUERY;
            } else if (isGetSObjects(expression)) {
                return GET_SOBJECTS;
            } else if (isAggregateField(expression)) {
                return AGGREGATE_FIELD;
            }
            return LIST;
        }

        public boolean isQueryBased() {
            return isQueryBased;
        }
    }

    /**
     * The types emit needs to iterate a source: the type that defines the iterator method, the
     * iterator type it returns, and the element type next returns.
     */
    private static class IteratorInfo {
        private final boolean isQueryResult;
        private final TypeInfo iteratorReturnType;
        private final TypeInfo elementType;
        private final TypeInfo iteratorDefiningType;
        private final boolean isDottedQueryResult;

        public IteratorInfo(Builder builder) {
            this.isQueryResult = builder.isQueryResult;
            this.iteratorReturnType = builder.iteratorReturnType;
            this.elementType = builder.elementType;
            this.iteratorDefiningType = builder.iteratorDefiningType;
            this.isDottedQueryResult = builder.isDottedQueryResult;
        }

        private static Builder builder() {
            return new Builder();
        }

        /**
         * True for the SOQL_EXPRESSION, DATABASE_QUERY and GET_SOBJECTS sources, which open a
         * query locator with a keep-alive cursor.
         */
        public boolean requiresSystemMode() {
            return isQueryResult && !isDottedQueryResult;
        }

        private static class Builder {
            private boolean isQueryResult;
            private boolean isChunkIterator;
            private TypeInfo iteratorDefiningType;
            private TypeInfo elementType;
            private InternalTypeInfo iteratorReturnType;
            /**
             * Source collection type, set only for SET and LIST sources and used only to choose
             * the defining type.
             */
            private GenericTypeInfo oldListType;
            private boolean isDottedQueryResult;

            /**
             * Query results use the query locator type. With chunking they get the chunk iterator
             * and Object elements; without it, the plain locator iterator and SObject elements.
             * Other sources use the system iterator with Object elements, chunked or not. Example:
             * a Set<String> source gets List<String> as its defining type, matching the copy emit
             * builds, while a list source uses its own type.
             */
            public IteratorInfo build() {
                if (isQueryResult) {
                    if (isChunkIterator) {
                        iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR;
                        elementType = TypeInfos.OBJECT;
                    } else {
                        iteratorReturnType = InternalTypeInfos.DATABASE_QUERY_LOCATOR_ITERATOR;
                        elementType = TypeInfos.SOBJECT;
                    }
                } else {
                    iteratorReturnType = InternalTypeInfos.SYSTEM_ITERATOR;
                    elementType = TypeInfos.OBJECT;
                }

                if (isQueryResult) {
                    iteratorDefiningType = InternalTypeInfos.DATABASE_QUERY_LOCATOR;
                } else if (CollectionTypeInfoUtil.isSet(oldListType)) {
                    iteratorDefiningType = GenericTypeInfoFactory.createList(CollectionTypeInfoUtil.getElementType(oldListType));
                } else {
                    iteratorDefiningType = oldListType;
                }

                return new IteratorInfo(this);
            }

            public Builder setIsQueryResult(boolean isQueryResult) {
                this.isQueryResult = isQueryResult;
                return this;
            }

            public Builder setIsChunkIterator(boolean isChunkIterator) {
                this.isChunkIterator = isChunkIterator;
                return this;
            }

            public Builder setListType(GenericTypeInfo listType) {
                this.oldListType = listType;
                return this;
            }

            public Builder setIsDottedQueryResult(boolean isDottedQueryResult) {
                this.isDottedQueryResult = isDottedQueryResult;
                return this;
            }
        }
    }
}
