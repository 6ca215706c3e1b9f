/*
 * Turns one member of a class, trigger or anonymous block into source text by dispatching on its
 * variant to the matching printer. The method, field and property printers are fetched once in the
 * constructor and reused. Statement, static-statement and inner type printers are requested from
 * the factory on every call. Inner classes, interfaces and enums go through the same declaration
 * printers used for top-level types, so their indentation comes from whichever factory built this
 * printer.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

public class BlockMemberPrinter implements Printer<BlockMember> {
    /**
     * Kept so that printers not cached in the fields below can be requested per call.
     */
    private final PrinterFactory factory;
    private final Printer<MethodDecl> methodDeclPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<PropertyDecl> propertyDeclPrinter;

    public BlockMemberPrinter(PrinterFactory factory) {
        this.factory = factory;
        methodDeclPrinter = factory.methodDeclPrinter();
        variableDeclsPrinter = factory.variableDeclsPrinter();
        propertyDeclPrinter = factory.propertyDeclPrinter();
    }

    public String print(BlockMember x, final PrintContext ctx) {
        return x.match(new BlockMember.MatchBlock<String>() {
            public String _case(BlockMember.StmntBlockMember x) {
                return factory.stmntPrinter().print(x.stmnt, ctx);
            }

            // A static initializer gets the current indentation and the static keyword here. Its
            // statement is wrapped in a present Optional so the shared optional nested-statement
            // printer can format it.
            public String _case(BlockMember.StaticStmntBlockMember x) {
                return factory.indent() + "static " + factory.optionalNestedStmntPrinter().print(Optional
                        .of(x.stmnt), ctx);
            }

            public String _case(BlockMember.FieldMember x) {
                return variableDeclsPrinter.print(x.variableDecls, ctx);
            }

            public String _case(BlockMember.MethodMember x) {
                return methodDeclPrinter.print(x.methodDecl, ctx);
            }

            public String _case(BlockMember.PropertyMember x) {
                return propertyDeclPrinter.print(x.propertyDecl, ctx);
            }

            public String _case(BlockMember.InnerClassMember x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            public String _case(BlockMember.InnerInterfaceMember x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            public String _case(BlockMember.InnerEnumMember x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }
        });
    }
}
