package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

/**
 * The message for a name that no variable lookup found: a field that exists on the type read from
 * is not visible, a missing name on a row is a missing field, anything else a missing variable.
 */
final class VariableErrorMessageOverride {
    private VariableErrorMessageOverride() {
    }

    static String get(SymbolResolver symbols, TypeInfo definingType, TypeInfo contextType, String name) {
        // A null or unresolved context type gives the plain missing-variable message.
        if (contextType != null && contextType.isResolved()) {
            // A field found here exists even though the variable lookup missed it, so the problem
            // is visibility.
            if (contextType.fields().get(symbols, definingType, name, false) != null) {
                return I18nSupport.getLabel("variable.not.visible", name);
            }
            // Only an SObject context type reports a missing field; other types fall through to
            // the missing-variable message.
            if (contextType.getBasicType() == BasicType.SOBJECT) {
                return I18nSupport.getLabel("field.does.not.exist", name, contextType);
            }
        }
        return I18nSupport.getLabel("variable.does.not.exist", name);
    }
}
