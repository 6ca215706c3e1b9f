/*
 * Turns each statement variant into source text that starts with the factory's current indent.
 * Simple statements end in ";". Compound statements print their header and pass the body to the
 * optional nested statement printer, which opens a block on the same line or puts a single
 * statement on the next line one level deeper. The expression printer, body printer and indent are
 * read from the factory once per call and captured by the match block. The variable declaration
 * case leaves the indent to its own printer, and the switch case takes deeper indentation from the
 * nested factory.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints a statement at the factory's indent. Bodies of loops, ifs and the like print through the
 * optional nested statement printer, so that blocks open on the header's line.
 */
public class StmntPrinter implements Printer<Stmnt> {
    private final PrinterFactory factory;

    public StmntPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(Stmnt x, final PrintContext ctx) {
        // Other printers are fetched here rather than in the constructor, which runs before the
        // factory has built them.
        final Printer<Expr> expr = factory.exprPrinter();
        // Prints an absent body as ";", so a loop whose body is missing reads "while (c) ;".
        final Printer<Optional<Stmnt>> body = factory.optionalNestedStmntPrinter();
        // Used by every case except variable declarations, whose printer supplies its own indent.
        final String indent = factory.indent();
        return x.match(new Stmnt.MatchBlock<String>() {
            public String _case(Stmnt.BlockStmnt x) {
                // A standalone block opens at this indent, and its closing brace returns to the
                // same indent through the body printer.
                return indent + body.print(Optional.of(x), ctx);
            }

            public String _case(Stmnt.ExpressionStmnt x) {
                return indent + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.ReturnStmnt x) {
                // The space comes from the prefix, so it appears only with an expression:
                // "return;" or "return x;".
                return indent + "return" + OptionalPrinter.create(expr, "", " ", "").print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.ThrowStmnt x) {
                return indent + "throw " + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.BreakStmnt x) {
                return indent + "break;";
            }

            public String _case(Stmnt.ContinueStmnt x) {
                return indent + "continue;";
            }

            public String _case(Stmnt.DmlInsertStmnt x) {
                return indent + "insert " + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.DmlUpdateStmnt x) {
                return indent + "update " + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.DmlUpsertStmnt x) {
                // The optional field identifier follows the expression after a space, giving
                // "upsert a;" or "upsert a f;".
                return indent + "upsert " + expr.print(x.expr, ctx)
                        + OptionalPrinter.create(factory.fieldIdentifierPrinter(), "", " ", "").print(x.id, ctx) + ";";
            }

            public String _case(Stmnt.DmlDeleteStmnt x) {
                return indent + "delete " + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.DmlUndeleteStmnt x) {
                return indent + "undelete " + expr.print(x.expr, ctx) + ";";
            }

            public String _case(Stmnt.DmlMergeStmnt x) {
                // Both expressions print with a single space between them: "merge a b;".
                return indent + "merge " + expr.print(x.expr1, ctx) + " " + expr.print(x.expr2, ctx) + ";";
            }

            public String _case(Stmnt.WhileLoop x) {
                // The body is already optional here and is passed through as is, unlike the do
                // loop, which wraps its body.
                return indent + "while (" + expr.print(x.condition, ctx) + ") " + body.print(x.stmnt, ctx);
            }

            public String _case(Stmnt.DoLoop x) {
                // The condition follows the body's last line, so a block body ends "} while (c);".
                return indent + "do " + body.print(Optional.of(x.stmnt), ctx)
                        + " while (" + expr.print(x.condition, ctx) + ");";
            }

            public String _case(Stmnt.IfElseBlock x) {
                // "else if" chains: each if after the first follows the word else.
                Printer<IfBlock> ifBlock = factory.ifBlockPrinter();
                Printer<Optional<ElseBlock>> elseBlock =
                        OptionalPrinter.create(factory.elseBlockPrinter(), "", " ", "");
                // With if blocks A and B and an else block E, the result is indent + A + " else "
                // + B + " " + E; without an else block the line ends after B.
                return indent + ListPrinter.create(ifBlock, " else ", "", "").print(x.ifBlocks, ctx)
                        + elseBlock.print(x.elseBlock, ctx);
            }

            public String _case(Stmnt.RunAsBlock x) {
                // The arguments are joined by the expression list printer inside "System.runAs(",
                // and the body follows after a space.
                return indent + "System.runAs(" + factory.exprListPrinter().print(x.inputParameters, ctx) + ") "
                        + body.print(Optional.of(x.stmnt), ctx);
            }

            public String _case(Stmnt.TryCatchFinallyBlock x) {
                Printer<CatchBlock> catchBlock = factory.catchBlockPrinter();
                Printer<Optional<FinallyBlock>> finallyBlock =
                        OptionalPrinter.create(factory.finallyBlockPrinter(), "", " ", "");
                // With two catch blocks C1 and C2 and a finally block F, this prints "try " + body
                // + " catch " + C1 + " catch " + C2 + " " + F.
                return indent + "try " + body.print(Optional.of(x.tryBlock), ctx)
                        + ListPrinter.create(catchBlock, " catch ", " catch ", "").print(x.catchBlocks, ctx)
                        + finallyBlock.print(x.finallyBlock, ctx);
            }

            public String _case(Stmnt.VariableDeclStmnt x) {
                // The declarations print their own indent.
                return factory.variableDeclsPrinter().print(x.variableDecls, ctx);
            }

            public String _case(Stmnt.ForLoop x) {
                // The for-control printer fills the parentheses; as with while, an absent body
                // prints ";".
                return indent + "for (" + factory.forControlPrinter().print(x.forControl, ctx) + ") "
                        + body.print(x.stmnt, ctx);
            }

            public String _case(Stmnt.SwitchStatement x) {
                // Case labels sit one level deeper than the switch, their statements two.
                PrinterFactory nested = factory.nestedPrinterFactory();
                // Each case gets the nested factory's indent in front of it, which places the
                // label one level below the switch.
                Printer<Case> casePrinter = (Case c, PrintContext context) ->
                        nested.indent() + nested.casePrinter().print(c, context);
                // Cases are separated by newlines and followed by one, so the closing brace starts
                // a fresh line at the switch's own indent.
                return indent + "switch (" + expr.print(x.expr, ctx) + ") {\n"
                        + ListPrinter.create(casePrinter, "\n", "", "\n").print(x.cases, ctx) + indent + "}";
            }
        });
    }
}
