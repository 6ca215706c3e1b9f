/*
 * Turns an expression tree back into Apex source by matching on the node kind, with one case per
 * kind. Operands of operators go through operand(), which prints the child and then asks the
 * precedence comparator whether to wrap it. Children that sit inside their own delimiters, such as
 * an array index, call arguments or a nested query, print without that check. Literals are rebuilt
 * in the form the lexer reads by decimal() and escape(). New, query and search nodes are handed to
 * printers from the factory.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

/**
 * Prints an expression. An operand gets parentheses when it binds less tightly than its operator
 * (ExprPrecedenceComparator), and also when it binds equally on the side where the operator does not
 * group, so that the text parses back to the same tree: a - (b - c), but a - b - c.
 */
public class ExprPrinter implements Printer<Expr> {
    private final PrinterFactory factory;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<List<Identifier>> dottedIdentifierPrinter;

    /**
     * The type and dotted-name printers are fetched once here. The other printers are asked of the
     * factory each time they are used.
     */
    public ExprPrinter(PrinterFactory factory) {
        this.factory = factory;
        typeRefPrinter = factory.typeRefPrinter();
        dottedIdentifierPrinter = factory.dottedIdentifier();
    }

    public String print(Expr x, final PrintContext ctx) {
        return x.match(new Expr.MatchBlock<String>() {
            public String _case(Expr.AssignmentExpr x) {
                // Neither side is strict, so an equal-ranked assignment on the right prints bare:
                // a = (b = c) comes out as a = b = c.
                return operand(x.left, x, false, ctx) + " " + x.op + " " + operand(x.right, x, false, ctx);
            }

            public String _case(Expr.TernaryExpr x) {
                // Only the condition is strict. A condition ranked equal to the ternary is
                // wrapped, but an equal-ranked branch prints bare.
                return operand(x.condition, x, true, ctx) + " ? " + operand(x.trueExpr, x, false, ctx) + " : "
                        + operand(x.falseExpr, x, false, ctx);
            }

            public String _case(Expr.PrefixExpr x) {
                // The operator is written with no space before its operand. The operand is strict,
                // so one ranked equal to the prefix expression is wrapped as well.
                return x.op + operand(x.expr, x, true, ctx);
            }

            public String _case(Expr.BinaryExpr x) {
                // The left side is lenient and the right side is strict. With + ranked below *,
                // the left operand of (a + b) * c gives order < 0, so its parentheses are kept.
                return operand(x.left, x, false, ctx) + " " + x.op + " " + operand(x.right, x, true, ctx);
            }

            public String _case(Expr.CastExpr x) {
                // The operand follows the closing parenthesis of the type with no space between
                // them.
                return "(" + typeRefPrinter.print(x.type, ctx) + ")" + operand(x.expr, x, false, ctx);
            }

            public String _case(Expr.InstanceOf x) {
                return operand(x.expr, x, false, ctx) + " instanceof " + typeRefPrinter.print(x.type, ctx);
            }

            public String _case(Expr.BooleanExpr x) {
                // This uses the same grouping as a binary expression: an equal-ranked right
                // operand is wrapped, while an equal-ranked left operand is not.
                return operand(x.left, x, false, ctx) + " " + x.op + " " + operand(x.right, x, true, ctx);
            }

            public String _case(Expr.TriggerVariableExpr x) {
                // The variable's name is written straight from its value, not through a printer.
                return "Trigger." + x.variable.value;
            }

            public String _case(Expr.PackageVersionExpr x) {
                return "Package.Version." + x.version;
            }

            public String _case(Expr.PostfixExpr x) {
                return operand(x.expr, x, false, ctx) + x.op;
            }

            public String _case(Expr.ArrayExpr x) {
                // The index goes through print rather than operand, because the brackets already
                // delimit it.
                return operand(x.expr, x, false, ctx) + "[" + print(x.index, ctx) + "]";
            }

            public String _case(Expr.VariableExpr x) {
                return dotted(x.dottedExpr, x, x.names);
            }

            public String _case(Expr.MethodCallExpr x) {
                return dotted(x.dottedExpr, x, x.names) + arguments(x.inputParameters);
            }

            public String _case(Expr.JavaMethodCallExpr x) {
                return "java:" + dottedIdentifierPrinter.print(x.names, ctx) + arguments(x.inputParameters);
            }

            public String _case(Expr.JavaVariableExpr x) {
                return "java:" + dottedIdentifierPrinter.print(x.names, ctx);
            }

            public String _case(Expr.SuperMethodCallExpr x) {
                return "super" + arguments(x.inputParameters);
            }

            public String _case(Expr.SuperVariableExpr x) {
                return "super";
            }

            public String _case(Expr.ThisMethodCallExpr x) {
                return "this" + arguments(x.inputParameters);
            }

            public String _case(Expr.ThisVariableExpr x) {
                return "this";
            }

            public String _case(Expr.ClassRefExpr x) {
                return typeRefPrinter.print(x.type, ctx) + ".class";
            }

            public String _case(Expr.LiteralExpr x) {
                // Each literal kind is rebuilt so that the lexer reads the same kind back. A
                // suffix L marks a long and d marks a double, while a decimal gets no suffix.
                switch (x.type) {
                    case STRING:
                        // The cast assumes that a STRING literal always holds a String.
                        return "'" + escape((String) x.literal) + "'";
                    case LONG:
                        return x.literal + "L";
                    case DOUBLE:
                        return decimal(x.literal) + "d";
                    case DECIMAL:
                        return decimal(x.literal);
                    case TRUE:
                        return "true";
                    case FALSE:
                        return "false";
                    case NULL:
                        return "null";
                    default:
                        // INTEGER prints as its number.
                        return String.valueOf(x.literal);
                }
            }

            public String _case(Expr.NewExpr x) {
                return "new " + factory.newObjectPrinter().print(x.creator, ctx);
            }

            public String _case(Expr.NestedExpr x) {
                // Parentheses written in the source are kept as a node of their own and printed as
                // written.
                return "(" + print(x.expr, ctx) + ")";
            }

            public String _case(Expr.SoqlExpr x) {
                // The same context is handed to the query printer, so what it records is visible
                // to whoever called this printer.
                return "[" + factory.queryPrinter().print(x.query, ctx) + "]";
            }

            public String _case(Expr.SoslExpr x) {
                return "[" + factory.searchPrinter().print(x.search, ctx) + "]";
            }

            private String dotted(Optional<Expr> dottedExpr, Expr parent, List<Identifier> names) {
                // The prefix is printed as a non-strict operand of the parent expression and
                // followed by a dot. When there is no prefix, only the names print.
                return dottedExpr.map(expr -> operand(expr, parent, false, ctx) + ".").orElse("")
                        + dottedIdentifierPrinter.print(names, ctx);
            }

            private String arguments(List<Expr> inputParameters) {
                // Parentheses are added here around whatever the list printer returns.
                return "(" + factory.exprListPrinter().print(inputParameters, ctx) + ")";
            }
        });
    }

