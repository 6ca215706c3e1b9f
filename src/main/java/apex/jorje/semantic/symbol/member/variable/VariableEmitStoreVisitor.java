/*
 * Emits JVM bytecode that stores the value on the operand stack into whichever kind of variable it
 * visits: locals, instance or static fields, properties, trigger members, SObject fields and
 * dynamic fields. For owned members, each visit first gets the owner into place beneath the value,
 * using ALOAD 0, the trigger instance or a SWAP, and then issues the store instruction or setter
 * call. Non-initial stores to final locals, fields and trigger fields first load the current value
 * and pass it to SystemMethods.checkFinal; for instance fields and trigger fields this happens
 * only when the target version is V160 or later.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.Version;

import com.google.common.base.MoreObjects;

import org.objectweb.asm.Opcodes;

/**
 * Generate the appropriate codegen for storing into a variable.
 */
public class VariableEmitStoreVisitor implements VariableVisitor<Void> {
    /**
     * Only its defining type is read, as the caller type when looking up a proxy setter.
     */
    private final VariableExpression expression;
    private final Emitter emitter;

    public VariableEmitStoreVisitor(VariableExpression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // An initial store skips the final check; a later store loads the slot's current value and
        // hands it to checkFinal before ASTORE overwrites the slot.
        if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfos.FINAL)) {
            // Only need to check when it's already defined
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, info.getPosition(emitter));
            emitter.emit(Locations.NONE, SystemMethods.checkFinal());
        }

        // Local variables. Easy.
        emitter.emitVar(context.loc, Opcodes.ASTORE, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfos.FINAL)) {
                // Only need to check when it's already defined
                emitter.emitField(Locations.NONE, Opcodes.GETSTATIC, info);
                emitter.emit(Locations.NONE, SystemMethods.checkFinal());
            }

            emitter.emitField(context.loc, Opcodes.PUTSTATIC, info);
        } else {
            // On a non-initial store the owner sits above the value, so the owner is pushed first
            // if the field starts the chain, and SWAP turns [value, owner] into [owner, value] for
            // PUTFIELD; an initial store expects that order already.
            if (!context.isInitialStore) {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
                }

                emitter.emit(context.loc, Opcodes.SWAP);
            }

            // Stack trace: [owner, value] SWAP gives [value, owner], DUP gives [value, owner,
            // owner], GETFIELD gives [value, owner, current]; once checkFinal has taken the
            // current value, SWAP restores [owner, value] for PUTFIELD.
            if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfos.FINAL)
                    && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
                // Only need to check when it's already defined and for versions >= 160
                emitter.emit(Locations.NONE, Opcodes.SWAP);
                emitter.emit(Locations.NONE, Opcodes.DUP);
                emitter.emitField(Locations.NONE, Opcodes.GETFIELD, info);
                emitter.emit(Locations.NONE, SystemMethods.checkFinal());
                emitter.emit(Locations.NONE, Opcodes.SWAP);
            }
            emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
        }

        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        // A static property needs no owner; an instance property gets the same this-then-SWAP
        // arrangement as an instance field, again only on a non-initial store.
        if (!info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            if (!context.isInitialStore && context.previous == IdentifierContext.NONE) {
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }
            if (!context.isInitialStore) {
                emitter.emit(context.loc, Opcodes.SWAP);
            }
        }

        if (info == emitter.emitRawProperty()) {
            // Special case where we are in the getter or setter and we need to emit the actual
            // field. So just get the backing field and emit directly without the getter/setter.
            FieldInfo fieldInfo = info.getUnderlyingField();
            // The backing field's own static modifier picks PUTSTATIC or PUTFIELD, apart from the
            // property's modifier checked above.
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.PUTSTATIC, fieldInfo);
            } else {
                emitter.emitField(context.loc, Opcodes.PUTFIELD, fieldInfo);
            }
        } else {
            MethodInfo setter = info.getProperty().getSetter();

            // Check for a proxy method from a template; if it exists, use it in the codegen
            // instead of the regular asm method
            MethodInfo proxy =
                    emitter
                            .getProxyMethodTable()
                            .get(context.loc, expression.getDefiningType(), info.getDefiningType(), setter);
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : setter.getAsmMethod();

            emitter.emit(context.loc, asmMethod);
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // A trigger field always stores into the current trigger instance cast to its declaring
        // type, whatever context.previous or isInitialStore say, so the stack becomes [value,
        // trigger].
        emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
        emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());

        // DUP and GETFIELD load the field's current value for checkFinal, leaving [value,
        // trigger], which the SWAP below turns into [trigger, value] for PUTFIELD.
        if (!context.isInitialStore && info.getModifiers().has(ModifierTypeInfos.FINAL)
                && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
            // Only need to check when it's already defined and for versions >= 160
            emitter.emit(Locations.NONE, Opcodes.DUP);
            emitter.emitField(Locations.NONE, Opcodes.GETFIELD, info);
            emitter.emit(Locations.NONE, SystemMethods.checkFinal());
        }
        emitter.emit(Locations.NONE, Opcodes.SWAP);
        emitter.emitField(context.loc, Opcodes.PUTFIELD, info);

        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (info == emitter.emitRawProperty()) {
            // special case where we are in the getter or setter and we need to emit the actual field
            // so just get the backing field and emit directly without the getter/setter
            if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.PUTSTATIC, info);
            } else {
                // Only a member that starts the chain fetches the trigger instance here; otherwise
                // the owner is expected already on the stack, and no SWAP is done.
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
                    emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());
                    emitter.emit(Locations.NONE, Opcodes.SWAP);
                }
                emitter.emitField(context.loc, Opcodes.PUTFIELD, info);
            }
        } else {
            // A setter call through a trigger always uses the fresh trigger instance and the
            // setter's own method, with no proxy lookup.
            emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
            emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());
            emitter.emit(Locations.NONE, Opcodes.SWAP);
            emitter.emit(context.loc, info.getProperty().getSetter().getAsmMethod());
        }

        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // The SObject type that opened the chain, when recorded, picks the emit helpers; otherwise
        // the field's own defining type does.
        SObjectTypeInfo.MethodsForEmit methods =
                SObjectTypeInfoUtil.getMethodsForEmit(
                        MoreObjects.firstNonNull(context.firstSObjectTypeInfo, info.getDefiningType()));

        // SWAP reverses the top two entries, then the field's bytecode name is pushed as the last
        // argument to the SObject set-value method.
        emitter.emit(context.loc, Opcodes.SWAP);
        emitter.push(context.loc, info.getBytecodeName());
        emitter.emit(context.loc, methods.setValueMethod());
        return null;
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // Always throws; VariableValidateStoreVisitor reports every store into a list peel as
        // illegal.
        throw new UnsupportedOperationException("can't write to list peels");
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // A null store emitter emits nothing at all; the store validator reports such fields as
        // illegal stores.
        if (info.getStoreEmitter() != null) {
            info.getStoreEmitter().emit(emitter, info, context);
        }

        return null;
    }
}
