/*
 * Static helpers for annotation rules. Two package-private overloads check a method's parameter
 * and return types, or a field's type, with Boolean TypeInfoVisitors, and add a node error for
 * each type a visitor rejects. validateHasTopLevelModifiers returns an error result unless a
 * top-level type is global, public or annotated as a test. Three predicates classify types for the
 * ConnectApi namespace and its serializer and deserializer annotations. None of the helpers holds
 * state.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class AnnotationRuleUtil {
  static void validate(
      MethodContext context,
      ModifierOrAnnotationTypeInfo modifier,
      TypeInfoVisitor<Boolean> parameterTypeVisitor,
      TypeInfoVisitor<Boolean> returnTypeVisitor
  ) {
    MethodInfo method = context.getMethodInfo();
    // Validate any parameters first
    for (TypeInfo parameter : method.getParameterTypes()) {
      // Each rejected parameter adds its own error, so a method with two unsupported parameter
      // types gets two errors.
      if (!parameter.accept(parameterTypeVisitor)) {
        context.addNodeError(
            I18nSupport.getLabel("method.does.not.support.parameter.type", new Object[]{modifier, parameter}));
      }
    }

    // Validate return type
    if (!method.getReturnType().accept(returnTypeVisitor)) {
      // The return type is checked even after parameter failures, so one call can add several
      // errors.
      context.addNodeError(
          I18nSupport.getLabel("method.does.not.support.return.type",
              new Object[]{modifier, method.getReturnType()}));
    }
  }

  static void validate(
      FieldContext context,
      ModifierOrAnnotationTypeInfo modifier,
      TypeInfoVisitor<Boolean> visitor
  ) {
    FieldInfo field = context.getFieldInfo();
    // A field has a single type, so at most one error is added.
    if (!field.getType().accept(visitor)) {
      context.addNodeError(I18nSupport.getLabel("field.does.not.support.type",
          new Object[]{modifier, field.getType()}));
    }
  }

  public static Result<Void> validateHasTopLevelModifiers(Compilation compilation) {
    // Only top-level types must be public, global or a test
    if (TypeInfoUtil.isTopLevel(compilation.getDefiningType())) {
      ModifierGroup modifiers = compilation.getDefiningType().getModifiers();
      // Any one of the three is enough: for example, a top-level class that is not public but
      // carries the test annotation passes.
      if (!modifiers.has(ModifierTypeInfos.GLOBAL)
          && !modifiers.has(ModifierTypeInfos.PUBLIC)
          && !modifiers.has(AnnotationTypeInfos.IS_TEST)) {
        return VoidResult.error(I18nSupport.getLabel("toplevel.must.be.public.or.global"));
      }
    }
    return VoidResult.of();
  }

  public static boolean isConnectApiAndNotBatchResult(TypeInfo type) {
    // The namespace must match exactly, while the type name comparison ignores case, so
    // "connectapi.batchresult" is also excluded.
    return Namespaces.CONNECT_API.equals(type.getNamespace()) &&
        !type.getApexName().equalsIgnoreCase("ConnectApi.BatchResult");
  }

  public static boolean hasConnectDeserializer(AccessEvaluator evaluator, TypeInfo type) {
    // Both the annotation and the evaluator must agree, and because of short-circuiting the
    // evaluator is not consulted when the annotation is absent.
    return type.getModifiers().has(AnnotationTypeInfos.USE_CONNECT_DESERIALIZER) &&
        evaluator.hasConnectDeserializer(type);
  }

  public static boolean hasConnectSerializer(TypeInfo type) {
    // Unlike the deserializer check, this needs only the annotation and no access evaluator.
    return type.getModifiers().has(AnnotationTypeInfos.USE_CONNECT_SERIALIZER);
  }
}
