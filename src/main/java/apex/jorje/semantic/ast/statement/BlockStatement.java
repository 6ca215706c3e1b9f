/*
 * Represents a braced block, or a single statement wrapped as a block. Builder defers creating the
 * child statements until the constructor can pass the block itself as their parent. validate walks
 * the children in order inside a pushed scope, applies an unreachable-statement checker chosen by
 * the code's version, and marks the block invalid if any child is invalid. emit may write a
 * statement-executed marker and then the children, starting after any statement already written by
 * emitFirstStatement, so callers can emit the first statement separately from the rest.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class BlockStatement extends Statement {
	public static class Builder {
		/**
		 * Maps the future parent node to its child list; the constructor applies it exactly once.
		 */
		private Function<AstNode, List<Statement>> statements;
		private Location loc;
		private AstNode definingNode;
		/**
		 * True when the block only wraps one statement rather than coming from a raw block. emit
		 * then skips the block's own statement-executed marker.
		 */
		private boolean wrapAroundSingleStatement;

		private Builder() {}

		public Builder setStatement(Statement statement) {
			assert statements == null : "statements already set";
			this.loc = statement.getLoc();
			this.statements = node -> ImmutableList.of(statement);
			this.wrapAroundSingleStatement = true;
			return this;
		}

		public Builder setStmnt(Optional<Stmnt> stmnt) {
			assert statements == null : "statements already set";
			// A null or empty Optional yields a placeholder StatementExecuted built from
			// definingNode. setDefiningNode must therefore be called first, or
			// definingNode.getLoc() throws a NullPointerException.
			return stmnt != null && stmnt.isPresent()
				? setStmnt(stmnt.get())
				: setStatement(
					// note: special case for null statement case
					StatementExecuted.createReal(definingNode, definingNode.getLoc(), true, false)
				);
		}

		public Builder setStmnt(Stmnt stmnt) {
			assert statements == null : "statements already set";
			loc = Locations.from(stmnt);
			// A block source expands to its statement list. Any other statement becomes a
			// one-element list, and the flag is set as a side effect only when this function runs
			// inside the constructor.
			statements = node -> stmnt.match(new Stmnt.MatchBlockWithDefault<List<Statement>>() {
				@Override
				public List<Statement> _case(Stmnt.BlockStmnt blockStmnt) {
					return AstNodeFactory.createStatements(node, blockStmnt.stmnts);
				}

				@Override
				protected List<Statement> _default(Stmnt stmnt) {
					wrapAroundSingleStatement = true;
					return Collections.singletonList(AstNodeFactory.create(node, stmnt));
				}
			});
			return this;
		}

		public Builder setDefiningNode(AstNode definingNode) {
			this.definingNode = definingNode;
			return this;
		}


		public BlockStatement build() {
			return new BlockStatement(this);
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	private interface UnreachableStatementChecker {
		void check(ValidationScope scope, List<Statement> statements);
	}

	private static UnreachableStatementChecker createUnreachableStatementChecker(Statement node) {
		Version version = VersionUtil.get(node);
		// Versions at or below COMPILER_RELEASE and above V146 use OldAndBusted, but only when
		// this block is returnable. Older versions get no check, and any newer version uses
		// AsGoodAsJava.
		if (version.isLessThanOrEqual(Version.COMPILER_RELEASE)) {
			if (!version.isLessThanOrEqual(Version.V146) && node.isReturnable()) {
				return new OldAndBusted();
			}

			return new Noop();
		}

		return new AsGoodAsJava();
	}

	// does nothing
	private static class Noop implements UnreachableStatementChecker {

		@Override
		public void check(ValidationScope scope, List<Statement> statements) {
			// do nothing
		}
	}

	// catches case where block is returnable (because it's last statement is returnable)
	// and the block is the actual method body
	private static class OldAndBusted implements UnreachableStatementChecker {

		@Override
		public void check(ValidationScope scope, List<Statement> statements) {
			// Example: in a method that returns a value, the top-level body [return 1; x = 2;] is
			// returnable because of its first statement, but its last statement is not, so x = 2
			// is marked.
			if (!scope.isOutsideMethod()
				&& scope.getMethod().hasReturnValue()
				&& scope.isTopLevelBlock()
				&& !statements.isEmpty()) {
				Statement lastStatement = Iterables.getLast(statements);
				if (!lastStatement.isReturnable()) {
					scope.getErrors().markInvalid(lastStatement, I18nSupport.getLabel("unreachable.statement"));
				}
			}
		}
	}

	// marks the statement following the first returnable statement as unreachable
	private static class AsGoodAsJava implements UnreachableStatementChecker {
		public void check(ValidationScope scope, List<Statement> statements) {
			// The bound of size minus one keeps i + 1 in range and skips the loop for an empty
			// list. Only the first unreachable statement is marked: in [a; return; b; c;] only b
			// is flagged.
			for (int i = 0; i < statements.size() - 1; i++) {
				if (statements.get(i).isReturnable()) {
					scope.getErrors().markInvalid(statements.get(i + 1), I18nSupport.getLabel("unreachable.statement"));
					break;
				}
			}
		}
	}

	private final List<Statement> statements;
	private final Location loc;
	private final LocalVariableScope locals;
	private final boolean wrapAroundSingleStatement;
	/**
	 * Position of the first statement that emit still writes; it becomes 1 after
	 * emitFirstStatement.
	 */
	private int indexToStartEmitStatements = 0;

	private BlockStatement(Builder builder) {
		super(builder.definingNode);
		loc = builder.loc;
		// Children are created with this block as their parent. The wrap flag is read only after
		// this call, because applying the function can set it.
		statements = builder.statements.apply(this);
		wrapAroundSingleStatement = builder.wrapAroundSingleStatement;
		locals = new LocalVariableScope();
		// Returnability is derived from the children's isReturnable through ensureAny.
		setReturnable(MoreIterables.ensureAny(statements, Statement::isReturnable));
	}

	//==================================================================================================================
	// AstNode
	//==================================================================================================================
	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		// The scope is pushed before the visit and popped after visitEnd. Children are visited
		// only when visit returns true.
		scope.push(this);
		if(visitor.visit(this, scope)) {
			for(Statement statement : statements) {
				statement.traverse(visitor, scope);
			}
		}
		visitor.visitEnd(this, scope);
		scope.pop(this);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
		scope.push(this);

		try {
			for(Statement statement : statements) {
				statement.validate(symbols, scope);
				scope.incrementBlock();
			}

			createUnreachableStatementChecker(this).check(scope, statements);

			// One invalid child makes the whole block invalid, so enclosing nodes see the failure.
			if(scope.getErrors().isInvalid(statements)) {
				scope.getErrors().markInvalid(this);
			}
		} finally {
			// Popping in finally keeps the scope stack balanced even if a child's validation
			// throws.
			scope.pop(this);
		}
	}

	@Override
	public void emit(Emitter emitter) {
		// generate StatementExecuted if we are *not* the body of a block, say for an IF 
		// case - we only need to emit it if this is an actual raw Block node
		if (!wrapAroundSingleStatement) {
			// This is true when no statement remains to be emitted, for example an empty block (0
			// == 0) or a one-statement block after emitFirstStatement (1 == 1).
			boolean statementExecutedHack = indexToStartEmitStatements == statements.size();
			emitter.emitStatementExecuted(loc, statementExecutedHack, false);
		}
		for (int i = indexToStartEmitStatements; i < statements.size(); ++i) {
			statements.get(i).emit(emitter);
		}
	}

	//==================================================================================================================
	// Statement
	//==================================================================================================================
	@Override
	public Location getLoc() {
		return loc;
	}

	/**
	 * Emits only the first statement; a later call to emit() continues
	 * with the remaining statements.
	 */
	public void emitFirstStatement(Emitter emitter) {
		// May be called at most once, and only on a non-empty block; checkElementIndex throws
		// IndexOutOfBoundsException on an empty list.
		assert indexToStartEmitStatements == 0 : "already emitted first statement!";
		Preconditions.checkElementIndex(0, statements.size());
		statements.get(0).emit(emitter);
		indexToStartEmitStatements = 1;
	}

	public List<Statement> getStatements() {
		return statements;
	}

	public LocalVariableScope getLocals() {
		return locals;
	}
}
