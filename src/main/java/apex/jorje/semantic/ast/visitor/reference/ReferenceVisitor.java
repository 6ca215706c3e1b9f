/*
 * Walks one code unit's AST and records, per referring type, each dependency it finds on a type
 * outside the referring type's own unit. Each visit method pulls a referring type and a referred
 * type out of its node and hands them to checkAndAddReferenceRelationship. Nodes covered are
 * parent types, static call targets, constructed objects, field accesses, DML targets, declared
 * locals, catch variables, fields and method signatures. That method expands the referred type
 * through ReferencedTypeVisitor, drops results in the referring unit, and stores the rest in the
 * multimap. When a stored type's unit already has errors, it appends a SemanticException to the
 * visited unit. Callers read the results afterwards through getReferenceDependencyMap.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableUtil;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Catalogues the references that each type has to other types.
 * These references can be used to determine the "related files" of a given file.
 * It can also be used to determine build order / for build propagation if a codeunit brought errors to another where
 * the errors aren't fixed, but the valid codeunit should compile by itself if it doesn't reference the broken one.
 */
public class ReferenceVisitor extends AstVisitor<SymbolScope> {
    /**
     * Keyed by referring type, with a list of dependencies for each key. The referring type isn't
     * always the visited type; for example, declarations are keyed by their own defining type.
     */
    private final ListMultimap<TypeInfo, ExternalDependency> referenceDependencyMap;
    /**
     * Type of the unit being visited. Expressions and DML use it as the referring type, and
     * propagated errors go to its unit.
     */
    private final TypeInfo type;
    /**
     * Must map the visited type to its unit whenever a referred unit with errors is found, because
     * that unit receives the propagated error.
     */
    private final Map<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    public ReferenceVisitor(TypeInfo type, Map<TypeInfo, CodeUnit> typeInfoToCodeUnit) {
        this.type = type;
        this.typeInfoToCodeUnit = typeInfoToCodeUnit;
        this.referenceDependencyMap = ArrayListMultimap.create();
    }

