/*
 * Maps each parsed trigger usage, a before or after timing combined with insert, update, delete or
 * undelete, to a TriggerUsage constant. The results come back in source order with no repeats.
 * Errors are recorded on the trigger for a before-undelete usage and for any usage seen twice.
 * Null usages, and usages missing their timing or action, are skipped with no error. The single
 * instance is obtained through get().
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

class TriggerUsageCalculator {
    private static final TriggerUsageCalculator INSTANCE = new TriggerUsageCalculator();

    private TriggerUsageCalculator() {
    }

    public static TriggerUsageCalculator get() {
        return INSTANCE;
    }

    public List<TriggerUsage> resolve(Errors errors, UserTrigger trigger, List<apex.jorje.data.ast.TriggerUsage> astUsages) {
        final ImmutableList.Builder<TriggerUsage> builder = ImmutableList.builder();
        // Holds the usages already accepted, so repeats can be detected.
        final Set<TriggerUsage> duplicate = Sets.newHashSet();

        for (final apex.jorje.data.ast.TriggerUsage astUsage : AstNodeFactory.filterNotNull(astUsages)) {

            // Incomplete usages are dropped here without an error.
            if ((astUsage.when == null) || (astUsage.action == null)) {
                continue;
            }

            // Matches on the timing first, then on the action, to pick the constant. For example,
            // after plus update gives AFTER_UPDATE.
            final TriggerUsage usage = astUsage.when.match(new TriggerWhen.MatchBlock<TriggerUsage>() {
                @Override
                public TriggerUsage _case(final TriggerWhen.TriggerBefore x) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<TriggerUsage>() {
                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerInsert x) {
                            return TriggerUsage.BEFORE_INSERT;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                            return TriggerUsage.BEFORE_UPDATE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerDelete x) {
                            return TriggerUsage.BEFORE_DELETE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                            // Before Undelete isn't valid
                            errors.markInvalid(
                                    trigger, Locations.from(astUsage), I18nSupport.getLabel("invalid.trigger.before.undelete"));
                            // Before undelete has no constant. The null returned here passes the
                            // duplicate check, because null is never added to the set, and is then
                            // dropped by the null check below.
                            return null;
                        }
                    });
                }

                @Override
                public TriggerUsage _case(final TriggerWhen.TriggerAfter x) {
                    return astUsage.action.match(new TriggerAction.MatchBlock<TriggerUsage>() {
                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerInsert x) {
                            return TriggerUsage.AFTER_INSERT;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUpdate x) {
                            return TriggerUsage.AFTER_UPDATE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerDelete x) {
                            return TriggerUsage.AFTER_DELETE;
                        }

                        @Override
                        public TriggerUsage _case(TriggerAction.TriggerUndelete x) {
                            return TriggerUsage.AFTER_UNDELETE;
                        }
                    });
                }
            });

            // For before insert, after update, before insert, the second before insert is marked
            // as a duplicate and skipped, and the result is [BEFORE_INSERT, AFTER_UPDATE].
            if (duplicate.contains(usage)) {
                errors.markInvalid(
                        trigger, Locations.from(astUsage), I18nSupport.getLabel("invalid.duplicate.trigger.usage", usage));
                continue;
            }

            if (usage != null) {
                duplicate.add(usage);
                builder.add(usage);
            }
        }
        return builder.build();
    }
}
