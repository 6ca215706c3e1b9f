/*
 * Builds a fixed set of ready-made type descriptors for runtime and platform types that the
 * semantic layer refers to by constant: JVM primitives, the null type, and System, Database,
 * Schema, Messaging, ApexPages and Flow types, plus base exception and object types. Every
 * constant is assigned once, in the static initializer, from a builder chain that ends in
 * buildResolved. Each chain sets a bytecode name, an Apex name, and where relevant a namespace,
 * unit type, type argument, method table, modifiers or parent table. Parent tables are given as
 * functions wrapped by Initializers.memoize rather than as built tables, so TypeInfos.EXCEPTION
 * and TypeInfos.OBJECT are only read when such a function runs.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.FlowInterviewMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;

/**
 * Constant holder only: final with a private constructor, so it is never subclassed or
 * instantiated and every member is reached statically.
 */
public final class InternalTypeInfos {
    /**
     * THROWABLE, CLASS and ENUM take their names from the JVM classes passed to setNameViaClass
     * rather than from literal strings.
     */
    public static final InternalTypeInfo THROWABLE;
    public static final InternalTypeInfo CLASS;
    public static final InternalTypeInfo ENUM;
    public static final InternalTypeInfo TRIGGER;
    public static final InternalTypeInfo NULL;
    /**
     * The four primitive constants are typed as plain TypeInfo even though they are built with the
     * InternalTypeInfo builder, so callers see only the TypeInfo surface.
     */
    public static final TypeInfo PRIMITIVE_BOOLEAN;
    public static final TypeInfo PRIMITIVE_INTEGER;
    public static final TypeInfo PRIMITIVE_LONG;
    public static final TypeInfo PRIMITIVE_DOUBLE;
    /**
     * SFDC_ADDITIONAL_TYPE and SFDC_MODIFIERS are also exposed only as TypeInfo, unlike the
     * InternalTypeInfo constants that follow.
     */
    public static final TypeInfo SFDC_ADDITIONAL_TYPE;
    public static final TypeInfo SFDC_MODIFIERS;
    public static final InternalTypeInfo SYSTEM;
    public static final InternalTypeInfo SYSTEM_STATUS_CODE;
    public static final InternalTypeInfo SYSTEM_TYPE;
    public static final InternalTypeInfo SYSTEM_PATTERN;
    public static final InternalTypeInfo SYSTEM_REST_RESPONSE;
    public static final InternalTypeInfo SYSTEM_REST_REQUEST;
    public static final InternalTypeInfo SYSTEM_MATCHER;
    public static final InternalTypeInfo SYSTEM_SCHEDULABLE;
    public static final InternalTypeInfo SYSTEM_SCHEMA;
    public static final InternalTypeInfo SYSTEM_QUEUEABLE;
    /**
     * Shares the Apex name System.Queueable, the namespace and the interface unit type with
     * SYSTEM_QUEUEABLE; the two differ only in bytecode name, full com/salesforce/api path here
     * versus the short System/ form there.
     */
    public static final InternalTypeInfo BUILT_IN_SYSTEM_QUEUEABLE;
    public static final InternalTypeInfo SYSTEM_SCHEDULABLE_CONTEXT;
    public static final InternalTypeInfo SYSTEM_ITERABLE;
    public static final InternalTypeInfo SYSTEM_ITERATOR;
    public static final InternalTypeInfo SYSTEM_PAGE_REFERENCE;
    public static final InternalTypeInfo SYSTEM_VERSION;
    public static final InternalTypeInfo PACKAGE_VERSION;
    public static final InternalTypeInfo DATABASE;
    public static final InternalTypeInfo DATABASE_DML_OPTIONS;
    public static final InternalTypeInfo DATABASE_DELETE_RESULT;
    public static final InternalTypeInfo DATABASE_SAVE_RESULT;
    public static final InternalTypeInfo DATABASE_UPSERT_RESULT;
    public static final InternalTypeInfo DATABASE_UNDELETE_RESULT;
    public static final InternalTypeInfo DATABASE_MERGE_RESULT;
    public static final InternalTypeInfo DATABASE_QUERY_LOCATOR;
    public static final InternalTypeInfo DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR;
    public static final InternalTypeInfo DATABASE_QUERY_LOCATOR_ITERATOR;
    public static final InternalTypeInfo DATABASE_BATCHABLE;
    public static final InternalTypeInfo MESSAGING_INBOUND_EMAIL_HANDLER;
    public static final InternalTypeInfo SOBJECT_METHODS;
    public static final InternalTypeInfo SOBJECT_USER;
    public static final InternalTypeInfo SOBJECT_AGGREGATE_RESULT;
    public static final InternalTypeInfo APEX_PAGES_COMPONENT;
    public static final InternalTypeInfo SYSTEM_LABEL;
    public static final InternalTypeInfo SYSTEM_QUICK_ACTION;
    public static final InternalTypeInfo APEX_PAGES_EXPRESSIONS;
    public static final InternalTypeInfo APEX_PAGES_FACETS;
    public static final InternalTypeInfo FLOW_INTERVIEW;
    /**
     * The BUILT_IN_ variants and their plain counterparts below differ in both names: the built-in
     * one uses the full com/salesforce/api bytecode path and the plain Apex name, while the other
     * uses the short bytecode path and an Apex name ending in NoBuiltIn.
     */
    public static final InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT;
    public static final InternalTypeInfo SCHEMA_DESCRIBE_SOBJECT_RESULT;
    public static final InternalTypeInfo SCHEMA_SOBJECT_FIELD;
    public static final InternalTypeInfo SCHEMA_FIELD_SET;
    @SfdcCalled
    public static final InternalTypeInfo BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT;
    public static final InternalTypeInfo SCHEMA_DESCRIBE_FIELD_RESULT;
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE;
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELDS;
    public static final InternalTypeInfo SCHEMA_SOBJECT_TYPE_FIELD_SETS;
    /**
     * The only constant built by StandardTypeInfoImpl instead of InternalTypeInfo, which is why
     * its declared type is StandardTypeInfo.
     */
    public static final StandardTypeInfo ARRAY_EXCEPTION;
    /**
     * Shared parent function for exception-derived internal types; private because callers only
     * need the types that use it.
     */
    private static final Initializer<ParentTable, TypeInfo> PARENT_EXCEPTION;
    public static final InternalTypeInfo APEX_EXCEPTION;
    /**
     * Shared parent function that gives a type TypeInfos.OBJECT as parent; reused by the three
     * constants declared after it.
     */
    private static final Initializer<ParentTable, TypeInfo> PARENT_OBJECT;
    public static final InternalTypeInfo SYSTEM_BUSINESS_HOURS;
    public static final InternalTypeInfo SYSTEM_ROUNDING_MODE;
    public static final InternalTypeInfo APEX_OBJECT;

