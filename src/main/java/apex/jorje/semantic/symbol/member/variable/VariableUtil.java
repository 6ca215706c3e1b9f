/*
 * Answers whether a variable is an SObject foreign-key field, using one shared stateless visitor
 * that returns false for every other variable kind.
 */
package apex.jorje.semantic.symbol.member.variable;

public final class VariableUtil {
    private VariableUtil() {}

    public static boolean isForeignKey(Variable variable) {
        // Context is passed as null; neither visit method reads it.
        return variable.accept(IsForeignKeyVisitor.INSTANCE, null);
    }

    private static class IsForeignKeyVisitor extends VariableVisitor.Default<Boolean> {
        private static final IsForeignKeyVisitor INSTANCE = new IsForeignKeyVisitor();

        @Override
        public Boolean _default(Variable info, Context context) {
            return false;
        }

        @Override
        public Boolean visit(SObjectFieldInfo info, Context context) {
            return info.getCategory() == SObjectFieldInfo.Category.FOREIGN_KEY;
        }
    }
}