    /**
     * The operand, in parentheses if it binds less tightly than its parent, or equally when strict.
     */
    private String operand(Expr operand, Expr parent, boolean strict, PrintContext ctx) {
        // A negative result means that the operand binds less tightly than its parent.
        int order = ExprPrecedenceComparator.INSTANCE.compare(operand, parent);
        String text = print(operand, ctx);
        // In Java, && binds tighter than ?: and ||. The test therefore reads as order < 0, or
        // strict and order == 0.
        return order < 0 || strict && order == 0 ? "(" + text + ")" : text;
    }

    /**
     * A Double or Decimal as digits with a point, never with an exponent, as the lexer reads numbers.
     */
    private static String decimal(Object value) {
        // The value's string form is parsed again so that a Double printed with an exponent loses
        // it: 1.0E-5 becomes 0.000010.
        String plain = new BigDecimal(value.toString()).toPlainString();
        // A whole number gets .0 so that it still reads as a decimal. A value whose plain form is
        // 1000 prints as 1000.0, or as 1000.0d for a double.
        return plain.contains(".") ? plain : plain + ".0";
    }

    private static String escape(String value) {
        // Backslashes are doubled first. If the quote were escaped first, the backslash added
        // before it would be doubled as well: it's would come out as it\\'s instead of it\'s, and
        // the string would close early.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\t", "\\t");
    }
}
