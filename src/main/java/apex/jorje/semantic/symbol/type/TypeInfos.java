/*
 * Holds the built-in Apex types as resolved singletons, built once when the class initializes.
 * Each constant is assembled with a builder from a bytecode name, an optional separate bytecode
 * method class, an Apex name, a basic type and a member table, and is then finished with
 * buildResolved. The bytecode name is either given directly or taken from a Java class through
 * setNameViaClass. TypeInfoEquivalence compares most kinds by bytecode name, so these names decide
 * which other types match the built-ins; UnresolvedErrorCalculator, for instance, compares type
 * arguments against VOID.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;

import java.math.BigDecimal;
import java.util.Calendar;

/**
 * Built-in type infos.
 */
public final class TypeInfos {
    /**
     * No instances; the class only holds constants.
     */
    private TypeInfos() {
    }

    /**
     * Root object type, carrying the same GLOBAL_VIRTUAL modifier group as EXCEPTION.
     */
    public static final ScalarTypeInfo OBJECT = ScalarTypeInfo.builder()
            .setNameViaClass(Object.class)
            .setBasicType(BasicType.OBJECT)
            .setMethods(ObjectMethods.METHODS)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * The value class and the method class are separate names; equivalence compares the value
     * class given by setBytecodeName.
     */
    public static final ScalarTypeInfo BLOB = ScalarTypeInfo.builder()
            .setBytecodeName("core/filemanager/BlobValue")
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
            .setApexName("Blob")
            .setBasicType(BasicType.BLOB)
            .setMethods(BlobMethods.METHODS)
            .buildResolved();

    /**
     * CURRENCY is the only constant here marked GLOBAL_HIDDEN, and its Apex name is set in upper
     * case.
     */
    public static final ScalarTypeInfo CURRENCY = ScalarTypeInfo.builder()
            .setBytecodeName("common/config/currency/CurrencyData")
            .setBytecodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
            .setApexName("CURRENCY")
            .setBasicType(BasicType.CURRENCY)
            .setMethods(CurrencyMethods.METHODS)
            .setModifiers(ModifierGroups.GLOBAL_HIDDEN)
            .buildResolved();

    public static final ScalarTypeInfo ID = ScalarTypeInfo.builder()
            .setBytecodeName("com/force/swag/id/ID")
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
            .setApexName("Id")
            .setBasicType(BasicType.ID)
            .setMethods(IdMethods.METHODS)
            .buildResolved();

    /**
     * The bytecode name and type signature are both V, the JVM descriptor letter for void; VOID
     * has no methods, and UnresolvedErrorCalculator rejects it as a type argument.
     */
    public static final ScalarTypeInfo VOID = ScalarTypeInfo.builder()
            .setBytecodeName("V")
            .setApexName("void")
            .setTypeSignature("V")
            .setBasicType(BasicType.VOID)
            .buildResolved();

    /**
     * The name is taken from BigDecimal, but the Apex name is still set explicitly to Decimal.
     */
    public static final ScalarTypeInfo DECIMAL = ScalarTypeInfo.builder()
            .setNameViaClass(BigDecimal.class)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
            .setApexName("Decimal")
            .setBasicType(BasicType.DECIMAL)
            .setMethods(DecimalMethods.METHODS)
            .buildResolved();

