/*
 * Resolves names of the form System.QuickAction... or QuickAction... into a synthetic static
 * String field whose load pushes the full quick action name found by the symbol provider. The
 * public method adjusts for method calls, where the last name is the method, and the private one
 * matches the leading names case-insensitively. Either returns null when the names do not match or
 * the provider finds no quick action.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.Iterables;

import java.util.List;

public class SpecialStaticExpression {
    public static Variable get(final SymbolResolver symbols, final TypeInfo referencingType,
                         final ReferenceType reference, final List<Identifier> names, final Identifier lastName) {
        final boolean isMethodCall = reference == ReferenceType.METHOD;

        // A method call needs at least one name before the method name itself.
        if (names.isEmpty() || (isMethodCall && names.size() < 2)) {
            return null;
        }

        // For a method call the final name is the method, so it is excluded from size and used as
        // the last name; e.g. [QuickAction, Foo, bar] gives size 2 and last name bar.
        final int size = isMethodCall ? names.size() - 1 : names.size();
        final Identifier jadtLastName = isMethodCall ? Iterables.getLast(names) : lastName;

        return get(symbols, referencingType, names, jadtLastName, size);
    }

    private static Variable get(final SymbolResolver symbols, final TypeInfo referencingType,
                                List<Identifier> names, Identifier lastName, int size) {
        // Names are lowercased so matching ignores case.
        final String lastNameLower = lastName.value.toLowerCase();
        final String firstLower = names.get(0).value.toLowerCase();
        final String secondLower = size > 1 ? names.get(1).value.toLowerCase() : null;
        final String thirdLower = size > 2 ? names.get(2).value.toLowerCase() : null;

        // System.Quickaction.*
        if (size > 1 && "system".equals(firstLower) && "quickaction".equals(secondLower)) {
            final String entity = size == 3 ? thirdLower : "";
            final String fullName = symbols.getSymbolProvider().getQuickAction(referencingType, entity, lastNameLower);
            if (fullName != null) {
                // Defined on the quick action type as a global static String, so loading it just
                // pushes the resolved full name at the reference's location.
                return DynamicFieldInfo.builder()
                        .setDefiningType(InternalTypeInfos.SYSTEM_QUICK_ACTION)
                        .setType(TypeInfos.STRING)
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setName(lastName.value)
                        .setLoadEmitter(((emitter, info, context) -> emitter.push(context.loc, fullName)))
                        .build();
            }
        }

        // Quickaction.*
        if ("quickaction".equals(firstLower)) {
            // Without the System prefix the entity is the second name, taken only when size is
            // exactly 2.
            final String entity = size == 2 ? secondLower : "";
            final String fullName = symbols.getSymbolProvider().getQuickAction(referencingType, entity, lastNameLower);
            if (fullName != null) {
                return DynamicFieldInfo.builder()
                        .setDefiningType(InternalTypeInfos.SYSTEM_QUICK_ACTION)
                        .setType(TypeInfos.STRING)
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setName(lastName.value)
                        .setLoadEmitter(((emitter, info, context) -> emitter.push(context.loc, fullName)))
                        .build();
            }
        }

        // Null tells the caller no special static matched.
        return null;
    }
}
