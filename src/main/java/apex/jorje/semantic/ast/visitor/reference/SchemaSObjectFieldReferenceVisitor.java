package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;

/**
 * Finds the key field named by the second argument of an upsert: when that argument is a schema
 * field token (an SObject field reached through the schema), the reference records the upsert and
 * that field. Any other variable leaves the scope as it was.
 */
public class SchemaSObjectFieldReferenceVisitor extends VariableVisitor.Default<Void> {
    /**
     * The scope the upsert reference is written to. Only a schema field token changes it.
     */
    private final ValueScope<ReferenceInfo> scope;

    public SchemaSObjectFieldReferenceVisitor(ValueScope<ReferenceInfo> scope) {
        this.scope = scope;
    }

    /**
     * Records an upsert keyed on the given field. Returns null because the visitor's result type
     * is Void.
     */
    private Void found(Variable field) {
        scope.setValue(ReferenceInfo.builder()
                .setDmlOperation(DmlOperation.UPSERT)
                .setVariable(field)
                .build());
        return null;
    }

    /**
     * Static and dynamic field tokens both name the key field in the same way.
     */
    @Override
    public Void visit(SObjectFieldInfo info, Context c) {
        return found(info);
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context c) {
        return found(info);
    }

    /**
     * Any other kind of variable records nothing and leaves the scope as it was.
     */
    @Override
    protected Void _default(Variable info, Context c) {
        return null;
    }
}
