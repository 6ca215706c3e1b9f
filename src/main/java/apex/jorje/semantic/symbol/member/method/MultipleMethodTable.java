/*
 * Splits methods into two StandardMethodTable instances, one for methods with the STATIC modifier
 * and one for the rest. Adds route on that modifier. get and remove try the non-static table first
 * and fall back to the static one. Approximate lookup searches the table matching the requested
 * mode first, then retries the other table in that table's own mode. So an instance lookup can
 * still return a static method, and the reverse.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;

public class MultipleMethodTable implements MethodTable {
    /**
     * Constructors and every method without the STATIC modifier land here, so constructor lookups
     * and constructors() only consult this table.
     */
    private final MethodTable nonStaticTable = new StandardMethodTable();
    private final MethodTable staticTable = new StandardMethodTable();

    @Override
    public Result<MethodInfo> getApproximate(TypeInfo targetType, Signature signature, MethodLookupMode mode) {
        // Example: an INSTANCE lookup that finds nothing among non-static methods is retried
        // against the static table in STATICS mode, and whatever that returns, empty or not, is
        // the answer.
        switch (mode) {
            case STATICS:
                Result<MethodInfo> staticMethod = staticTable
                        .getApproximate(targetType, signature, MethodLookupMode.STATICS);
                return staticMethod.hasResult() ? staticMethod
                        : nonStaticTable.getApproximate(targetType, signature, MethodLookupMode.INSTANCE);
            case INSTANCE:
                Result<MethodInfo> nonStaticMethod = nonStaticTable
                        .getApproximate(targetType, signature, MethodLookupMode.INSTANCE);
                return nonStaticMethod.hasResult() ? nonStaticMethod
                        : staticTable.getApproximate(targetType, signature, MethodLookupMode.STATICS);
            case CONSTRUCTORS:
                return nonStaticTable.getApproximate(targetType, signature, MethodLookupMode.CONSTRUCTORS);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    @Override
    public MethodInfo get(Signature soughtSig) {
        // A signature present in both tables resolves to the non-static entry, since the static
        // table is only asked when this returns null.
        MethodInfo method = nonStaticTable.get(soughtSig);
        return (method == null) ? staticTable.get(soughtSig) : method;
    }

    @Override
    public MethodInfo remove(Signature sig) {
        // Removes from at most one table: if the non-static table holds the signature, the static
        // table is left untouched.
        MethodInfo method = nonStaticTable.remove(sig);
        return (method == null) ? staticTable.remove(sig) : method;
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo methodInfo) {
        return methodInfo.getModifiers().has(ModifierTypeInfos.STATIC) ?
                staticTable.addNoDuplicatesAllowed(methodInfo)
                : nonStaticTable.addNoDuplicatesAllowed(methodInfo);
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo methodInfo) {
        return methodInfo.getModifiers().has(ModifierTypeInfos.STATIC)
                ? staticTable.addDuplicatesAllowed(methodInfo)
                : nonStaticTable.addDuplicatesAllowed(methodInfo);
    }

    @Override
    public MethodTable resolve() {
        // Resolves both tables; the order has no effect on the result, since the two tables share
        // no state.
        staticTable.resolve();
        nonStaticTable.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        // Reports resolved if either table is, so it reads true as soon as resolve() has been
        // called on this table.
        return staticTable.isResolved() || nonStaticTable.isResolved();
    }

    @Override
    public Collection<MethodInfo> all() {
        // Returns a new list with static methods first, then non-static ones; changing it does not
        // alter either table.
        return Lists.newArrayList(Iterables.concat(staticTable.all(), nonStaticTable.all()));
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return nonStaticTable.constructors();
    }

    @Override
    public Collection<MethodInfo> statics() {
        // Only the static table is asked, on the basis that every method routed there carries
        // STATIC.
        return staticTable.statics();
    }

    @Override
    public Collection<MethodInfo> instance() {
        return nonStaticTable.instance();
    }
}
