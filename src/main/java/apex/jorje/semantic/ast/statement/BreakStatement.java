/*
 * Represents a break statement. Validation rejects it outside a loop, and emission hands the jump
 * to the emitter's loop stack. It has no children, so traversal only visits the node and ends on
 * it.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class BreakStatement extends Statement {
	//==================================================================================================================
	// Class Data
	//==================================================================================================================
	private final Location loc;
	
	//==================================================================================================================
	// Initialization
	//==================================================================================================================
	public BreakStatement(AstNode definingNode, Stmnt.BreakStmnt stmnt) {
		super(definingNode);
		
		this.loc = stmnt.loc;
	}
	
	//==================================================================================================================
	// AstNode
	//==================================================================================================================
	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		visitor.visit(this, scope);
		visitor.visitEnd(this, scope);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
		// The validation scope's isLooping decides; a break outside any loop is marked invalid.
		if(!scope.isLooping()) {
			scope.getErrors().markInvalid(
				this,
				I18nSupport.getLabel("invalid.break")
			);
		}
	}

	@Override
	public void emit(Emitter emitter) {
		// This relies on validation having already rejected breaks outside loops; with an empty
		// loop stack there is no loop for the break to leave.
		assert !emitter.getLoopStack().isEmpty();
		
     	// The statement-executed marker is written before the jump, so it is recorded on the path
     	// that leaves the loop.
     	emitter.emitStatementExecuted(loc, true, false);
     	
 		// The loop stack supplies the jump target; this node carries nothing but its location.
 		emitter.getLoopStack().emitBreak(loc);
	}
	
	//==================================================================================================================
	// Statement
	//==================================================================================================================
	@Override
	public Location getLoc() {
		return loc;
	}
}
