/*
 * Holds the shared state of a type symbol: its Apex, bytecode and method-bytecode names, type
 * signature, namespace, modifiers, enclosing type, basic and unit kinds, and the parent, field,
 * method and code-unit tables. A subclass-specific Builder collects these values through chained
 * setters. It can take them one by one, from a source file's compilation unit via setFileBase, or
 * with defaults filled in by buildResolved. The subclass's build() then passes the builder to this
 * constructor, which copies each value into a final field. Tables are held as Initializer objects
 * and are asked for their value, with this type as argument, whenever an accessor runs.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.StandardMethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.MultipleFieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.details.CodeUnitDetailsProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.parent.StandardParentTable;
import apex.jorje.services.MyInterner;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * equals and hashCode are not overridden here; code needing type equivalence can use the wrapper
 * from getEquivalenceWrapper, which compares through TypeInfoEquivalence.
 */
public abstract class AbstractTypeInfo implements TypeInfo {

    private static final Equivalence<TypeInfo> TYPE_INFO_WRAPPER = new TypeInfoEquivalence();

    private final String apexName;
    private final String bytecodeMethodName;
    private final String bytecodeName;
    private final String typeSignature;

    private final TypeInfo enclosingType;
    private final Namespace namespace;
    private final ModifierGroup modifiers;

    private final BasicType basicType;

    private final UnitType unitType;

    private final boolean resolved;
    /**
     * Each table is an Initializer taking the owning type, so a table can be derived from the
     * finished TypeInfo, for example from its supertype, as FlowInterviewTypeInfo does for its
     * methods.
     */
    private final Initializer<ParentTable, TypeInfo> parents;
    private final Initializer<FieldTable, TypeInfo> fields;

    private final Initializer<MethodTable, TypeInfo> methods;

    // of these methods which are virtual
    private final Initializer<MethodTable, TypeInfo> virtualMethods;

    /**
     * Only ever assigned through the builder's setCodeUnitDetails, so it is always wrapped by
     * Initializers.memoize; it defaults to CodeUnitDetailsProvider.NONE.
     */
    private final Initializer<CodeUnitDetails, TypeInfo> codeUnit;

    /**
     * Made once per instance in the constructor by wrapping this with the shared
     * TypeInfoEquivalence.
     */
    private final Equivalence.Wrapper<TypeInfo> typeComparator;

    public AbstractTypeInfo(Builder<? extends Builder, ? extends AbstractTypeInfo> builder) {
        apexName = MyInterner.intern(builder.apexName);
        bytecodeName = MyInterner.intern(builder.bytecodeName);
        // With no method name given, the bytecode name is reused, e.g. bytecodeName set and
        // bytecodeMethodName null gives both fields the same string.
        bytecodeMethodName = MyInterner.intern(MoreObjects.firstNonNull(builder.bytecodeMethodName, bytecodeName));
        // The builder derives the signature from its bytecode name when none was set, so the
        // bytecode name must be set before this call.
        typeSignature = MyInterner.intern(builder.getTypeSignature());
        resolved = builder.resolved;

        enclosingType = builder.enclosingType;
        namespace = builder.namespace;
        modifiers = builder.modifiers;

        parents = builder.parents;

        methods = builder.methods;
        // Types that never set virtual methods share the methods Initializer, so virtualMethods()
        // and methods() then return whatever that one Initializer yields.
        virtualMethods = MoreObjects.firstNonNull(builder.virtualMethods, methods);

        fields = builder.fields;

        unitType = builder.unitType;

        basicType = builder.basicType;
        codeUnit = builder.codeUnit;
        typeComparator = TYPE_INFO_WRAPPER.wrap(this);

        // These checks run only with Java assertions enabled; otherwise a missing kind, namespace
        // or table surfaces later as a null getter result or a NullPointerException in a table
        // accessor. buildResolved fills all of these except the two names.
        assert apexName != null: "no apex name defined";
        assert bytecodeName != null : "no bytecode name defined";
        assert unitType != null : "no unit type defined";
        assert basicType != null : "no basic type defined";
        assert namespace != null : "no namespace defined";
        assert parents != null : "no parents defined";
        assert methods != null : "no methods defined";
        assert fields != null : "no fields defined";
    }

    //================
    // Resolvable
    //================

    @Override
    public BasicType getBasicType() {
        return basicType;
    }

