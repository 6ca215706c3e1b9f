/*
 * Resolves type names, injected bytecode names, type references, methods and variables for the
 * compiler, and keeps the registry of compiled types. Name lookup lowercases the segments, picks
 * the rule group for that segment count, and tries its version-applicable rules in order. When
 * nothing resolves, it returns an unresolved type instead of failing. Method and variable lookups
 * delegate to a fresh MethodResolver or VariableResolver on each call. It caches internal-type
 * resolutions and one Label type per namespace, builds a single Page type up front, and takes its
 * contexts and services from the compiler.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldTables;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariableMap;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionGroup;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrder;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolutionOrders;
import apex.jorje.semantic.symbol.resolver.rules.TypeNameResolveRule;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;
import apex.jorje.services.Version;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardSymbolResolver implements SymbolResolver {
    /**
     * Extracts the raw identifier text. Lists.transform applies it as a lazy view, so name lists
     * are not copied.
     */
    private static final Function<Identifier, String> TO_NAME = new Function<Identifier, String>() {
        @Override
        public String apply(Identifier id) {
            return id.value;
        }
    };

    private final ApexCompiler compiler;
    /**
     * Compiled user types keyed by bytecode name; add lowercases the key before storing it.
     */
    private final Map<String, TypeInfo> compiledTypesByLowerName;
    private final TriggerVariableMap triggerVariableMap;
    private final Map<String, TypeInfo> labelTypes;
    private final TypeInfo pageType;

    /**
     * Memoizes each InternalTypeInfo's resolved type for the life of this resolver, with no
     * eviction.
     */
    private final Map<InternalTypeInfo, TypeInfo> internalTypeToActualType;

    public StandardSymbolResolver(ApexCompiler compiler) {
        this.compiler = compiler;
        compiledTypesByLowerName = new CaseInsensitiveMap<>();
        labelTypes = new CaseInsensitiveMap<>();
        triggerVariableMap = new TriggerVariableMap();
        // The Page type is built once with a dynamic field table, and the same instance is
        // returned by find and getPageTypeInfo.
        pageType = StandardTypeInfoImpl.builder().setApexName("System.Page").setBytecodeName("com/salesforce/api/System/Page").setModifiers(ModifierGroups.HIDDEN).setFields(DynamicFieldTables.createPageTable()).buildResolved();
        internalTypeToActualType = new HashMap<>();
    }

    @Override public TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type) {
        // computeIfAbsent keeps the first resolution for each internal type, so later calls get
        // that same result even when they pass a different referencing type. Resolution uses the
        // DEFAULT order on the type's lookup name.
        return this.internalTypeToActualType.computeIfAbsent(type, keyType -> {
            final TypeInfo realType = this.lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT, keyType.getLookupName());
            assert realType != null : "The real type was not provided for: " + type;
            return realType;
        });
    }

    @Override
    public TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName) {
        // Parses the bytecode name into a base name with nested type arguments, then resolves that
        // structure.
        return lookupInjectedTypeInfo(referencingType, TypeNameParser.parseBytecodeName(bytecodeName));
    }

    @Override
    public TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName) {
        // The base name is lowercased and resolved by findFullyQualified. Each type argument is
        // resolved recursively, so a name with two arguments yields a generic of the base type
        // with two resolved argument types, in the same order.
        final TypeInfo type = findFullyQualified(referencingType, typeName.name.toLowerCase());

        if(typeName.arguments.isEmpty()) {
            return type;
        }

        final List<TypeInfo> typeArguments = typeName.arguments.stream()
                .map(typeArgument -> lookupInjectedTypeInfo(referencingType, typeArgument))
                .collect(MoreIterables.toUnmodifiableList(typeName.arguments.size()));

        return GenericTypeInfoFactory.create(type, typeArguments);
    }

    @Override
    public TypeInfo lookupTypeInfo(final TypeInfo referencingType, TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<TypeInfo>() {
            @Override
            public TypeInfo _case(TypeRef.ClassTypeRef typeRef) {
                // A reference that carries a Java reference maps to a real Java class only for
                // trusted code units. Untrusted code, or a class that cannot be found, yields an
                // unresolved type built from the identifiers.
                return typeRef.javaRef.<TypeInfo>map(javaRef -> {
                    if (referencingType.getCodeUnitDetails().isTrusted()) {
                        final Class<?> clazz = JavaTypeInfoUtil.get().lookupClass(
                                        PrinterUtil.get().getFactory().dottedIdentifier().print(typeRef.className, new PrintContext()));
                        return clazz == null
                                ? UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className)
                                : JavaTypeInfoUtil.get().createJava(clazz);
                    }
                    return UnresolvedTypeInfoFactory.createFromIdentifiers(typeRef.className);
                }).orElseGet(() -> {
                    // Without a Java reference, the class name is resolved through the DEFAULT
                    // rule order before any type arguments are applied.
                    final TypeInfo type = lookupTypeInfoIdentifiers(referencingType, typeRef.className);

                    // With no argument list, a generic type used bare becomes unresolved, while a
                    // non-generic type is returned as is.
                    return typeRef.typeArguments.<TypeInfo>map(arguments -> {
                        // For code units whose version is below V184, type arguments given to a
                        // non-generic type are dropped and the plain type is kept.
                        if (Version.V184.isGreaterThan(referencingType.getCodeUnitDetails().getVersion()) && !arguments.isEmpty() && !GenericTypeInfoUtil.isGenericType(type)) {
                            return type;
                        }
                        // Otherwise each argument is resolved recursively and the arguments are
                        // combined with the base in order; one argument gives a generic with one
                        // type argument.
                        final List<TypeInfo> types = arguments.stream()
                                .map(value -> StandardSymbolResolver.this.lookupTypeInfo(referencingType, value))
                                .collect(MoreIterables.toUnmodifiableList(arguments.size()));
                        return GenericTypeInfoFactory.create(type, types);
                    }).orElseGet(() -> GenericTypeInfoUtil.isGenericType(type)
                            ? UnresolvedTypeInfoFactory.create(type) : type);
                });
            }

            @Override
            public TypeInfo _case(TypeRef.ArrayTypeRef typeRef) {
                // An array reference becomes a List generic of its resolved element type, so an
                // array of X resolves to the same shape as a List of X.
                final TypeInfo heldType = lookupTypeInfo(referencingType, typeRef.heldType);
                return GenericTypeInfoFactory.create(TypeInfos.LIST, heldType);
            }
        });
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names) {
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT, Lists.transform(names, TO_NAME));
    }

    @Override
    public TypeInfo lookupTypeInfo(TypeInfo referencingType, List<String> names) {
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.DEFAULT, names);
    }

    @Override
    public TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names, ReferenceType reference) {
        // The ReferenceType picks the resolution order, whereas the other public overloads always
        // use DEFAULT.
        return lookupTypeInfo(referencingType, TypeNameResolutionOrders.get(reference), Lists.transform(names, TO_NAME));
    }

    private TypeInfo lookupTypeInfo(
            TypeInfo referencingType,
            TypeNameResolutionOrder order,
            List<String> names) {

        // The segments are lowercased once so that every rule receives lowercase names. Unresolved
        // results are built from the original casing instead.
        final List<String> lowerNames = names.stream()
                .map(StringUtil.TO_LOWER_NAME)
                .collect(MoreIterables.toUnmodifiableList(names.size()));

        // Names with more segments than any resolution rule covers stay unresolved.
        if (!TypeNameResolutionOrders.DEFAULT.hasRule(names.size())) {
            // This check always consults DEFAULT, whatever order was passed, so order.getRule
            // below is reached only for segment counts that DEFAULT covers.
            return UnresolvedTypeInfoFactory.create(names);
        }

        // Get the group that specifies the order in which we should try to lookup the type name.
        final TypeNameResolutionGroup group = order.getRule(lowerNames.size());

        // Filter the rules based on the version under compilation
        final Version version = referencingType.getCodeUnitDetails().getVersion();
        // Collections2.filter applies this predicate lazily while iterating, dropping rules that
        // do not apply to the referencing code unit's version.
        final Predicate<TypeNameResolveRule> isApplicable = rule -> rule.isApplicableToVersion(version);

        // Type names with a root package of "__sfdc_trigger" are never resolved.
        final String root = lowerNames.get(0);
        // The root is compared after lowercasing, so every casing of this root is rejected.
        if ("__sfdc_trigger".equals(root)) {
            return UnresolvedTypeInfoFactory.create(names);
        }

        // Loop through the ordered rules and try to find the type name. The order is important.
        for (final TypeNameResolveRule rule : Collections2.filter(group.getRules(), isApplicable)) {
            // The first rule that returns non-null wins. Each rule receives this resolver so that
            // it can call back into find and the other lookups.
            final TypeInfo type = rule.lookup(this, referencingType, lowerNames);
            if (type != null) {
                assert type.isResolved();
                return type;
            }
        }

        // It is not an error if we can't find a type name. If we can't find something,
        // just return an unresolved type.
        return UnresolvedTypeInfoFactory.create(names);
    }

    /*
     * Resolves fully qualified names, looking in user code, builtin types and the symbol provider.
     * Falls back to an unresolved type instead of reporting an error.
     */
    private TypeInfo findFullyQualified(TypeInfo referencingType, String lowerCaseFullName) {
        // Callers must pass an already-lowercased name; this is checked only when assertions are
        // enabled.
        assert StringUtil.isLowerCase(lowerCaseFullName);

        // First, lookup user code. Note that we are using the lowerCaseFullName to find the type info.
        TypeInfo type = compiledTypesByLowerName.get(lowerCaseFullName);

        if (type != null) {
            return type;
        }

        // Second, lookup builtin type info.
        type = TypeInfoTables.TYPES_BY_BYTECODE_NAME.get(lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // Third, lookup the type in the symbol provider.
        type = compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
        if (type != null) {
            return type;
        }

        // If we couldn't find it, we don't report an error; create an unresolved type instead.
        return UnresolvedTypeInfoFactory.create(lowerCaseFullName);
    }

    // Finds a type by its lower case full name in the wrapper types, the page type, the compiled
    // types and the symbol provider, in that order. Returns null if none has it.
    public TypeInfo find(TypeInfo referencingType, String lowerCaseFullName) {
        // Unlike findFullyQualified, this method does not consult the builtin bytecode-name table,
        // but it does check the wrapper types and Page. A provider miss reaches the caller as null
        // rather than as an unresolved type.
        assert StringUtil.isLowerCase(lowerCaseFullName);

        // First, lookup the wrapper types.
        TypeInfo type = TypeInfoTables.WRAPPER_TYPES.get(lowerCaseFullName);

        if (type != null) {
            return type;
        }

        // lookup system.page
        if (pageType.getBytecodeName().equalsIgnoreCase(lowerCaseFullName)) {
            return pageType;
        }

        // get the type with the lower case full name.
        type = compiledTypesByLowerName.get(lowerCaseFullName);

        if (type != null) {
            return type;
        }

        // Finally, ask the symbol provider.
        return compiler.getInput().getSymbolProvider().find(this, referencingType, lowerCaseFullName);
    }

    @Override
    public Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType,
            IdentifierContext id,
            TypeInfo type,
            Signature signature) {
        // A new MethodResolver is created per call, so no state carries over between method
        // lookups.
        return new MethodResolver(referencingType).lookup(id, type, signature);
    }

    @Override
    public Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo contextType, Identifier variableName) {
        return new VariableResolver(this, referencingType).lookup(context, contextType, variableName);
    }

    @Override
    public List<Variable> lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo contextType, List<Identifier> variableNames) {
        return new VariableResolver(this, referencingType).lookup(context, contextType, variableNames);
    }

    @Override
    public VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, List<Identifier> names, ReferenceType referenceType) {
        return new VariableResolver(this, referencingType).lookupStatic(names, referenceType);
    }

    @Override
    public boolean add(TypeInfo typeInfo) {
        // Returns false when the type is newly registered. Returns true when an entry for that
        // bytecode name already exists, and in that case the existing entry is left in place.
        if (!compiledTypesByLowerName.containsKey(typeInfo.getBytecodeName())) {
            compiledTypesByLowerName.put(typeInfo.getBytecodeName().toLowerCase(), typeInfo);
            return false;
        }
        return true;
    }

    @Override
    public TypeInfo get(String bytecodeName) {
        // The bytecode name is passed to the map exactly as given.
        return compiledTypesByLowerName.get(bytecodeName);
    }

    @Override
    public LocalVariableTable variables() {
        return compiler.getCompilerContext().variables();
    }

    @Override
    public StaticContext staticContext() {
        return compiler.getCompilerContext().staticContext();
    }

    @Override
    public FieldContext fields() {
        return compiler.getCompilerContext().fieldContext();
    }

    @Override
    public SymbolProvider getSymbolProvider() {
        return compiler.getInput().getSymbolProvider();
    }

    @Override
    public AccessEvaluator getAccessEvaluator() {
        return compiler.getInput().getAccessEvaluator();
    }

    @Override
    public QueryValidator getQueryValidator() {
        return compiler.getInput().getQueryValidator();
    }

    @Override
    public CompilerService getCompilerService() {
        return compiler;
    }

    @Override
    public TriggerVariable getTriggerVariable(TypeInfo referencingType, String name) {
        // The trigger type comes from the top-level type's code unit and is resolved through this
        // resolver. The result is null unless that type exists and is resolved.
        TypeInfo triggerType = TypeInfoUtil.getTopLevel(referencingType).getCodeUnitDetails().getTriggerType().resolve(this, referencingType);
        return (triggerType != null && triggerType.isResolved()) ? triggerVariableMap.get(referencingType, triggerType, name) : null;
    }

    @Override
    public TypeInfo getLabelTypeInfo(Namespace ns) {
        // Label types are cached by namespace string. The first request for a namespace builds a
        // System.Label type whose fields come from that namespace's label table.
        TypeInfo type = labelTypes.get(ns.toString());

        if (type == null) {
            type = StandardTypeInfoImpl
                    .builder()
                    .setApexName("System.Label")
                    .setBytecodeName("com/salesforce/api/System/Label")
                    .setModifiers(ModifierGroups.HIDDEN)
                    .setNamespace(Namespaces.SYSTEM)
                    .setFields(DynamicFieldTables.createLabelTable(ns))
                    .buildResolved();
            labelTypes.put(ns.toString(), type);
        }

        return type;
    }

    @Override
    public TypeInfo getPageTypeInfo() {
        return pageType;
    }
}
