/*
 * Renders a whole compilation unit by matching on its kind. Triggers are assembled here, and
 * anonymous blocks are printed as a flat list of members. Class, interface and enum units delegate
 * to their declaration printers, and an invalid unit yields a fixed placeholder string. The
 * identifier and trigger-usage printers are cached at construction, and every other printer is
 * fetched from the factory on each call.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TriggerBulk;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.List;
import java.util.function.Function;

public class CompilationUnitPrinter implements Printer<CompilationUnit> {
    private final PrinterFactory factory;
    private final Printer<Identifier> identifierPrinter;
    private final Printer<List<TriggerUsage>> triggerUsagesPrinter;

    public CompilationUnitPrinter(PrinterFactory factory) {
        this.factory = factory;
        identifierPrinter = factory.identifierPrinter();
        triggerUsagesPrinter = factory.triggerUsagesPrinter();
    }

    public String print(CompilationUnit x, final PrintContext ctx) {
        return x.match(new CompilationUnit.MatchBlock<String>() {
            public String _case(CompilationUnit.TriggerDeclUnit x) {
                StringBuilder builder = new StringBuilder();
                builder.append(factory.indent());
                builder.append("trigger ");
                builder.append(identifierPrinter.print(x.name, ctx));
                builder.append(" ");
                builder.append("on ");
                builder.append(factory.identifiersPrinter().print(x.target, ctx));
                builder.append(" ");
                // A present bulk marker maps to the word bulk plus a space, whatever it holds. An
                // absent marker adds nothing, leaving the single space after the target.
                builder.append(x.bulk.map(new Function<TriggerBulk, String>() {
                    public String apply(TriggerBulk triggerBulk) {
                        return "bulk ";
                    }
                }).orElse(""));
                builder.append(triggerUsagesPrinter.print(x.usages, ctx));
                builder.append(" {");
                builder.append("\n");
                // Trigger members come from the nested factory and, unlike class members, are
                // separated by a single newline. A trailing newline puts the closing brace on its
                // own line.
                Printer<List<BlockMember>> listMemberPrinter = ListPrinter
                        .create(factory.nestedPrinterFactory().blockMemberPrinter(), "\n", "",
                                "\n");
                builder.append(listMemberPrinter.print(x.members, ctx));
                builder.append(factory.indent());
                builder.append("}");
                return builder.toString();
            }

            public String _case(CompilationUnit.AnonymousBlockUnit x) {
                // Anonymous block members use this factory's printer, not the nested one. They are
                // joined by newlines with no prefix or suffix, so the output has no enclosing
                // braces and no trailing newline.
                return ListPrinter
                        .create(factory.blockMemberPrinter(), "\n", "", "")
                        .print(x.members, ctx);
            }

            public String _case(CompilationUnit.EnumDeclUnit x) {
                return factory.enumDeclPrinter().print(x.body, ctx);
            }

            public String _case(CompilationUnit.ClassDeclUnit x) {
                return factory.classDeclPrinter().print(x.body, ctx);
            }

            public String _case(CompilationUnit.InterfaceDeclUnit x) {
                return factory.interfaceDeclPrinter().print(x.body, ctx);
            }

            public String _case(CompilationUnit.InvalidDeclUnit x) {
                return "invalid decl unit";
            }
        });
    }
}
