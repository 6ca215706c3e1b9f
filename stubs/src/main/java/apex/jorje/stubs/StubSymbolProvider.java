/*
 * Stand-in for the host platform: the platform's symbol provider is not available here.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the host platform's symbol provider. It knows four kinds of names and answers
 * null or false for any other:
 * <ul>
 * <li>the platform types the compiler itself names in {@link InternalTypeInfos}, found by their
 * bytecode name (the form the resolution rules build), each rebuilt with the same names, kind,
 * parents and modifiers; System gets {@code debug(Object)}, the base class a no-argument
 * constructor and the base exception the exception methods;</li>
 * <li>the SObject types of a schema text, one object a line, {@code Name: Field Type, Field Type},
 * field types being the built-in scalar names (String, Decimal, Id, ...); each gets Id and the
 * SObject methods; {@code Name read-only: ...} makes the object read-only (not editable, no DML);</li>
 * <li>the SObjects User and AggregateResult, which the compiler names too; AggregateResult, a query
 * result, is read-only;</li>
 * <li>the types handed in as the org's classes (by the host, the classes compiled before), found
 * by their bytecode name like the platform types.</li>
 * </ul>
 * Labels, quick actions, pages, components and flows are not known.
 */
public final class StubSymbolProvider implements SymbolProvider {
    private static final List<InternalTypeInfo> PLATFORM_TYPES = ImmutableList.of(
            InternalTypeInfos.SYSTEM, InternalTypeInfos.SYSTEM_STATUS_CODE, InternalTypeInfos.SYSTEM_TYPE,
            InternalTypeInfos.SYSTEM_PATTERN, InternalTypeInfos.SYSTEM_REST_RESPONSE,
            InternalTypeInfos.SYSTEM_REST_REQUEST, InternalTypeInfos.SYSTEM_MATCHER,
            InternalTypeInfos.SYSTEM_SCHEDULABLE, InternalTypeInfos.SYSTEM_SCHEMA,
            InternalTypeInfos.SYSTEM_QUEUEABLE, InternalTypeInfos.BUILT_IN_SYSTEM_QUEUEABLE,
            InternalTypeInfos.SYSTEM_SCHEDULABLE_CONTEXT, InternalTypeInfos.SYSTEM_ITERABLE,
            InternalTypeInfos.SYSTEM_ITERATOR, InternalTypeInfos.SYSTEM_PAGE_REFERENCE,
            InternalTypeInfos.SYSTEM_VERSION, InternalTypeInfos.PACKAGE_VERSION, InternalTypeInfos.DATABASE,
            InternalTypeInfos.DATABASE_DML_OPTIONS, InternalTypeInfos.DATABASE_DELETE_RESULT,
            InternalTypeInfos.DATABASE_SAVE_RESULT, InternalTypeInfos.DATABASE_UPSERT_RESULT,
            InternalTypeInfos.DATABASE_UNDELETE_RESULT, InternalTypeInfos.DATABASE_MERGE_RESULT,
            InternalTypeInfos.DATABASE_QUERY_LOCATOR, InternalTypeInfos.DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR,
            InternalTypeInfos.DATABASE_QUERY_LOCATOR_ITERATOR, InternalTypeInfos.DATABASE_BATCHABLE,
            InternalTypeInfos.MESSAGING_INBOUND_EMAIL_HANDLER, InternalTypeInfos.APEX_PAGES_COMPONENT,
            InternalTypeInfos.APEX_PAGES_EXPRESSIONS, InternalTypeInfos.APEX_PAGES_FACETS,
            InternalTypeInfos.FLOW_INTERVIEW, InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT,
            InternalTypeInfos.SCHEMA_DESCRIBE_SOBJECT_RESULT, InternalTypeInfos.SCHEMA_SOBJECT_FIELD,
            InternalTypeInfos.SCHEMA_FIELD_SET, InternalTypeInfos.BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT,
            InternalTypeInfos.SCHEMA_DESCRIBE_FIELD_RESULT, InternalTypeInfos.SCHEMA_SOBJECT_TYPE,
            InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELDS, InternalTypeInfos.SCHEMA_SOBJECT_TYPE_FIELD_SETS,
            InternalTypeInfos.APEX_EXCEPTION, InternalTypeInfos.SYSTEM_BUSINESS_HOURS,
            InternalTypeInfos.SYSTEM_ROUNDING_MODE, InternalTypeInfos.APEX_OBJECT);

    /** SObject types share the package of the SObject type itself. */
    private static final String ENTITY_PACKAGE = TypeInfos.SOBJECT.getBytecodeName()
            .substring(0, TypeInfos.SOBJECT.getBytecodeName().lastIndexOf('/') + 1);

    /** The mark after an object's name in the schema that makes the object read-only. */
    private static final String READ_ONLY = " read-only";

    private final Map<String, TypeInfo> typesByBytecodeName = new HashMap<>();
    private final Map<String, SObjectTypeInfo> sObjectsByName = new HashMap<>();

    /**
     * @param schema the schema text, e.g. {@code Account: Name String, AnnualRevenue Decimal}; blank
     *               lines are skipped
     */
    public StubSymbolProvider(String schema) {
        this(schema, List.of());
    }

