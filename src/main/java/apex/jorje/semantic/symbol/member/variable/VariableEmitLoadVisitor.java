package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * Generate the appropriate codegen for a variable call.
 */
public class VariableEmitLoadVisitor implements VariableVisitor<Void> {
    /**
     * The expression whose defining type is used to look up proxy getters.
     */
    private final Expression expression;
    private final Emitter emitter;
    @SuppressWarnings("checkstyle:VisibilityModifier")
    private final List<Label> branches;

    /**
     * One instance serves one expression; branch labels from earlier chain segments are kept for
     * the last segment of the same chain.
     */
    public VariableEmitLoadVisitor(Expression expression, Emitter emitter) {
        this.expression = expression;
        this.emitter = emitter;
        this.branches = new ArrayList<>();
    }

    @Override
    public Void visit(LocalInfo info, Context context) {
        // Local variables. Easy.
        emitter.emitVar(context.loc, Opcodes.ALOAD, info.getPosition(emitter));
        return null;
    }

    @Override
    public Void visit(StandardFieldInfo info, Context context) {
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            // Static types don't have context.
            emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
        } else {
            // Check and see if we're the first thing in the chain.  If we are, we have to
            // push "this" to the stack, putting the var in in the correct codegen order st
            // standard field
            if (context.previous == IdentifierContext.NONE) {
                // Slot 0 holds "this" in an instance method; later links in a chain already have
                // their receiver on the stack.
                emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
            }

            emitter.emitField(context.loc, Opcodes.GETFIELD, info);
        }

