/*
 * Holds the shared match block that decides which raw expression kinds may appear as a standalone
 * statement. Assignments, postfix expressions, method calls, Java method calls, super(...) and
 * this(...) calls, and new expressions qualify; prefix expressions qualify only for increment or
 * decrement. Every other kind falls to the default and yields false.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;

final class TopLevelBlocks {
    private TopLevelBlocks() {
    }

    static final Expr.MatchBlock<Boolean> CAN_EXPR_BE_TOP_LEVEL = new Expr.MatchBlockWithDefault<Boolean>() {
        @Override
        public Boolean _case(Expr.AssignmentExpr x) {
            return true;
        }
        @Override
        public Boolean _case(Expr.PrefixExpr x) {
            // A prefix operator such as negation has no side effect, so it cannot stand alone; ++x
            // and --x can.
            return x.op.isIncOrDec();
        }
        @Override
        public Boolean _case(Expr.PostfixExpr x) {
            return true;
        }

        @Override
        public Boolean _case(Expr.MethodCallExpr x) {
            return true;
        }
        @Override
        public Boolean _case(Expr.JavaMethodCallExpr x) {
            return true;
        }
        @Override
        public Boolean _case(Expr.SuperMethodCallExpr x) {
            return true;
        }
        @Override
        public Boolean _case(Expr.ThisMethodCallExpr x) {
            return true;
        }

        @Override
        public Boolean _case(Expr.NewExpr x) {
            return true;
        }

        @Override
        protected Boolean _default(Expr x) {
            return false;
        }
    };
}
