/*
 * Represents one catch clause of a try statement: its body, its exception parameter and the local
 * variable created from that parameter. createLocal must run before validate and emit, because
 * both use the variable it builds. validate checks the body within the catch's own local scope,
 * then requires the variable's type to be resolved and to be an exception type. emit stores the
 * caught exception in the variable's slot, emits the body, jumps to the try statement's exit and
 * registers the handler range, reading the context that the enclosing try statement holds on the
 * emitter's try-catch-finally stack.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class CatchBlockStatement extends Statement {
	//==================================================================================================================
	// Class Data
	//==================================================================================================================
	private final Location loc;
	/**
	 * The parsed parameter; createLocal reads its name, modifiers and type from it.
	 */
	private final FormalParameter exception;
	private final Statement statement; /* The Block Statement for the content of the code */
	private final LocalVariableScope locals;
	/**
	 * Null until createLocal runs; validate and emit both dereference it.
	 */
	private LocalInfo variable;
	
	//==================================================================================================================
	// Initialization
	//==================================================================================================================
	public CatchBlockStatement(TryCatchFinallyBlockStatement definingNode, CatchBlock catchBlock) {
		super(definingNode);
		
		this.loc = Locations.from(catchBlock.stmnt);
		this.exception = catchBlock.formalParameter;
		// The body is created with this catch as its parent.
		this.statement = AstNodeFactory.create(this, catchBlock.stmnt);
		this.locals = new LocalVariableScope();

		// The catch is returnable exactly when its body is.
		setReturnable(statement);
	}
	
	//==================================================================================================================
	// AstNode
	//==================================================================================================================
	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		scope.push(this);
		if(visitor.visit(this, scope)) {
			statement.traverse(visitor, scope);
		}
		visitor.visitEnd(this, scope);
		scope.pop(this);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
		// The catch's locals are pushed for the body, and the finally block pops them so the
		// variable stack stays balanced if validation throws.
		symbols.variables().push(locals);

		try {
			statement.validate(symbols, scope);
			
			if(scope.getErrors().isInvalid(statement)) {
				scope.getErrors().markInvalid(this);
			}
			
			// An unresolved type reports its resolution errors instead of the exception-type
			// check, so one cause yields one error.
			if(!variable.getType().isResolved()) {
				scope.getErrors().markInvalid(
					this, 
					UnresolvedErrorCalculator.getErrors(variable.getType())
				);
			} else if(!ExceptionTypeInfoUtil.isException(getDefiningType(), variable.getType())) {
				scope.getErrors().markInvalid(
					this, 
					I18nSupport.getLabel(
						"invalid.catch.exception",
						new Object[]{variable.getType()}
					)
				);
			}
		} finally {
			symbols.variables().pop();
		}
	}
	
	@Override
	public void emit(Emitter emitter) {
		// The context is peeked, not popped, because the enclosing try owns it; its labels are
		// still needed after the body.
		TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().peek();

		emitter.getTryCatchFinallyStack().startCatchBlock();

		// indicate the beginning of a new catch block where the top of the stack holds
		// a thrown exception
		TryCatchFinallyBlockStatement.UNCATCHABLE_EXCEPTION.emit(emitter);

		// storing the exception into the var means it's no longer on the stack for our
		// finally processing
		emitter.emitVar(loc, Opcodes.ASTORE, variable.getPosition(emitter));

		statement.emit(emitter);

		// endBlock returns the finished block, whose start label becomes the handler entry point.
		TryCatchFinallyStack.Block block = emitter.getTryCatchFinallyStack().endBlock();
   	
		// After the body, control jumps to the try statement's shared exit, so it does not fall
		// into the code of the next catch.
		emitter.emitJump(Locations.NONE, Opcodes.GOTO, context.exit);
	   	
		// now that we have traversed the contents of this catch we can complete the
		// entry created for the catch
		emitter.emitCatchBlock(
			context.tryStartForCatch,
			context.tryBlock.end,
			block.start,
			variable.getType()
		);
	}
	
	//==================================================================================================================
	// Statement
	//==================================================================================================================
	@Override
	public Location getLoc() {
		return loc;
	}

	public void createLocal(SymbolScope scope) {
		// The modifiers are located at the parameter name and combine the parameter's own
		// modifiers with EXPLICIT_STATEMENT_EXECUTED.
		ModifierGroup modifiers = 
			ModifierGroup.builder()
				.setLoc(exception.name.loc)
				.addAstModifiers(exception.modifiers)
				.addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
				.build();
		
		// The type is resolved relative to the defining type and may come back unresolved, which
		// validate then reports.
		TypeInfo type = 
			scope.getSymbols().lookupTypeInfo(getDefiningType(), exception.type);
		
		variable = 
			LocalInfo.builder()
				.setName(exception.name.value)
				.setDefiningType(getDefiningType())
				.setType(type)
				.setModifiers(modifiers)
				.build();

		// The variable is added to the current variable scope, and any error that the add reports
		// is recorded at the name's location.
		scope.getErrors().addIfError(
			this,
			exception.name.loc, 
			scope.getSymbols().variables().add(variable)
		);
	}
	
	public LocalInfo getVariable() {
		return variable; 
	}
	
	public LocalVariableScope getLocals() {
		return locals;
	}
}
