/*
 * Central bytecode writer: every instruction goes to the generator of the method context on top of
 * the method stack. Most emit and push calls first run emitLineNumber, which flushes any pending
 * box or unbox and records line numbers and coverage locations on the type context on top of the
 * type stack. Boxing and unboxing are deferred: box and unbox only record a pending conversion,
 * and an opposite request for the same type cancels it, so no instructions result. The emitter
 * also owns the loop, try/catch/finally, type and method stacks, which must be empty again between
 * units, as assertEmpty checks.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.MethodStack.MethodContext;
import apex.jorje.semantic.ast.context.TypeStack.TypeContext;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class Emitter {
  /**
   * Handle to a static bootstrap method on the internal System type, taking lookup, name and
   * method type and returning a CallSite; emit(Location, AsmMethod) uses it for methods whose
   * opcode is -1.
   */
  private static final Handle BOOTSTRAP_METHOD = new Handle(Opcodes.H_INVOKESTATIC, InternalTypeInfos.SYSTEM.getBytecodeName(), "bootstrap",
      "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;");

  private final TryCatchFinallyStack tryCatchFinallyStack;
  private final LoopStack loopStack;
  private final TypeStack typeStack;
  private final MethodStack methodStack;
  private final AnnotationVisitor annotationVisitor;
  private final ProxyMethodTable proxyMethodTable;
  private FieldInfo emitRawProperty;

  /**
   * Holds at most one visitor; setVariableVisitor refuses to replace an installed one.
   */
  private VariableVisitor<?> variableVisitor;

  /**
   * When true, lines emitted are recorded as suppressed code locations, just as when the current
   * method context asks for suppression.
   */
  private boolean suppressLocation;

  /**
   * Must be null again once a unit is finished, since assertEmpty expects it.
   */
  private CodeUnit codeUnit;

  public Emitter() {
    this.emitRawProperty = null;
    this.suppressLocation = false;
    this.tryCatchFinallyStack = new TryCatchFinallyStack(this);
    this.loopStack = new LoopStack(this);
    this.typeStack = new TypeStack();
    this.methodStack = new MethodStack();
    this.annotationVisitor = new AnnotationVisitor();
    this.proxyMethodTable = new ProxyMethodTable(this);
  }

  public TryCatchFinallyStack getTryCatchFinallyStack() {
    return tryCatchFinallyStack;
  }

  public LoopStack getLoopStack() {
    return loopStack;
  }

  public TypeStack getTypeStack() {
    return typeStack;
  }

  public MethodStack getMethodStack() {
    return methodStack;
  }

  public AnnotationVisitor getAnnotationVisitor() {
    return annotationVisitor;
  }

  /**
   * Every stack must have been popped back to empty and the code unit cleared. Because these are
   * assert statements, nothing is checked unless assertions are enabled.
   */
  public void assertEmpty() {
    assert tryCatchFinallyStack.isEmpty();
    assert loopStack.isEmpty();
    assert typeStack.isEmpty();
    assert methodStack.isEmpty();
    assert codeUnit == null;
  }

  public CodeUnit getCodeUnit() {
    return codeUnit;
  }

  public void setCodeUnit(CodeUnit codeUnit) {
    this.codeUnit = codeUnit;
  }

  public boolean getSuppressLocation() {
    return suppressLocation;
  }

  public void setSuppressLocation(boolean suppressed) {
    this.suppressLocation = suppressed;
  }

  public FieldInfo emitRawProperty() {
    return emitRawProperty;
  }

  public void setEmitRawProperty(FieldInfo property) {
    this.emitRawProperty = property;
  }

  /**
   * For a real location this flushes pending conversions, places a label mapped to the source
   * line, then updates coverage bookkeeping. For a location that is not real it only flushes
   * pending conversions.
   */
  private void emitLineNumber(Location loc) {
    if (Locations.isReal(loc)) {
      // Emit the pending boxing/unboxing BEFORE tagging knownCodeLocations, so they
      // are available to the next statements, even though they are out of sequence
      // in the emitted bytecode
      emitPending();

      Label label = new Label();
      emit(label);
      methodStack.peek().getGeneratorAdapter().visitLineNumber(loc.line, label);

      TypeContext typeContext = typeStack.peek();
      MethodContext methodContext = methodStack.peek();

      boolean added = typeContext.setKnownCodeLocations(loc.line);
      if (methodContext.shouldSuppressCodeLocations() || suppressLocation) {
        if (added) {
          typeContext.addSuppressedCodeLocation(loc.line);
        }
      } else {
        typeContext.removeSuppressedCodeLocation(loc.line);
      }
    } else {
      emitPending();
    }
  }

  /**
   * At most one of pendingBox and pendingUnbox is set, as asserted. The pending value is cleared
   * before emitBox or emitUnbox runs: those calls go through emitLineNumber back into this method,
   * and clearing first stops them from flushing it again endlessly.
   */
  private void emitPending() {
    MethodContext methodContext = methodStack.peek();

    if (methodContext.getPendingBox() != null) {
      assert methodContext.getPendingUnbox() == null;

      TypeInfo type = methodContext.getPendingBox();
      methodContext.setPendingBox(null);
      emitBox(type);
    } else if (methodContext.getPendingUnbox() != null) {
      TypeInfo type = methodContext.getPendingUnbox();
      methodContext.setPendingUnbox(null);
      emitUnbox(type);
    }
  }

  /**
   * If a box is pending, the two cancel and nothing is emitted. For example, box(INTEGER) then
   * unbox(INTEGER) leaves the int on the stack and never creates an Integer. Otherwise the unbox
   * waits for the next instruction or label.
   */
  public void unbox(TypeInfo unbox) {
    MethodContext methodContext = methodStack.peek();
    if (methodContext.getPendingBox() != null) {
      assert methodContext.getPendingBox() == unbox;
      methodContext.setPendingBox(null);
    } else {
      methodContext.setPendingUnbox(unbox);
    }
  }

  /**
   * Mirror of unbox: it cancels a pending unbox of the same type, otherwise it records a pending
   * box.
   */
  public void box(TypeInfo box) {
    MethodContext methodContext = methodStack.peek();
    if (methodContext.getPendingUnbox() != null) {
      assert methodContext.getPendingUnbox() == box;
      methodContext.setPendingUnbox(null);
    } else {
      methodContext.setPendingBox(box);
    }
  }

  /**
   * Emits a call to System.statementExecuted() with the line of the given location.
   */
  public void emitStatementExecuted(Location loc, boolean coverableLoc, boolean countLoc) {
    if (Locations.isReal(loc)) {
      // Coverable locations get a positive id, the others a negative one
      int sid = coverableLoc ? loc.line : -loc.line;

      // Only attach the real location when it should be counted
      Location cloverLoc = countLoc ? loc : Locations.NONE;
      // The id is pushed as an int and boxed; the box is deferred until the statementExecuted call
      // below flushes it. With countLoc false, Locations.NONE keeps this call from adding a
      // line-number entry or known code location.
      push(cloverLoc, sid);
      box(TypeInfos.INTEGER);
      emit(cloverLoc, SystemMethods.statementExecuted());
    }
  }

  public void emitAdditionalCodeLocation(Location loc, String filename, boolean propertyAccessor) {
    if (Locations.isReal(loc)) {
      // Skip lines that are already covered, unless this is a property accessor
      boolean isContained = typeStack.peek().addAdditionalCodeLocation(loc.line);
      if (propertyAccessor || !isContained) {
        // Arguments are pushed with no location, so the coverage call itself adds no line-number
        // entry.
        push(Locations.NONE, filename);
        push(Locations.NONE, loc.line);
        box(TypeInfos.INTEGER);
        emit(Locations.NONE, SystemMethods.additionalCodeLocationCovered());
      }
    }
  }

  public void emitField(Location loc, int opcode, String type, String field, String signature) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitFieldInsn(opcode, type, field, signature);
  }

  public void emitField(Location loc, int opcode, FieldInfo field) {
    emitField(loc, opcode, field.getDefiningType().getBytecodeName(),
        field.getBytecodeName(), field.getEmitType().getTypeSignature());
  }

  public void emitVar(Location loc, int opcode, int position) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitVarInsn(opcode, position);
  }

  public void emitJump(Location loc, int opcode, Label branch) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitJumpInsn(opcode, branch);
  }

  public void emitType(Location loc, int opcode, TypeInfo type) {
    emitType(loc, opcode, type.getBytecodeName());
  }

  public void emitType(Location loc, int opcode, String name) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitTypeInsn(opcode, name);
  }

  public void emitIinc(Location loc, int position, int value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitIincInsn(position, value);
  }

  public void emit(Location loc, int opcode) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().visitInsn(opcode);
  }

  public void emit(Location loc, AsmMethod method) {
    emitLineNumber(loc);
    // An opcode of -1 is emitted as invokedynamic through BOOTSTRAP_METHOD, using the signature's
    // name and descriptor; any other opcode becomes an ordinary method instruction.
    if (method.opcode == -1) {
      methodStack.peek().getGeneratorAdapter().visitInvokeDynamicInsn(
          method.signature.getName(), method.signature.getValue(), BOOTSTRAP_METHOD);
    } else {
      methodStack.peek().getGeneratorAdapter().visitMethodInsn(
          method.opcode, method.definingType, method.function,
          method.signature.getValue(), method.definerInterface);
    }
  }

  /**
   * Pending conversions are flushed before the label is placed; otherwise a conversion belonging
   * to the code before the label would also run for every jump to it.
   */
  public void emit(Label branch) {
    emitPending();
    methodStack.peek().getGeneratorAdapter().visitLabel(branch);
  }

  public void push(Location loc, String value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().push(value);
  }

  public void push(Location loc, int value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().push(value);
  }

  public void push(Location loc, long value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().push(value);
  }

  public void push(Location loc, double value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().push(value);
  }

  public void push(Location loc, boolean value) {
    emitLineNumber(loc);
    methodStack.peek().getGeneratorAdapter().push(value);
  }

  /**
   * Converts a boxed Integer, Long, Double or Boolean on the stack to its primitive through the
   * matching value method; other basic types emit nothing.
   */
  private void emitUnbox(TypeInfo type) {
    switch (type.getBasicType()) {
      case INTEGER:
        emit(Locations.NONE, IntegerMethods.intValue());
        break;
      case LONG:
        emit(Locations.NONE, LongMethods.longValue());
        break;
      case DOUBLE:
        emit(Locations.NONE, DoubleMethods.doubleValue());
        break;
      case BOOLEAN:
        emit(Locations.NONE, BooleanMethods.booleanValue());
        break;
      default:
        break;
    }
  }

  /**
   * Unlike the deferred box(), this emits the valueOf call at once, and it emits nothing for basic
   * types other than Integer, Long, Double and Boolean.
   */
  public void emitBox(TypeInfo type) {
    switch (type.getBasicType()) {
      case INTEGER:
        emit(Locations.NONE, IntegerMethods.valueOf());
        break;
      case LONG:
        emit(Locations.NONE, LongMethods.valueOf());
        break;
      case DOUBLE:
        emit(Locations.NONE, DoubleMethods.valueOf());
        break;
      case BOOLEAN:
        emit(Locations.NONE, BooleanMethods.valueOf());
        break;
      default:
        break;
    }
  }

  public void emitCatchBlock(Label start, Label end, Label handlerStart, TypeInfo type) {
    methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(start, end, handlerStart, type.getBytecodeName());
  }

  /**
   * A null catch type makes the handler catch every exception, which is how JVM bytecode registers
   * a finally handler.
   */
  public void emitFinallyBlock(Label start, Label end, Label handlerStart) {
    methodStack.peek().getGeneratorAdapter().visitTryCatchBlock(start, end, handlerStart, null);
  }

  /**
   * A fresh label placed here serves as both start and end of the variable's scope; a null name
   * emits nothing.
   */
  public void emitLocalVariable(String name, TypeInfo type, int position) {
    if (name != null) {
      Label end = new Label();
      emit(end);
      methodStack.peek().getGeneratorAdapter()
          .visitLocalVariable(name, type.getTypeSignature(), null, end, end, position);
    }
  }

  public ProxyMethodTable getProxyMethodTable() {
    return proxyMethodTable;
  }

  /**
   * Both this and getType read the type context on top of the type stack, so a type must have been
   * pushed.
   */
  public Version getVersion() {
    return getTypeStack().peek().getCodeUnitDetails().getVersion();
  }

  public TypeInfo getType() {
    return getTypeStack().peek().getType();
  }

  public VariableVisitor<?> getVariableVisitor() {
    return variableVisitor;
  }

  /**
   * Null clears the current visitor and returns false. A non-null visitor is installed and true
   * returned only when none is set; otherwise it is ignored and false returned.
   */
  public boolean setVariableVisitor(VariableVisitor variableVisitor) {
    if (variableVisitor == null) {
      this.variableVisitor = null;
      return false;
    }

    if (this.variableVisitor == null) {
      this.variableVisitor = variableVisitor;
      return true;
    }

    return false;
  }
}
