/*
 * Selects the ordered set of type-name resolution rules to apply to a name, keyed by the kind of
 * reference the name appears in. Two tables are built once when the class initializes: one for
 * variable reads and writes, and one for method-call receivers. Each table holds one group per
 * name length, from one part to four, and each group lists rule singletons. The same rule
 * instances appear in both tables, so a rule behaves the same in each and only its position
 * differs. The private METHOD table is reachable only through get, while DEFAULT is also public
 * for direct use.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.ApexPagesMappedTypes;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.ArgumentType;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.ArrayException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.BuiltInMethodNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.BuiltInNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.BuiltInSystemSchema;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.FileBaseSchemaNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.FileBaseSystemNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.FlowInterviewTypeFour;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.FlowInterviewTypeThree;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.GlobalModuleOuter;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.GlobalModuleOuterInner;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.InnerClassInSystemNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.InnerTypeInSameNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.InnerTypeOfCurrentType;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.InnerTypeOfEnclosingType;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.InnerTypeOfParentType;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Label;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.LabelNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.NamedScalarOrVoid;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.NamespaceAndTopLevelType;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.NamespaceOuterInner;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre146ArrayException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre146ListException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre146SystemArrayException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre146SystemListException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre148SystemSystemException;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.Pre152SystemSObject;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.SObject;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.SchemaSObject;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.SystemLabel;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.SystemLabelNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.TopLevelTypeInSameNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.TwoPartSystemExceptions;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.TwoPartSystemNamespace;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.VfComponentTypeThree;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRules.VfComponentTypeTwo;

/**
 * Rule orders per reference kind. Groups must be listed by part count 1, 2, 3, 4, or the
 * TypeNameResolutionOrder constructor fails during class initialization.
 */
public final class TypeNameResolutionOrders {
    /**
     * Used for loads and stores. Its size() also caps how many leading names
     * VariableResolver.lookupStatic tries as a type, so adding a 5-part group widens that search.
     * Within a group, rules are listed in the order they are applied; moving one can change which
     * type a name binds to when several rules match.
     */
    public static final TypeNameResolutionOrder DEFAULT = new TypeNameResolutionOrder(new TypeNameResolutionGroup(1,
                NamedScalarOrVoid.INSTANCE,
                InnerTypeOfCurrentType.INSTANCE,
                InnerTypeOfEnclosingType.INSTANCE,
                InnerTypeOfParentType.INSTANCE,
                ArgumentType.INSTANCE,
                TopLevelTypeInSameNamespace.INSTANCE,
                Label.INSTANCE,
                Pre146ListException.INSTANCE,
                Pre146ArrayException.INSTANCE,
                ArrayException.INSTANCE,
                BuiltInSystemSchema.INSTANCE,
                SObject.INSTANCE,
                FileBaseSystemNamespace.INSTANCE,
                FileBaseSchemaNamespace.INSTANCE),
            new TypeNameResolutionGroup(2,
                    VfComponentTypeTwo.INSTANCE,
                    InnerTypeInSameNamespace.INSTANCE,
                    NamespaceAndTopLevelType.INSTANCE,
                    SystemLabel.INSTANCE,
                    LabelNamespace.INSTANCE,
                    BuiltInNamespace.INSTANCE,
                    SchemaSObject.INSTANCE,
                    Pre152SystemSObject.INSTANCE,
                    Pre146SystemArrayException.INSTANCE,
                    Pre146SystemListException.INSTANCE,
                    TwoPartSystemExceptions.INSTANCE,
                    ApexPagesMappedTypes.INSTANCE),
            new TypeNameResolutionGroup(3,
                    Pre148SystemSystemException.INSTANCE,
                    VfComponentTypeThree.INSTANCE,
                    FlowInterviewTypeThree.INSTANCE,
                    NamespaceOuterInner.INSTANCE,
                    GlobalModuleOuter.INSTANCE,
                    SystemLabelNamespace.INSTANCE),
            new TypeNameResolutionGroup(4,
                    GlobalModuleOuterInner.INSTANCE,
                    FlowInterviewTypeFour.INSTANCE));