    /**
     * DOUBLE, LONG, INTEGER and BOOLEAN set no Apex name here; only the class name and the method
     * class are given.
     */
    public static final ScalarTypeInfo DOUBLE = ScalarTypeInfo.builder()
            .setNameViaClass(Double.class)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
            .setBasicType(BasicType.DOUBLE)
            .setMethods(DoubleMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo LONG = ScalarTypeInfo.builder()
            .setNameViaClass(Long.class)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
            .setBasicType(BasicType.LONG)
            .setMethods(LongMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo INTEGER = ScalarTypeInfo.builder()
            .setNameViaClass(Integer.class)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
            .setBasicType(BasicType.INTEGER)
            .setMethods(IntegerMethods.METHODS)
            .buildResolved();

    public static final ScalarTypeInfo BOOLEAN = ScalarTypeInfo.builder()
            .setNameViaClass(Boolean.class)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
            .setBasicType(BasicType.BOOLEAN)
            .setMethods(BooleanMethods.METHODS)
            .buildResolved();

    /**
     * Like DOUBLE, STRING takes its name only from the Java class, with no explicit Apex name.
     */
    public static final ScalarTypeInfo STRING = ScalarTypeInfo.builder()
            .setNameViaClass(String.class)
            .setBasicType(BasicType.STRING)
            .setMethods(StringMethods.METHODS)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
            .buildResolved();

    /**
     * TIME and DATE are named by bytecode name rather than by a Java class.
     */
    public static final ScalarTypeInfo TIME = ScalarTypeInfo.builder()
            .setBytecodeName("com/force/swag/soap/Time")
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
            .setApexName("Time")
            .setBasicType(BasicType.TIME)
            .setMethods(TimeMethods.METHODS)
            .buildResolved();

    /**
     * Date-times take their name from java.util.Calendar and set the Apex name Datetime.
     */
    public static final ScalarTypeInfo DATE_TIME = ScalarTypeInfo.builder()
            .setNameViaClass(Calendar.class)
            .setApexName("Datetime")
            .setBasicType(BasicType.DATE_TIME)
            .setMethods(DateTimeMethods.METHODS)
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
            .buildResolved();

    public static final ScalarTypeInfo DATE = ScalarTypeInfo.builder()
            .setBytecodeName("com/force/swag/soap/DateOnlyWrapper")
            .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
            .setApexName("Date")
            .setBasicType(BasicType.DATE)
            .setMethods(DateMethods.METHODS)
            .buildResolved();

    /**
     * LIST is the only collection constant given parents here: null as the first parent and the
     * internal iterable type as the second. The single argument T makes it a one-argument generic.
     */
    public static final GenericTypeInfo LIST = GenericTypeInfo.builder()
            .setApexName("List")
            .setBytecodeName("com/salesforce/api/fast/List")
            .setParents(null, InternalTypeInfos.SYSTEM_ITERABLE)
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(ListMethods.METHODS)
            .setBasicType(BasicType.LIST)
            .buildResolved();

    public static final GenericTypeInfo SET = GenericTypeInfo.builder()
            .setApexName("Set")
            .setBytecodeName("com/salesforce/api/fast/Set")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setMethods(SetMethods.METHODS)
            .setBasicType(BasicType.SET)
            .buildResolved();

    /**
     * MAP declares two type arguments, K then V, so a reified map must supply two, or
     * UnresolvedErrorCalculator reports a count mismatch.
     */
    public static final GenericTypeInfo MAP = GenericTypeInfo.builder()
            .setApexName("Map")
            .setBytecodeName("com/salesforce/api/fast/Map")
            .setTypeArguments(ArgumentTypeInfos.K, ArgumentTypeInfos.V)
            .setMethods(MapMethods.METHODS)
            .setBasicType(BasicType.MAP)
            .buildResolved();

    /**
     * EXCEPTION is a StandardTypeInfo rather than a scalar, so equivalence routes it through
     * InputStandardTypeVisitor; its methods come from a method call rather than a static table.
     */
    public static final StandardTypeInfo EXCEPTION = StandardTypeInfoImpl.builder()
            .setNameViaClass(Exception.class)
            .setMethods(ExceptionMethods.methods())
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .buildResolved();

    /**
     * SOBJECT is the only constant here that also carries fields, and both its fields and its
     * methods come from accessor calls.
     */
    public static final ScalarTypeInfo SOBJECT = ScalarTypeInfo.builder()
            .setBytecodeName("com/salesforce/api/entity/SObject")
            .setBytecodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
            .setApexName("SObject")
            .setBasicType(BasicType.SOBJECT)
            .setFields(SObjectFields.get())
            .setMethods(SObjectMethods.get())
            .buildResolved();
}