    @Override
    public boolean defaultVisit() {
        return true;
    }

    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        // catching 'extends'
        for (TypeInfo type : MoreIterables.parentTypes(node.getDefiningType())) {
            checkAndAddReferenceRelationship(node.getDefiningType(), type, node.getLoc());
        }
        return true;
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        // catching 'extends'
        for (TypeInfo type : MoreIterables.parentTypes(node.getDefiningType())) {
            checkAndAddReferenceRelationship(node.getDefiningType(), type, node.getLoc());
        }
        return true;
    }

    /**
     * The trigger depends on the SObject type it fires on. ReferencedTypeVisitor always keeps
     * SObject types, so the target survives expansion.
     */
    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        TypeInfo triggerTypeInfo = node.getDefiningType();
        TypeInfo sobjectTypeInfo = node.getTargetType();

        checkAndAddReferenceRelationship(triggerTypeInfo, sobjectTypeInfo, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(ReferenceExpression node, SymbolScope scope) {
        // catching references like MyObj.blah, MyObj.Field, etc
        Optional<Variable> previous = Optional.empty();
        // Walks the chain left to right, flagging each variable when the one just before it is a
        // foreign key. The first variable is never flagged. In a.b.c, b is flagged if a is a
        // foreign key and c if b is.
        for (Variable fieldInfo : node.getVariables()) {
            variableVisit(fieldInfo, previous.map(VariableUtil::isForeignKey).orElse(false));
            previous = Optional.of(fieldInfo);
        }
        return true;
    }

    @Override
    public boolean visit(MethodCallExpression node, SymbolScope scope) {
        MethodInfo methodInfo = node.getMethod();

        TypeInfo definingType = methodInfo.getDefiningType();

        // The boolean result is ignored; the call records its own DML dependency when it
        // recognises a Database method.
        validateDatabaseMethods(methodInfo, node.getInputParameters(), node.getLoc());

        // Only static calls add a dependency on the method's owner. Instance calls reach other
        // types through their receiver expressions instead.
        if (methodInfo.getInvocationType() == InvocationType.STATIC) {
            // catching static calls to other classes, like MyClass.blah()
            checkAndAddReferenceRelationship(type, definingType, node.getLoc());
        }

        // This loop variable shadows the field type, and the entries are keyed by the method's
        // defining type rather than the visited type.
        for (TypeInfo type : methodInfo.getParameterTypes()) {
            // should catch method parameter types defined by external code units
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }
        return true;
    }

    @Override
    public boolean visit(NewObjectExpression node, SymbolScope scope) {
        // Constructing an object makes the visited type depend on the constructed type.
        checkAndAddReferenceRelationship(type, node.getType(), node.getLoc());
        return true;
    }

    @Override
    public boolean visit(NewKeyValueObjectExpression node, SymbolScope scope) {
        // lhs of an assignment in key-value object creation (like foo in `x = new Contact(foo=y)`)
        checkAndAddReferenceRelationship(type, node.getType(), node.getLoc());

        // Each named field with resolved SObjectFieldInfo adds a dependency on that field's
        // declaring type, carrying the field as the variable. Parameters without field info add
        // nothing more.
        for (NewKeyValueObjectExpression.NameValueParameter parameter : node.getParameters()) {
            SObjectFieldInfo info = parameter.getFieldInfo();
            if (info != null) {
                checkAndAddReferenceRelationship(type, info.getDefiningType(), node.getLoc(), ReferenceInfo.builder().setVariable(
                        info).build());
            }
        }

        return true;
    }

    /**
     * Only FIELD and DYNAMIC members record anything. The dependency is on the variable's
     * declaring type at the variable's own location, and the variable travels in the
     * ReferenceInfo.
     */
    private void variableVisit(Variable variable, boolean isReferencedViaForeignKey) {
        // variable visiting - there are many different ways that a field on another object can be referenced
        if (variable.getMemberType() == Member.Type.FIELD || variable.getMemberType() == Member.Type.DYNAMIC) {
            checkAndAddReferenceRelationship(type, variable.getDefiningType(),
                    variable.getLoc(),
                    ReferenceInfo.builder()
                            .setVariable(variable)
                            .setReferencedViaForeignKey(isReferencedViaForeignKey)
                            .build());
        }
    }

    /**
     * Returns the live multimap held by this visitor, not a copy.
     */
    public ListMultimap<TypeInfo, ExternalDependency> getReferenceDependencyMap() {
        return referenceDependencyMap;
    }

    /**
     * Treats static methods on the Database type like DML statements. The first argument's type,
     * after TypeInfoUtil.peelType, is the referred type, and the canonical method name picks the
     * operation. Database.insert(records), for example, records an INSERT dependency on the peeled
     * type of records. Returns true only when a dependency was submitted; other calls, calls with
     * no arguments and unlisted names return false.
     */
    private boolean validateDatabaseMethods(MethodInfo methodInfo, List<Expression> inputParameters, Location loc) {
        if (TypeInfoEquivalence.isEquivalent(methodInfo.getDefiningType(), InternalTypeInfos.DATABASE)
                && methodInfo.getInvocationType() == InvocationType.STATIC) {
            // With no arguments there is no target type to record.
            if (inputParameters.isEmpty()) {
                return false;
            }
            TypeInfo paramType = TypeInfoUtil.peelType(inputParameters.get(0).getType());
            ReferenceInfo referenceInfo = null;
            switch (methodInfo.getCanonicalName()) {
                case "insert":
                    referenceInfo = ReferenceInfo.builder().setDmlOperation(DmlOperation.INSERT).build();
                    break;
                case "merge":
                    referenceInfo = ReferenceInfo.builder().setDmlOperation(DmlOperation.MERGE).build();
                    break;
                case "update":
                    referenceInfo = ReferenceInfo.builder().setDmlOperation(DmlOperation.UPDATE).build();
                    break;
                case "delete":
                    referenceInfo = ReferenceInfo.builder().setDmlOperation(DmlOperation.DELETE).build();
                    break;
                // With a second argument, that argument is treated as a Schema.SObjectField and
                // resolved by the helper. A one-argument upsert records only the operation.
                case "upsert":
                    referenceInfo = inputParameters.size() > 1
                            ? getReferenceInfoForSchemaSObjectFieldUpsert(inputParameters)
                            : ReferenceInfo.builder().setDmlOperation(DmlOperation.UPSERT).build();
                    break;
                case "undelete":
                    referenceInfo = ReferenceInfo.builder().setDmlOperation(DmlOperation.UNDELETE).build();
                    break;
                default:
                    // do nothing
                    break;
            }

            // Names outside the listed operations leave referenceInfo null and record nothing.
            if (referenceInfo != null) {
                checkAndAddReferenceRelationship(type, paramType, loc, referenceInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Evaluates the second argument with ValueScope, handing the variable of any variable
     * expression to SchemaSObjectFieldReferenceVisitor. If evaluation yields null, a plain UPSERT
     * info is returned instead, so the result is never null.
     */
    private ReferenceInfo getReferenceInfoForSchemaSObjectFieldUpsert(List<Expression> inputParameters) {
        // we should aim to capture the 2nd SchemaSobjectField parameter in DmlUpsert
        Expression fieldParameter = inputParameters.get(1);

        ReferenceInfo evaluatedReferenceInfo = ValueScope.evaluate(fieldParameter, new AstVisitor<ValueScope<ReferenceInfo>>() {
            @Override
            public boolean visit(VariableExpression node, ValueScope<ReferenceInfo> scope) {
                node.getVariable().accept(new SchemaSObjectFieldReferenceVisitor(scope), null);
                return true;
            }
        }, null);

        return evaluatedReferenceInfo != null
                ? evaluatedReferenceInfo
                : ReferenceInfo.builder().setDmlOperation(DmlOperation.UPSERT).build();
    }

    /**
     * True when the referred type's top-level type is equivalent to the referring type. Referring
     * type Outer with referred type Outer.Inner gives top level Outer, so the result is true.
     */
    private boolean isMyCodeUnit(TypeInfo referringType, TypeInfo referredType) {
        return TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(referredType), referringType);
    }

    /**
     * Records a reference without extra detail, using the shared empty ReferenceInfo.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Location loc) {
        checkAndAddReferenceRelationship(referringType, referredType, loc, ReferenceInfo.empty());
    }

    /**
     * Expands the referred type into dependency types, then for each one outside the referring
     * unit stores an entry with the same location and info and checks its unit for errors.
     */
    private void checkAndAddReferenceRelationship(TypeInfo referringType, TypeInfo referredType, Location loc,
                                                  ReferenceInfo referenceInfo) {
        List<TypeInfo> typeInfos = findApexDependencies(referringType,
                ExternalDependency.create(referredType, loc, referenceInfo));
        // Errors always go to the visited unit, even when referringType is some other type, such
        // as a method's declaring type.
        CodeUnit currentCodeUnit = typeInfoToCodeUnit.get(type);
        for (TypeInfo typeInfo : typeInfos) {
            if (isMyCodeUnit(referringType, typeInfo)) {
                // only add it if it's a different code unit
                continue;
            }
            // The stored dependency carries the expanded type, for example Foo for a referred
            // List<Foo>.
            referenceDependencyMap.put(referringType, ExternalDependency.create(typeInfo, loc, referenceInfo));
            propagateInvalidDependencyErrors(loc, currentCodeUnit, typeInfo);
        }
    }

    /**
     * If the referred type's unit has errors, adds one SemanticException at this reference to the
     * visited unit, built from the first of those errors.
     */
    private void propagateInvalidDependencyErrors(Location loc, CodeUnit currentCodeUnit, TypeInfo typeInfo) {
        // make sure the reference isn't broken - and if it is, note that
        CodeUnit otherCodeUnit = typeInfoToCodeUnit.get(typeInfo);
        if (otherCodeUnit != null && !otherCodeUnit.getErrors().isEmpty()) {
            CompilationException exception = MoreIterables.getFirst(otherCodeUnit.getErrors().get());
            // Anonymous units get the raw message; other units get it wrapped in the
            // dependent.class.invalid label together with the referred type's Apex name.
            String errorMessage = currentCodeUnit.getType().getUnitType() == UnitType.ANONYMOUS
                    ? exception.getError()
                    : I18nSupport.getLabel("dependent.class.invalid", typeInfo.getApexName(),
                            exception.getError());
            currentCodeUnit.getErrors().get().add(
                    new SemanticException(loc, errorMessage));
        }
    }

    /**
     * Returns an empty list when the referred type is in the referring unit or this exact
     * dependency is already recorded. Otherwise returns the referred type's expansion, but only if
     * the referring type itself expands to a non-empty list. Referring types that
     * ReferencedTypeVisitor ignores therefore record nothing.
     */
    private List<TypeInfo> findApexDependencies(TypeInfo referringType, ExternalDependency dependency) {
        // we need the top level type
        if (isMyCodeUnit(referringType, dependency.getTypeInfo())
                || referenceDependencyMap.containsEntry(referringType, dependency)) {
            return Collections.emptyList();
        } else {
            List<TypeInfo> referredTypes = dependency.getTypeInfo().accept(ReferencedTypeVisitor.get());
            List<TypeInfo> referringTypes = referringType.accept(ReferencedTypeVisitor.get());
            if (!referringTypes.isEmpty()) {
                return referredTypes;
            }
        }
        return Collections.emptyList();
    }

    // VisitVariable
    @Override
    public boolean visit(VariableExpression node, SymbolScope scope) {
        // The null default covers an empty reference chain; in that case the variable isn't
        // treated as reached through a foreign key.
        Variable lastVariable = Iterables.getLast(node.getReferenceExpression().getVariables(), null);
        boolean isReferencedViaForeignKey = Optional.ofNullable(lastVariable).map(VariableUtil::isForeignKey).orElse(false);
        variableVisit(node.getVariable(), isReferencedViaForeignKey);
        return true;
    }

    /**
     * Each DML statement makes the visited type depend on the type of the statement's expression,
     * tagged with the matching operation.
     */
    @Override
    public boolean visit(DmlDeleteStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setDmlOperation(DmlOperation.DELETE).build());
        return true;
    }

    @Override
    public boolean visit(DmlInsertStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setDmlOperation(DmlOperation.INSERT).build());
        return true;
    }

    @Override
    public boolean visit(DmlMergeStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setDmlOperation(DmlOperation.MERGE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUndeleteStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setDmlOperation(DmlOperation.UNDELETE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUpdateStatement node, SymbolScope scope) {
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                ReferenceInfo.builder().setDmlOperation(DmlOperation.UPDATE).build());
        return true;
    }

    @Override
    public boolean visit(DmlUpsertStatement node, SymbolScope scope) {
        TypeInfo entityType = node.getExpression().getType();
        // When the upsert names a field, a synthetic SObjectFieldInfo is built on the entity type,
        // typed as SCHEMA_SOBJECT_FIELD, so the recorded info names that field. Without a field
        // the variable stays null.
        FieldInfo fieldInfo = node.getFieldIdentifier().isPresent()
                ? SObjectFieldInfo.builder()
                .setDefiningType(entityType)
                .setType(InternalTypeInfos.SCHEMA_SOBJECT_FIELD)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .setName((node.getFieldIdentifier().get()).field.value)
                .build()
                : null;
        checkAndAddReferenceRelationship(type, node.getExpression().getType(), node.getLoc(),
                // implicit
                ReferenceInfo.builder()
                        .setVariable(fieldInfo)
                        .setDmlOperation(DmlOperation.UPSERT)
                        .build());
        return true;
    }

    @Override
    public boolean visit(VariableDeclaration node, SymbolScope scope) {
        // Keyed by the local's defining type, so that type's own unit is what gets excluded.
        TypeInfo definingType = node.getLocalInfo().getDefiningType();
        TypeInfo varType = node.getLocalInfo().getType();
        // catches explicit declarations of new variables like new MyClass().blah(), MyClass x,
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(CatchBlockStatement node, SymbolScope scope) {
        // catches the type of the caught exception variable, like catch (MyException e)
        TypeInfo definingType = node.getVariable().getDefiningType();
        TypeInfo varType = node.getVariable().getType();
        checkAndAddReferenceRelationship(definingType, varType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(Field node, SymbolScope scope) {
        // field declaration, like MyType field;
        TypeInfo definingType = node.getFieldInfo().getDefiningType();
        TypeInfo fieldType = node.getFieldInfo().getType();
        checkAndAddReferenceRelationship(definingType, fieldType, node.getLoc());
        return true;
    }

    @Override
    public boolean visit(Method node, SymbolScope scope) {
        // NOTE: this is only capturing the *defining* type
        TypeInfo definingType = node.getMethodInfo().getDefiningType();

        // MoreIterables.methodTypes supplies the types checked. The loop variable shadows the
        // field type, and entries are keyed by the method's defining type.
        for (TypeInfo type : MoreIterables.methodTypes(node.getMethodInfo())) {
            // should catch method parameter types defined by external code units
            checkAndAddReferenceRelationship(definingType, type, node.getLoc());
        }

        return true;
    }
}