    /**
     * Used for method-call receivers. Unlike DEFAULT, inner and same-namespace types come before
     * NamedScalarOrVoid. The 1-part group drops Label and BuiltInSystemSchema and adds
     * BuiltInMethodNamespace. The 2-part group adds InnerClassInSystemNamespace and
     * TwoPartSystemNamespace, drops Pre152SystemSObject and moves the label rules last. The 3- and
     * 4-part groups hold the same rules as DEFAULT.
     */
    private static final TypeNameResolutionOrder METHOD = new TypeNameResolutionOrder(
            new TypeNameResolutionGroup(1,
                    InnerTypeOfCurrentType.INSTANCE,
                    InnerTypeOfEnclosingType.INSTANCE,
                    InnerTypeOfParentType.INSTANCE,
                    TopLevelTypeInSameNamespace.INSTANCE,
                    NamedScalarOrVoid.INSTANCE,
                    Pre146ListException.INSTANCE,
                    Pre146ArrayException.INSTANCE,
                    ArrayException.INSTANCE,
                    FileBaseSystemNamespace.INSTANCE,
                    FileBaseSchemaNamespace.INSTANCE,
                    ArgumentType.INSTANCE,
                    BuiltInMethodNamespace.INSTANCE,
                    SObject.INSTANCE),

            new TypeNameResolutionGroup(2,
                    InnerTypeInSameNamespace.INSTANCE,
                    InnerClassInSystemNamespace.INSTANCE,
                    TwoPartSystemNamespace.INSTANCE,
                    NamespaceAndTopLevelType.INSTANCE,
                    VfComponentTypeTwo.INSTANCE,
                    BuiltInNamespace.INSTANCE,
                    SchemaSObject.INSTANCE,
                    Pre146SystemArrayException.INSTANCE,
                    Pre146SystemListException.INSTANCE,
                    TwoPartSystemExceptions.INSTANCE,
                    ApexPagesMappedTypes.INSTANCE,
                    SystemLabel.INSTANCE,
                    LabelNamespace.INSTANCE),

            new TypeNameResolutionGroup(3,
                    NamespaceOuterInner.INSTANCE,
                    GlobalModuleOuter.INSTANCE,
                    Pre148SystemSystemException.INSTANCE,
                    VfComponentTypeThree.INSTANCE,
                    FlowInterviewTypeThree.INSTANCE,
                    SystemLabelNamespace.INSTANCE),

            new TypeNameResolutionGroup(4,
                    GlobalModuleOuterInner.INSTANCE,
                    FlowInterviewTypeFour.INSTANCE));

    /**
     * Holds constants only; never instantiated.
     */
    private TypeNameResolutionOrders() {
    }

    /**
     * LOAD and STORE share DEFAULT. Any other ReferenceType throws UnexpectedCodePathException, so
     * a new reference kind needs a case here.
     */
    public static TypeNameResolutionOrder get(ReferenceType reference) {
        // Switching on an enum reads its ordinal, so a null reference fails here with a
        // NullPointerException before any case is reached, and callers must pass a real
        // ReferenceType constant. The table returned is the shared static instance rather than a
        // fresh one, so every caller asking for the same kind receives the identical object.
        switch (reference) {
        // LOAD has no body of its own and falls through to the STORE case, so reading a name and
        // assigning to it go through exactly the same groups in the same order. For example, a
        // one-part name is checked first against NamedScalarOrVoid in both cases. Giving reads and
        // writes different behavior would need a separate table and its own return here.
        case LOAD:
        // Both labels return the public DEFAULT, so code that reads DEFAULT directly and code that
        // calls get with LOAD or STORE resolve names the same way. Any reordering inside DEFAULT
        // therefore changes reads and assignments together.
        case STORE:
            return DEFAULT;
        // The case label names the ReferenceType constant, while the returned METHOD is this
        // class's private field. Java resolves an unqualified case label against the enum being
        // switched on, so the shared name does not clash. This case is the only route by which
        // code outside the class obtains the method-receiver table.
        case METHOD:
            return METHOD;
        // The exception carries no message, so the unhandled kind is not reported in it. Java does
        // not require a switch statement over an enum to cover every constant. A ReferenceType
        // constant added without a matching case here therefore still compiles, and the gap only
        // shows at runtime, the first time a name of that kind is looked up.
        default:
            throw new UnexpectedCodePathException();
        }
    }
}
