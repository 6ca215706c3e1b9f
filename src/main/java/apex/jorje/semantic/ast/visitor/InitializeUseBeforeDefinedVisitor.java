package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;

import org.objectweb.asm.Opcodes;

/**
 * Old units may read a local before its declaration runs. Before such code is emitted, every local
 * that is used before it is defined is set to null, so the read finds a value.
 */
public class InitializeUseBeforeDefinedVisitor extends AstVisitor<EmitScope> {

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(VariableDeclaration node, EmitScope scope) {
        LocalInfo local = node.getLocalInfo();
        // A declaration without local info, or whose local is never read early, emits nothing.
        if (local != null && local.isUsedBeforeDefined()) {
            // The null store writes to the slot the emitter assigns to this local. ASTORE holds a
            // reference, so the slot must take one.
            scope.getEmitter().emit(Locations.NONE, Opcodes.ACONST_NULL);
            scope.getEmitter().emitVar(Locations.NONE, Opcodes.ASTORE, local.getPosition(scope.getEmitter()));
        }
    }
}
