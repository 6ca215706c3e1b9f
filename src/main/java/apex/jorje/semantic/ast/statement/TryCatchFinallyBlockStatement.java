/*
 * Node for try/catch/finally. It builds the try block, a node for each catch clause and an
 * optional finally block, then validates and emits them. Validation rejects a catch type
 * assignable to one caught earlier, and a try with neither catch nor finally. Emitting pushes a
 * context holding the finally code onto the emitter's try/catch/finally stack, emits the try block
 * and then each catch, and pops the context with the check that rethrows uncatchable exceptions.
 * The statement is returnable only when the try block and every catch block are.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TryCatchFinallyBlockStatement extends Statement {

    /**
     * Expects an exception on the operand stack. It duplicates the exception, passes one copy to a
     * system method that asks whether it is catchable, and unboxes the Boolean result. On zero it
     * throws the remaining copy; otherwise it jumps past the throw and leaves that copy on the
     * stack.
     */
    static final Emit UNCATCHABLE_EXCEPTION = emitter -> {
        // Rethrow the exception on the stack if it is not catchable.
        emitter.emit(Locations.NONE, Opcodes.DUP);
        emitter.emit(Locations.NONE, SystemMethods.isCatchableException());
        emitter.unbox(TypeInfos.BOOLEAN);

        Label exit = new Label();
        emitter.emitJump(Locations.NONE, Opcodes.IFNE, exit);
        emitter.emit(Locations.NONE, Opcodes.ATHROW);
        emitter.emit(exit);
    };

    private final Location loc;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;
    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(AstNode definingNode, Stmnt.TryCatchFinallyBlock stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
        this.tryBlock = AstNodeFactory.create(this, stmnt.tryBlock);
        this.catchBlocks = MoreIterables.filterNullTransform(stmnt.catchBlocks, catchBlock -> new CatchBlockStatement(this, catchBlock));

        // With no finally clause the block is Statement.NOOP and the hook is Emit.NOOP; the
        // catch-or-finally check in validate compares against Statement.NOOP by identity.
        this.finallyBlock = stmnt.finallyBlock.map(value -> AstNodeFactory.create(this, value.stmnt)).orElse(Statement.NOOP);
        this.finallyEmit = stmnt.finallyBlock.<Emit>map(value -> this.finallyBlock::emit).orElse(Emit.NOOP);

        // The finally block is left out of the returnable check.
        setReturnable(Iterables.concat(Collections.singletonList(tryBlock), catchBlocks));
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            tryBlock.traverse(visitor, scope);

            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, scope);
            }

            finallyBlock.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Set<TypeInfo> uniqueExceptions = Sets.newHashSet();
        tryBlock.validate(symbols, scope);

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);
            TypeInfo type = catchBlock.getVariable().getType();
            if (type.isResolved()) {
                // Each resolved catch type is compared with every earlier resolved one, and each
                // match reports the duplicate error on the later clause. Unresolved types are
                // neither compared nor added to the set.
                for (TypeInfo otherType : uniqueExceptions) {
                    if (Distance.get().canAssign(getDefiningType(), type, otherType)) {
                        scope.getErrors().markInvalid(catchBlock, I18nSupport.getLabel("invalid.catch.duplicate.exception", type));
                    }
                }
                uniqueExceptions.add(type);
            }
        }
        finallyBlock.validate(symbols, scope);

        // This runs after every child has been validated, so all child errors are reported before
        // this node is marked.
        if (scope.getErrors().isInvalid(catchBlocks, tryBlock, finallyBlock)) {
            scope.getErrors().markInvalid(this);
        }

        if (catchBlocks.isEmpty() && finallyBlock == Statement.NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.try.needs.catch.or.finally"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // This push must stay paired with the pop below, which ends the context opened here.
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().push(finallyEmit);

        //save the location of where the try block begins so we can register an exception handler
        //on the stack map to catch exceptions thrown within the try block.
        emitter.getTryCatchFinallyStack().startTryBlock();
        {
            emitter.emitStatementExecuted(loc, false, true);
        }
        emitter.emit(context.tryStartForCatch);
        tryBlock.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();

        if (!catchBlocks.isEmpty()) {
            // After the try block completes normally, control jumps over the catch handlers to the
            // exit label; with no catch blocks no jump is emitted.
            emitter.emitJump(Locations.NONE, Opcodes.GOTO, context.exit);
        }

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }

        // Rethrow uncatchable exceptions when leaving the block.
        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);

        emitter.emit(context.exit);
        // Give the exit label an instruction to point at.
        emitter.emit(Locations.NONE, Opcodes.NOP);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

}