    /**
     * @param classes the org's classes (inner classes too), which {@link #find} knows as well
     */
    public StubSymbolProvider(String schema, Collection<? extends TypeInfo> classes) {
        for (InternalTypeInfo type : PLATFORM_TYPES) {
            typesByBytecodeName.put(type.getBytecodeName().toLowerCase(), platformType(type));
        }
        classes.forEach(type -> typesByBytecodeName.put(type.getBytecodeName().toLowerCase(), type));

        Map<String, Map<String, TypeInfo>> objects = new LinkedHashMap<>();
        Set<String> readOnly = new HashSet<>(Set.of(InternalTypeInfos.SOBJECT_AGGREGATE_RESULT.getApexName()));
        objects.put(InternalTypeInfos.SOBJECT_USER.getApexName(), new LinkedHashMap<>());
        objects.put(InternalTypeInfos.SOBJECT_AGGREGATE_RESULT.getApexName(), new LinkedHashMap<>());
        for (String line : Splitter.on('\n').trimResults().omitEmptyStrings().split(schema)) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                throw new IllegalArgumentException("schema line without ':' - " + line);
            }
            Map<String, TypeInfo> fields = new LinkedHashMap<>();
            for (String field : Splitter.on(',').trimResults().omitEmptyStrings().split(line.substring(colon + 1))) {
                List<String> parts = Splitter.on(' ').omitEmptyStrings().splitToList(field);
                TypeInfo type = parts.size() == 2 ? TypeInfoTables.TYPES_BY_APEX_NAME.get(parts.get(1).toLowerCase()) : null;
                if (type == null) {
                    throw new IllegalArgumentException("schema field is not 'Name Type' of a built-in type - " + field);
                }
                fields.put(parts.get(0), type);
            }
            String name = line.substring(0, colon).trim();
            if (name.endsWith(READ_ONLY)) {
                name = name.substring(0, name.length() - READ_ONLY.length()).trim();
                readOnly.add(name);
            }
            objects.put(name, fields);
        }
        objects.forEach((name, fields) -> sObjectsByName.put(name.toLowerCase(), sObject(name, fields,
                readOnly.contains(name) ? new SObjectTypeInfo.Metadata(false, EnumSet.allOf(DmlOperation.class))
                        : SObjectTypeInfo.Metadata.DEFAULT)));
    }

    private static TypeInfo platformType(InternalTypeInfo type) {
        if (!type.getTypeArguments().isEmpty()) {
            return copy(GenericTypeInfo.builder(), type).setTypeArguments(type.getTypeArguments()).buildResolved();
        }
        StandardTypeInfoImpl.Builder builder = copy(StandardTypeInfoImpl.builder(), type);
        if (type == InternalTypeInfos.SYSTEM) {
            builder.setMethods(Initializers.memoize(self -> table(StandardMethodInfo.builder()
                    .setDefiningType(self)
                    .setName("debug")
                    .setReturnType(TypeInfos.VOID)
                    .setModifiers(ModifierGroups.GLOBAL_STATIC)
                    .setGenerated(Generated.BUILT_IN)
                    .setNamedParameterTypes(TypeInfos.OBJECT)
                    .build())));
        } else if (type == InternalTypeInfos.APEX_OBJECT) {
            builder.setMethods(Initializers.memoize(self -> table(StandardMethodInfo.builder()
                    .setDefiningType(self)
                    .setConstructor()
                    .setModifiers(ModifierGroups.ONLY_GLOBAL)
                    .setGenerated(Generated.BUILT_IN)
                    .build())));
        } else if (type == InternalTypeInfos.APEX_EXCEPTION) {
            builder.setMethods(ExceptionMethods.methods());
        }
        return builder.buildResolved();
    }

    private static <B extends AbstractTypeInfo.Builder<B, ?>> B copy(B builder, TypeInfo type) {
        return builder.setApexName(type.getApexName())
                .setBytecodeName(type.getBytecodeName())
                .setNamespace(type.getNamespace())
                .setUnitType(type.getUnitType())
                .setBasicType(type.getBasicType())
                .setModifiers(type.getModifiers())
                .setParents(type.parents());
    }

    private static MethodTable table(MethodInfo method) {
        MethodTable table = new StandardMethodTable();
        table.addNoDuplicatesAllowed(method);
        return table.resolve();
    }

    private static SObjectTypeInfo sObject(String name, Map<String, TypeInfo> fields, SObjectTypeInfo.Metadata metadata) {
        return SObjectTypeInfo.builder()
                .setMetadata(metadata)
                .setApexName(name)
                .setBytecodeName(ENTITY_PACKAGE + name)
                .setMethods(SObjectMethods.get())
                .setFields(Initializers.memoize(self -> {
                    // The Id field first, as every record has it, then the schema's fields.
                    FieldTable table = SObjectFields.get().get(self);
                    fields.forEach((fieldName, fieldType) -> table.add(SObjectFieldInfo.builder()
                            .setDefiningType(self)
                            .setName(fieldName)
                            .setType(fieldType)
                            .setModifiers(ModifierGroups.ONLY_GLOBAL)
                            .setCategory(SObjectFieldInfo.Category.REGULAR)
                            .build()));
                    return table.resolve();
                }))
                .buildResolved();
    }

    @Override
    public TypeInfo find(SymbolResolver resolver, TypeInfo caller, String name) {
        // The resolution rules pass lower-case names.
        return typesByBytecodeName.get(name);
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbolResolver, TypeInfo caller, Namespace ns, String typeName) {
        return null;
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbolResolver, TypeInfo caller, Namespace ns, String typeName) {
        return null;
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo caller, String typeName) {
        return sObjectsByName.get(typeName);
    }

    @Override
    public String getPageReference(TypeInfo caller, String pageId) {
        return null;
    }

    @Override
    public boolean hasLabelField(TypeInfo caller, Namespace ns, String field) {
        return false;
    }

    @Override
    public String getQuickAction(TypeInfo caller, String outerTypeName, String actionFullName) {
        return null;
    }
}