    @Override
    public String getBytecodeMethodName() {
        return bytecodeMethodName;
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public UnitType getUnitType() {
        return unitType;
    }

    @Override
    public MethodTable methods() {
        // Asks the Initializer on every call, passing this type; any caching is up to the
        // Initializer the builder supplied.
        return methods.get(this);
    }

    @Override
    public MethodTable virtualMethods() {
        return virtualMethods.get(this);
    }

    @Override
    public FieldTable fields() {
        return fields.get(this);
    }

    @Override
    public ParentTable parents() {
        return parents.get(this);
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return Collections.emptyList();
    }

    @Override
    public TypeInfo getEnclosingType() {
        return enclosingType;
    }

    @Override
    public Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper() {
        return typeComparator;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return codeUnit.get(this);
    }

    //================
    // TypeInfo
    //================

    @Override
    public String getBytecodeName() {
        return bytecodeName;
    }

    @Override
    public String getTypeSignature() {
        return typeSignature;
    }

    @Override
    public String getApexName() {
        return apexName;
    }

    //================
    // Object
    //================

    @Override
    public String toString() {
        return getApexName();
    }

    // Multiple levels of type hierarchy == trickyyyy
    public static abstract class Builder<B extends Builder, T extends AbstractTypeInfo>
                            implements TypeNameProvider
    {
        private String apexName;
        private String bytecodeName;
        private String bytecodeMethodName;

        private BasicType basicType;

        private Initializer<FieldTable, TypeInfo> fields;
        private Initializer<MethodTable, TypeInfo> methods;
        private Initializer<MethodTable, TypeInfo> virtualMethods;
        private Initializer<ParentTable, TypeInfo> parents;
        private Initializer<CodeUnitDetails, TypeInfo> codeUnit;
        private Namespace namespace;
        private UnitType unitType;
        private ModifierGroup modifiers;
        private boolean resolved;

        private TypeInfo enclosingType;
        private String typeSignature;

        /**
         * Starts resolved and with the NONE code-unit provider, so a type built without
         * setFileBase or setResolved(false) reports itself resolved.
         */
        protected Builder() {
            resolved = true;
            setCodeUnitDetails(CodeUnitDetailsProvider.NONE);
        }

        abstract public T build();

        /**
         * Fills unset tables, unit type, namespace, modifiers and basic type before building;
         * names and virtual methods stay as set, the latter falling back to methods in the
         * constructor.
         */
        public T buildResolved() {
            setResolvedDefaults();
            return build();
        }

        public B setResolved(boolean resolved) {
            this.resolved = resolved;
            // The unchecked (B) casts assume each concrete builder declares itself as B, as
            // ArgumentTypeInfo.Builder and FlowInterviewTypeInfo.Builder do, so chained calls keep
            // the subclass type.
            return (B) this;
        }

        public B setCodeUnitDetails(Initializer<CodeUnitDetails, TypeInfo> codeUnit) {
            // Every code-unit Initializer, including the constructor's default, passes through
            // Initializers.memoize here.
            this.codeUnit = Initializers.memoize(codeUnit);
            return (B) this;
        }

        public B setFileBase(SourceFile source, CompilationUnit compilationUnit) {
            return setFileBase(source, null, compilationUnit);
        }

        /**
         * The compilation unit's kind picks the field table: TRIGGER gets a StandardFieldTable,
         * every other kind a MultipleFieldTable. New method, virtual method and parent tables are
         * installed too. This overwrites earlier unit type, tables, modifiers, namespace,
         * enclosing type, code-unit details, names and basic type, so custom setters must come
         * after this call.
         */
        public B setFileBase(SourceFile source, TypeInfo enclosingType, CompilationUnit compilationUnit) {
            FieldTable fields;

            switch (compilationUnit.match(UnitType.TO_UNIT_TYPE)) {
                case TRIGGER:
                    fields = new StandardFieldTable();
                    break;
                default:
                    fields = new MultipleFieldTable();
            }

            setUnitType(compilationUnit.match(UnitType.TO_UNIT_TYPE));
            setFields(fields);
            setMethods(new StandardMethodTable());
            setVirtualMethods(new StandardMethodTable());
            setParents(new StandardParentTable());
            setModifiers(compilationUnit.match(new ModifiersMatchBlock()));
            setNamespace(source.getNamespace());
            setEnclosingType(enclosingType);
            // The details are made from the finished type together with the captured source and
            // compilation unit.
            setCodeUnitDetails(type -> new CodeUnitDetailsProvider.SourceCodeUnitDetails(type, source, compilationUnit));

            // left becomes the Apex name and right the bytecode name; the two-argument overload
            // passes null for enclosingType.
            Pair<String, String> typeNames = TypeNameFactory.create(source, enclosingType, compilationUnit);
            apexName = typeNames.left;
            bytecodeName = typeNames.right;

            // ASSUMPTION: every type defined in a file has a basic type of apex_object
            basicType = BasicType.APEX_OBJECT;

            return (B) this;
        }

        public B setEnclosingType(TypeInfo enclosingType) {
            this.enclosingType = enclosingType;
            return (B) this;
        }

        public B setModifiers(ModifierGroup modifiers) {
            this.modifiers = modifiers;
            return (B) this;
        }

        /**
         * Since getSimpleName is used, a nested Java class gets only its innermost name as Apex
         * name.
         */
        public B setNameViaClass(Class<?> clazz) {
            bytecodeName = StringUtil.toBytecodeName(clazz);
            apexName = clazz.getSimpleName();
            return (B) this;
        }

        public B setBytecodeMethodName(String bytecodeMethodName) {
            this.bytecodeMethodName = bytecodeMethodName;
            return (B) this;
        }

        public B setBasicType(BasicType basicType) {
            this.basicType = basicType;
            return (B) this;
        }

        public B setApexBytecodeName(String apexBytecodeName) {
            return (B) setApexName(apexBytecodeName).setBytecodeName(apexBytecodeName);
        }

        public B setParents(Initializer<ParentTable, TypeInfo> parents) {
            this.parents = parents;
            return (B) this;
        }

        public B setParents(ParentTable parents) {
            // Wraps a ready table with Initializers.ofInstance; the TypeInfo overloads below pass
            // the supertype and the interfaces, none when omitted, to ParentTableFactory.create.
            return setParents(Initializers.ofInstance(parents));
        }

        public B setParents(TypeInfo superType) {
            return setParents(superType, Collections.<TypeInfo>emptySet());
        }

        public B setParents(TypeInfo superType, TypeInfo... interfaces) {
            return setParents(superType, Arrays.<TypeInfo>asList(interfaces));
        }

        public B setParents(TypeInfo superType, Collection<TypeInfo> interfaces) {
            return setParents(ParentTableFactory.create(superType, interfaces));
        }

        public B setFields(Initializer<FieldTable, TypeInfo> fields) {
            this.fields = fields;
            return (B) this;
        }

        public B setFields(FieldTable fields) {
            return setFields(Initializers.ofInstance(fields));
        }

        public B setUnitType(UnitType unitType) {
            this.unitType = unitType;
            return (B) this;
        }

        protected Namespace getNamespace() {
            return namespace;
        }

        public B setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return (B) this;
        }

        public B setMethods(MethodTable methods) {
            return setMethods(Initializers.ofInstance(methods));
        }

        public B setMethods(Initializer<MethodTable, TypeInfo> methods) {
            this.methods = methods;
            return (B) this;
        }

        public B setVirtualMethods(MethodTable virtualMethods) {
            return setVirtualMethods(Initializers.ofInstance(virtualMethods));
        }

        public B setVirtualMethods(Initializer<MethodTable, TypeInfo> virtualMethods) {
            this.virtualMethods = virtualMethods;
            return (B) this;
        }

        /**
         * Only null fields are filled: e.g. a builder with methods set but no fields gets
         * FieldTable.EMPTY fields and keeps its methods.
         */
        protected B setResolvedDefaults() {
            fields = MoreObjects.firstNonNull(fields, FieldTable.EMPTY);
            methods = MoreObjects.firstNonNull(methods, MethodTable.EMPTY);
            parents = MoreObjects.firstNonNull(parents, StandardParentTable.EMPTY);
            unitType = MoreObjects.firstNonNull(unitType, UnitType.CLASS);
            namespace = MoreObjects.firstNonNull(namespace, Namespaces.EMPTY);
            // Read only when needed: the modifier types are built with their own group while
            // ModifierGroups, made of them, may still be initializing.
            modifiers = modifiers != null ? modifiers : ModifierGroups.GLOBAL_FINAL;
            basicType = MoreObjects.firstNonNull(basicType, BasicType.APEX_OBJECT);
            return (B) this;
        }

        //================
        // TypeNameProvider
        //================

        @Override
        public String getApexName() {
            return apexName;
        }

        @Override
        public String getBytecodeName() {
            return bytecodeName;
        }

        @Override
        public String getTypeSignature() {
            // Computed from the current bytecode name on first call and kept, so a later
            // setBytecodeName leaves it unchanged unless setTypeSignature is also called.
            return typeSignature == null
                   ? (typeSignature = TypeNameUtil.createTypeSignature(getBytecodeName()))
                   : typeSignature;
        }

        public B setApexName(String apexName) {
            this.apexName = apexName;
            return (B) this;
        }

        public B setTypeSignature(String typeSignature) {
            this.typeSignature = typeSignature;
            return (B) this;
        }

        public B setBytecodeName(String bytecodeName) {
            this.bytecodeName = bytecodeName;
            return (B) this;
        }

    }

}
