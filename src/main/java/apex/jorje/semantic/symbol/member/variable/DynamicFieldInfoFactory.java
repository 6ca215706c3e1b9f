/*
 * Static factory methods that each build one kind of DynamicFieldInfo, giving it a load emitter,
 * and for VF and flow properties also a store emitter, which writes JVM bytecode by pushing string
 * constants and emitting calls to built-in methods. Every method calls setType, so build needs no
 * SymbolResolver. Methods without a store emitter leave it null. Several methods take no modifiers
 * and instead use GLOBAL_STATIC or ONLY_GLOBAL.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ComponentMethods;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.SObjectDynamicMethods;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

@SfdcCalled
public final class DynamicFieldInfoFactory {

    @SfdcCalled
    public static DynamicFieldInfo createVfProperty(TypeInfo definingType, TypeInfo type,
            ModifierGroup modifiers, String propertyName, String name, boolean isAllowedInVfExpressions) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .isAllowedInVfExpressions(isAllowedInVfExpressions)
                .setLoadEmitter((emitter, info, context) -> {
                    // Pushes the property name from the factory arguments, then the field's own
                    // name, before the getter call for this field.
                    emitter.push(context.loc, propertyName);
                    emitter.push(context.loc, info.getName());
                    emitter.emit(context.loc, ComponentMethods.vfPropGetter(info));
                })
                .setStoreEmitter((emitter, info, context) -> {
                    // SWAP exchanges the top two operand stack entries before the field name is
                    // pushed, so the setter call sees them in the opposite order from how the
                    // caller left them.
                    emitter.emit(context.loc, Opcodes.SWAP);
                    emitter.push(context.loc, info.getName());
                    emitter.emit(context.loc, ComponentMethods.vfPropSetter(info));
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createFlowProperty(TypeInfo definingType, TypeInfo type,
            ModifierGroup modifiers, String name) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .setLoadEmitter((emitter, info, context) -> {
                    // The getter call carries no source location, unlike the VF property getter,
                    // which uses the context location.
                    emitter.emit(Locations.NONE, ComponentMethods.flowInterviewPropGetter(info));
                })
                .setStoreEmitter((emitter, info, context) -> {
                    // The swap uses the context location but the setter call uses none.
                    emitter.emit(context.loc, Opcodes.SWAP);
                    emitter.emit(Locations.NONE, ComponentMethods.flowInterviewPropSetter(info));
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribe(TypeInfo definingType, TypeInfo type,
            String name, String entityReference) {
        // Global static, with only a load emitter: pushes the entity reference string and calls
        // getSObjectType.
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter((emitter, info, context) -> {
                    emitter.push(context.loc, entityReference);
                    emitter.emit(context.loc, DatabaseMethods.getSObjectType());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createNoValidationOrCodeGenNeededField(
            TypeInfo definingType, TypeInfo type, String name) {
        // The NOOP load emitter means reading this field generates no bytecode, and it has no
        // store emitter.
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(DynamicFieldInfo.VariableEmitter.NOOP)
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createSObjectFieldDescribe(TypeInfo definingType, TypeInfo type,
            ModifierGroup modifiers, String name, String entityName, String entityFieldName, String entityFieldNamespace) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(modifiers)
                .setName(name)
                .setLoadEmitter((emitter, info, context) -> {
                    // Pushes entity name, field name and field namespace in that order, then emits
                    // the field token call, all without a source location.
                    emitter.push(Locations.NONE, entityName);
                    emitter.push(Locations.NONE, entityFieldName);
                    emitter.push(Locations.NONE, entityFieldNamespace);
                    emitter.emit(Locations.NONE, DatabaseMethods.getApexFieldToken());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createSObjectTypeDescribeResult(TypeInfo definingType,
            TypeInfo type, String name, String entityReference) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter((emitter, info, context) -> {
                    // Same start as createSObjectTypeDescribe. CHECKCAST then narrows the result
                    // to the SObject type so getTypeDescribe can be called on it.
                    emitter.push(context.loc, entityReference);
                    emitter.emit(context.loc, DatabaseMethods.getSObjectType());
                    emitter.emitType(context.loc, Opcodes.CHECKCAST, InternalTypeInfos.SCHEMA_SOBJECT_TYPE);
                    emitter.emit(context.loc, SObjectDynamicMethods.getTypeDescribe());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createDescribeResultFields(TypeInfo definingType,
            TypeInfo type) {
        // The name is fixed to lowercase fields, and reading emits only the getFields call.
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName("fields")
                .setLoadEmitter((emitter, info, context) -> {
                    emitter.emit(context.loc, SObjectDynamicMethods.getFields());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createDescribeResultFieldSets(TypeInfo definingType,
            TypeInfo type) {
        // The name is fixed to lowercase fieldsets, and reading emits only the getFieldSets call.
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName("fieldsets")
                .setLoadEmitter((emitter, info, context) -> {
                    emitter.emit(context.loc, SObjectDynamicMethods.getFieldSets());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createSchemaSObjectTypeFieldDescribe(TypeInfo definingType,
            TypeInfo type, String fieldName) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName(fieldName)
                .setLoadEmitter((emitter, info, context) -> {
                    // Pushes the field name, emits getFieldType, and then emits getFieldDescribe
                    // on that result, so there are two calls per read.
                    emitter.push(context.loc, fieldName);
                    emitter.emit(context.loc, SObjectDynamicMethods.getFieldType());
                    emitter.emit(context.loc, SObjectDynamicMethods.getFieldDescribe());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createSchemaSObjectTypeFieldSetDescribe(TypeInfo definingType,
            TypeInfo type, String fieldName) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName(fieldName)
                .setLoadEmitter((emitter, info, context) -> {
                    // Pushes the field name and emits getFieldSetType; unlike field describes, no
                    // describe call follows.
                    emitter.push(context.loc, fieldName);
                    emitter.emit(context.loc, SObjectDynamicMethods.getFieldSetType());
                })
                .build();
    }

    @SfdcCalled
    public static DynamicFieldInfo createNameField(TypeInfo definingType, TypeInfo type,
            String fieldName) {
        return DynamicFieldInfo.builder()
                .setDefiningType(definingType)
                .setType(type)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName(fieldName)
                .setLoadEmitter((emitter, info, context) -> {
                    // Reading only pushes the field name as a string constant.
                    emitter.push(context.loc, fieldName);
                })
                .build();
    }
}