        return null;
    }

    @Override
    public Void visit(StandardPropertyInfo info, Context context) {
        if (context.previous == IdentifierContext.NONE && !info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            emitter.emitVar(context.loc, Opcodes.ALOAD, 0);
        }

        // Inside the property's own getter or setter, calling the getter again would recurse, so
        // the backing field is read directly.
        if (info == emitter.emitRawProperty()) {
            // Special case where we are in the getter or setter and we need to emit the actual
            // field. So just get the backing field and emit directly without the getter/setter.
            FieldInfo fieldInfo = info.getUnderlyingField();
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, fieldInfo);
            } else {
                emitter.emitField(context.loc, Opcodes.GETFIELD, fieldInfo);
            }
        } else {
            MethodInfo getter = info.getProperty().getGetter();

            // Check for a proxy method from a template; if it exists, use it in the codegen
            // instead of the regular asm method
            MethodInfo proxy =
                    emitter
                            .getProxyMethodTable()
                            .get(context.loc, expression.getDefiningType(), info.getDefiningType(), getter);

            // The proxy, when present, replaces the getter; the stack shape is the same either
            // way.
            AsmMethod asmMethod = proxy != null ? proxy.getAsmMethod() : getter.getAsmMethod();
            emitter.emit(context.loc, asmMethod);
        }

        return null;
    }

    @Override
    public Void visit(TriggerFieldInfo info, Context context) {
        // Trigger fields live on the trigger instance, so it is always pushed regardless of
        // position in the chain.
        emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
        emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());
        emitter.emitField(context.loc, Opcodes.GETFIELD, info);

        return null;
    }

    @Override
    public Void visit(TriggerPropertyInfo info, Context context) {
        if (info == emitter.emitRawProperty()) {
            // special case where we are in the getter or setter and we need to emit the actual field
            // so just get the backing field and emit directly without the getter/setter
            if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(context.loc, Opcodes.GETSTATIC, info);
            } else {
                if (context.previous == IdentifierContext.NONE) {
                    emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
                    emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());
                }
                emitter.emitField(context.loc, Opcodes.GETFIELD, info);
            }
        } else {
            emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
            emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, info.getDefiningType());
            emitter.emit(context.loc, info.getProperty().getGetter().getAsmMethod());
        }

        return null;
    }

    @Override
    public Void visit(SObjectFieldInfo info, Context context) {
        // Methods come from the first SObject type in the chain when known, otherwise from the
        // field's own defining type.
        SObjectTypeInfo.MethodsForEmit methods =
                SObjectTypeInfoUtil.getMethodsForEmit(
                        MoreObjects.firstNonNull(context.firstSObjectTypeInfo, info.getDefiningType()));

        // Intermediate links always fetch the value by name; only the last link picks a method by
        // category.
        if (!context.isLast) {
            // In the middle of the chain.  We should only need the FK ID itself and not the SObject to get the next ID or sobject.
            // This is natural for where we are at for the last FK in a single or single inner-child, but for an inner-list
            // this means that we are dealing with a List<{device__r={name=John Doe}}> and so on. So we now have a LIST<Map>
            emitter.push(context.loc, info.getBytecodeName());
            emitter.emit(context.loc, methods.getValueMethod());

            // this last part is kind of odd, it exists specifically for the single and inner-single case, where if the entire thing before this is null,
            // we want to return null; not an NPE.  For the list case, this turns into a call to .contains
            if (context.emitLast) {
                // DUP keeps a copy for the next link, since IFNULL consumes the value it tests.
                emitter.emit(context.loc, Opcodes.DUP);

                // go to a branch if value gets a null
                Label branch = new Label();
                emitter.emitJump(context.loc, Opcodes.IFNULL, branch);
                // The label is left unplaced here; it is placed after the last segment's read, so
                // a null link lands there with that null on the stack.
                branches.add(branch);
            }

            return null;
        }

        // if this is the last but we are supposed to emit it like this we should still only get the id
        // essentially, this is the origi of the alternative case we would have dealt with above.  The
        // expression said that it didn't need it, node still have it around.  Just get the id.
        if (context.isLast && !context.emitLast) {
            // Only the field name is pushed; the consuming code reads the value itself.
            emitter.push(context.loc, info.getBytecodeName());
            return null;
        }

        switch (info.getCategory()) {
            case FOREIGN_KEY:
                emitter.push(context.loc, info.getBytecodeName());
                emitter.emit(context.loc, methods.getValueMethod());
                break;
            case REGULAR:
                emitter.push(context.loc, info.getBytecodeName());
                emitter.emit(context.loc, methods.getRegularValueMethod());
                break;
            case AGGREGATE:
                // This should only be entered when the last item is a single value aggregate
                // list aggregates can be field chains but they are handled by the above
                assert SObjectTypeInfoUtil.isConcreteSObjectList(info.getType()) : "this should be a concrete sobject list";
                // The aggregate's element type is pushed by Apex name, along with the field name.
                TypeInfo type = CollectionTypeInfoUtil.getElementType(info.getType());

                emitter.push(context.loc, info.getName());
                emitter.push(context.loc, type.getApexName());
                emitter.emit(
                        context.loc,
                        expression.getOptions().isListForEachStatement
                                ? methods.getAggregateForSelectMethod()
                                : methods.getAggregateMethod());
                break;
            default:
                throw new UnexpectedCodePathException();
        }

        // now lets deal with this null issue for the last segment of the chain
        branches.forEach(emitter::emit);

        // A null list result, including one from an earlier null link, becomes a new empty list of
        // the field's type.
        if (CollectionTypeInfoUtil.isList(info.getType())) {
            // the idea for lists is that the item above us is the one that checked for null, so lets skip the next step
            // this is easy to see for a single and single->list case, infact, it is almost ovious that this case only
            // matters for the case where one of the sections of the chain has a list, that followed either a single or one
            // that has a list.  so the npe check should be skipped
            emitter.emit(context.loc, Opcodes.DUP);
            Label end = new Label();
            emitter.emitJump(context.loc, Opcodes.IFNONNULL, end);

            // lets dup and check if this is null, and if it is lets get a list to return, if not because we already
            // did the checking in the previous part, lets just go with that null
            emitter.emit(context.loc, Opcodes.POP);
            // NEW, DUP, then the constructor leaves one initialized list on the stack.
            emitter.emitType(context.loc, Opcodes.NEW, info.getType());
            emitter.emit(context.loc, Opcodes.DUP);
            emitter.emit(context.loc, ObjectMethods.constructor(info.getType()));

            emitter.emit(end);
        } else if (info.getType().equals(TypeInfos.BOOLEAN)) {
            // a null Boolean at the end of the chain is replaced by a boxed false
            emitter.emit(context.loc, Opcodes.DUP);
            Label end = new Label();
            emitter.emitJump(context.loc, Opcodes.IFNONNULL, end);

            emitter.emit(context.loc, Opcodes.POP);
            // Example: a.b.IsActive with a.b null yields Boolean false, not null.
            emitter.push(context.loc, false);
            emitter.emitBox(TypeInfos.BOOLEAN);
            emitter.emit(end);
        }
        // The runtime hands the value back as Object.
        TypeConversion.emit(context.loc, emitter, TypeInfos.OBJECT, info.getType());

        return null;
    }

    @Override
    public Void visit(SObjectListPeelInfo info, Context context) {
        // add a first sobject
        emitter.push(context.loc, info.getElementType().getBytecodeName());
        // Takes the first element of the SObject list, then loads the wrapped variable from it.
        emitter.emit(context.loc, ListMethods.getFirstSObjectBytecode());
        info.getVariable().accept(this, context);
        return null;
    }

    @Override
    public Void visit(DynamicFieldInfo info, Context context) {
        // Without a load emitter nothing is emitted; validation rejects such loads before this
        // point.
        if (info.getLoadEmitter() != null) {
            info.getLoadEmitter().emit(emitter, info, context);
        }

        return null;
    }
}
