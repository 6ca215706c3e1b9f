/*
 * Prints a trigger usage by matching twice, once on its timing and once on its action, and joining
 * the two words with a space; an after timing with an undelete action gives "after undelete". The
 * printer has no fields and does not use the context.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints one usage of a trigger, e.g. "before insert".
 */
public class TriggerUsagePrinter implements Printer<TriggerUsage> {
    public String print(TriggerUsage x, PrintContext ctx) {
        // The timing word always comes first.
        String when = x.when.match(new TriggerWhen.MatchBlock<String>() {
            public String _case(TriggerWhen.TriggerBefore x) {
                return "before";
            }

            public String _case(TriggerWhen.TriggerAfter x) {
                return "after";
            }
        });
        // The action word follows after one space and ends the result.
        return when + " " + x.action.match(new TriggerAction.MatchBlock<String>() {
            public String _case(TriggerAction.TriggerInsert x) {
                return "insert";
            }

            public String _case(TriggerAction.TriggerUpdate x) {
                return "update";
            }

            public String _case(TriggerAction.TriggerDelete x) {
                return "delete";
            }

            public String _case(TriggerAction.TriggerUndelete x) {
                return "undelete";
            }
        });
    }
}