    /**
     * Never called; it exists only to block instantiation.
     */
    private InternalTypeInfos() {
    }

    static {
        // The static block assigns every blank final field once. Because the fields are read by
        // simple name, the Java compiler rejects any reordering that would use PARENT_EXCEPTION or
        // PARENT_OBJECT before its assignment.
        THROWABLE = InternalTypeInfo.builder().setNameViaClass(Throwable.class).buildResolved();
        CLASS = InternalTypeInfo.builder().setNameViaClass(Class.class).buildResolved();
        // ENUM is the only constant here given EnumMethods.METHODS as its method table, and it is
        // marked GLOBAL_VIRTUAL like the exception and base-class types below.
        ENUM = InternalTypeInfo.builder().setNameViaClass(Enum.class).setMethods(EnumMethods.METHODS).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).buildResolved();
        // Apex name and bytecode name differ here: source refers to Trigger, while the descriptor
        // records the com/salesforce/spi path.
        TRIGGER = InternalTypeInfo.builder().setBytecodeName("com/salesforce/spi/Trigger").setApexName("Trigger").buildResolved();
        // NULL uses the literal null for both names and is the only constant tagged
        // BasicType.NULL.
        NULL = InternalTypeInfo.builder().setBytecodeName("null").setApexName("null").setBasicType(BasicType.NULL).buildResolved();
        PRIMITIVE_BOOLEAN = InternalTypeInfo.builder().setApexBytecodeName("Z").setTypeSignature("Z").buildResolved();
        PRIMITIVE_INTEGER = InternalTypeInfo.builder().setApexBytecodeName("I").setTypeSignature("I").buildResolved();
        PRIMITIVE_LONG = InternalTypeInfo.builder().setApexBytecodeName("J").setTypeSignature("J").buildResolved();
        PRIMITIVE_DOUBLE = InternalTypeInfo.builder().setApexBytecodeName("D").setTypeSignature("D").buildResolved();
        SFDC_ADDITIONAL_TYPE = InternalTypeInfo.builder().setApexName("SFDCAdditionalTypeInfo").setBytecodeName("com/salesforce/spi/SFDCAdditionalTypeInfo").buildResolved();
        SFDC_MODIFIERS = InternalTypeInfo.builder().setApexName("SFDCModifiers").setBytecodeName("com/salesforce/spi/SFDCModifiers").buildResolved();
        // Constants that never call setUnitType keep whatever unit type the builder defaults to,
        // while ENUM, INTERFACE or CLASS are set explicitly where needed.
        SYSTEM = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/System").setApexName("System").setNamespace(Namespaces.SYSTEM).buildResolved();
        // StatusCode is the only System constant here whose unit type is ENUM.
        SYSTEM_STATUS_CODE = InternalTypeInfo.builder().setBytecodeName("System/StatusCode").setApexName("System.StatusCode").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.ENUM).buildResolved();
        SYSTEM_TYPE = InternalTypeInfo.builder().setBytecodeName("System/Type").setApexName("System.Type").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_PATTERN = InternalTypeInfo.builder().setBytecodeName("System/Pattern").setApexName("System.Pattern").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_REST_RESPONSE = InternalTypeInfo.builder().setBytecodeName("System/RestResponse").setApexName("System.RestResponse").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_REST_REQUEST = InternalTypeInfo.builder().setBytecodeName("System/RestRequest").setApexName("System.RestRequest").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_MATCHER = InternalTypeInfo.builder().setBytecodeName("System/Matcher").setApexName("System.Matcher").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_SCHEDULABLE = InternalTypeInfo.builder().setBytecodeName("System/Schedulable").setApexName("System.Schedulable").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).buildResolved();
        // Registered under Namespaces.SYSTEM even though its Apex name is the bare Schema, and
        // explicitly typed as a CLASS unit.
        SYSTEM_SCHEMA = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema").setApexName("Schema").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.CLASS).buildResolved();
        SYSTEM_QUEUEABLE = InternalTypeInfo.builder().setBytecodeName("System/Queueable").setApexName("System.Queueable").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).buildResolved();
        BUILT_IN_SYSTEM_QUEUEABLE = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/System/Queueable").setApexName("System.Queueable").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).buildResolved();
        SYSTEM_SCHEDULABLE_CONTEXT = InternalTypeInfo.builder().setBytecodeName("System/SchedulableContext").setApexName("System.SchedulableContext").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).buildResolved();
        // Iterable, Iterator and Database.Batchable are the constants that carry a type argument,
        // each the single ArgumentTypeInfos.T, so they are declared generic in one parameter.
        SYSTEM_ITERABLE = InternalTypeInfo.builder().setBytecodeName("System/Iterable").setApexName("System.Iterable").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).setTypeArguments(ArgumentTypeInfos.T).buildResolved();
        SYSTEM_ITERATOR = InternalTypeInfo.builder().setBytecodeName("System/Iterator").setApexName("System.Iterator").setNamespace(Namespaces.SYSTEM).setUnitType(UnitType.INTERFACE).setTypeArguments(ArgumentTypeInfos.T).buildResolved();
        // PageReference and Version have unqualified Apex names although both are placed in
        // Namespaces.SYSTEM.
        SYSTEM_PAGE_REFERENCE = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/System/PageReference").setApexName("PageReference").setNamespace(Namespaces.SYSTEM).buildResolved();
        SYSTEM_VERSION = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/System/Version").setApexName("Version").setNamespace(Namespaces.SYSTEM).buildResolved();
        // PACKAGE_VERSION has a dotted Apex name but no setNamespace call, so it keeps the
        // builder's default namespace.
        PACKAGE_VERSION = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Package/Version").setApexName("Package.Version").buildResolved();
        DATABASE = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database").setApexName("Database").setNamespace(Namespaces.DATABASE).buildResolved();
        // Database constants mix bytecode forms: DMLOptions, the iterators and Batchable use the
        // short Database/ path, while the result and locator types use the full
        // com/salesforce/api/Database path.
        DATABASE_DML_OPTIONS = InternalTypeInfo.builder().setBytecodeName("Database/DMLOptions").setApexName("Database.DMLOptions").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_DELETE_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/DeleteResult").setApexName("Database.DeleteResult").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_SAVE_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/SaveResult").setApexName("Database.SaveResult").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_UPSERT_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/UpsertResult").setApexName("Database.UpsertResult").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_UNDELETE_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/UndeleteResult").setApexName("Database.UndeleteResult").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_MERGE_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/MergeResult").setApexName("Database.MergeResult").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_QUERY_LOCATOR = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Database/QueryLocator").setApexName("Database.QueryLocator").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_QUERY_LOCATOR_CHUNK_ITERATOR = InternalTypeInfo.builder().setBytecodeName("Database/QueryLocatorChunkIterator").setApexName("Database.QueryLocatorChunkIterator").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_QUERY_LOCATOR_ITERATOR = InternalTypeInfo.builder().setBytecodeName("Database/QueryLocatorIterator").setApexName("Database.QueryLocatorIterator").setNamespace(Namespaces.DATABASE).buildResolved();
        DATABASE_BATCHABLE = InternalTypeInfo.builder().setBytecodeName("Database/Batchable").setApexName("Database.Batchable").setNamespace(Namespaces.DATABASE).setUnitType(UnitType.INTERFACE).setTypeArguments(ArgumentTypeInfos.T).buildResolved();
        MESSAGING_INBOUND_EMAIL_HANDLER = InternalTypeInfo.builder().setBytecodeName("Messaging/InboundEmailHandler").setApexName("Messaging.InboundEmailHandler").setNamespace(Namespaces.MESSAGING).setUnitType(UnitType.INTERFACE).buildResolved();
        // SObjectMethods has no namespace and no basic type, unlike the two entity constants that
        // follow.
        SOBJECT_METHODS = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods").setApexName("SObjectMethods").buildResolved();
        // User and AggregateResult are the two constants tagged BasicType.SOBJECT, and their
        // bytecode names sit under the entity path.
        SOBJECT_USER = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/entity/User").setApexName("User").setBasicType(BasicType.SOBJECT).buildResolved();
        SOBJECT_AGGREGATE_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/entity/AggregateResult").setApexName("AggregateResult").setBasicType(BasicType.SOBJECT).buildResolved();
        APEX_PAGES_COMPONENT = InternalTypeInfo.builder().setBytecodeName("ApexPages/Component").setApexName("ApexPages.Component").setNamespace(Namespaces.APEX_PAGES).buildResolved();
        SYSTEM_LABEL = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/System/Label").setApexName("System.Label").setNamespace(Namespaces.SYSTEM).buildResolved();
        // The bytecode path has no System segment although the Apex name is System.QuickAction.
        SYSTEM_QUICK_ACTION = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/QuickAction").setApexName("System.QuickAction").setNamespace(Namespaces.SYSTEM).buildResolved();
        // Lower-case last segments in the bytecode names of Expressions and Facets differ from the
        // capitalised Apex names, so the two name kinds are not derivable from each other.
        APEX_PAGES_EXPRESSIONS = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/ApexPages/expressions").setApexName("ApexPages.Expressions").setNamespace(Namespaces.APEX_PAGES).buildResolved();
        APEX_PAGES_FACETS = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/ApexPages/facets").setApexName("ApexPages.Facets").setNamespace(Namespaces.APEX_PAGES).buildResolved();
        // FLOW_INTERVIEW has no namespace and gets its method table by calling
        // FlowInterviewMethods.methods() during class initialisation.
        FLOW_INTERVIEW = InternalTypeInfo.builder().setBytecodeName("Flow/Interview").setApexName("Flow.Interview").setMethods(FlowInterviewMethods.methods()).buildResolved();
        BUILT_IN_SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/DescribeSObjectResult").setApexName("Schema.DescribeSObjectResult").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_DESCRIBE_SOBJECT_RESULT = InternalTypeInfo.builder().setBytecodeName("Schema/DescribeSObjectResult").setApexName("Schema.DescribeSObjectResultNoBuiltIn").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_SOBJECT_FIELD = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/SObjectField").setApexName("Schema.SObjectField").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_FIELD_SET = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/FieldSet").setApexName("Schema.FieldSet").setNamespace(Namespaces.SCHEMA).buildResolved();
        // BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT is the only constant carrying the SfdcCalled
        // annotation.
        BUILT_IN_SCHEMA_DESCRIBE_FIELD_RESULT = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/DescribeFieldResult").setApexName("Schema.DescribeFieldResult").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_DESCRIBE_FIELD_RESULT = InternalTypeInfo.builder().setBytecodeName("Schema/DescribeFieldResult").setApexName("Schema.DescribeFieldResultNoBuiltIn").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_SOBJECT_TYPE = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/SObjectType").setApexName("Schema.SObjectType").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_SOBJECT_TYPE_FIELDS = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/SObjectTypeFields").setApexName("Schema.SObjectTypeFields").setNamespace(Namespaces.SCHEMA).buildResolved();
        SCHEMA_SOBJECT_TYPE_FIELD_SETS = InternalTypeInfo.builder().setBytecodeName("com/salesforce/api/Schema/SObjectTypeFieldSets").setApexName("Schema.SObjectTypeFieldSets").setNamespace(Namespaces.SCHEMA).buildResolved();
        // Builds its parent function inline instead of using PARENT_EXCEPTION, whose assignment
        // comes later; the lambda is identical, but each memoize call wraps a separate function.
        // The type also gets ExceptionMethods and GLOBAL_VIRTUAL.
        ARRAY_EXCEPTION = StandardTypeInfoImpl.builder().setBytecodeName("com/salesforce/api/exception/ArrayException").setApexName("ArrayException").setMethods(ExceptionMethods.methods()).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).setParents(Initializers.memoize((type) -> {
            return ParentTableFactory.create(TypeInfos.EXCEPTION);
        })).buildResolved();
        // Must be assigned before APEX_EXCEPTION is built, since that builder chain reads this
        // field.
        PARENT_EXCEPTION = Initializers.memoize((type) -> {
            return ParentTableFactory.create(TypeInfos.EXCEPTION);
        });
        // Gets its parent through PARENT_EXCEPTION, so its parent table comes from
        // TypeInfos.EXCEPTION when that function is applied; it carries no method table of its
        // own.
        APEX_EXCEPTION = InternalTypeInfo.builder().setBytecodeName("System/ApexBaseException").setApexName("System.ApexBaseException").setNamespace(Namespaces.SYSTEM).setParents(PARENT_EXCEPTION).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).buildResolved();
        // Must be assigned before the three builder chains below that pass it to setParents.
        PARENT_OBJECT = Initializers.memoize((type) -> {
            return ParentTableFactory.create(TypeInfos.OBJECT);
        });
        // BusinessHours and RoundingMode get only a parent and namespace; note RoundingMode
        // receives no ENUM unit type, unlike StatusCode.
        SYSTEM_BUSINESS_HOURS = InternalTypeInfo.builder().setBytecodeName("System/BusinessHours").setApexName("System.BusinessHours").setNamespace(Namespaces.SYSTEM).setParents(PARENT_OBJECT).buildResolved();
        SYSTEM_ROUNDING_MODE = InternalTypeInfo.builder().setBytecodeName("System/RoundingMode").setApexName("System.RoundingMode").setNamespace(Namespaces.SYSTEM).setParents(PARENT_OBJECT).buildResolved();
        // APEX_OBJECT combines the object parent with GLOBAL_VIRTUAL modifiers, matching the
        // modifiers of APEX_EXCEPTION and ENUM.
        APEX_OBJECT = InternalTypeInfo.builder().setBytecodeName("System/ApexBaseClass").setApexName("System.ApexBaseClass").setNamespace(Namespaces.SYSTEM).setParents(PARENT_OBJECT).setModifiers(ModifierGroups.GLOBAL_VIRTUAL).buildResolved();
    }
}
