/*
 * Builds field tables whose fields are not stored members: each is resolved by name on every
 * lookup and compiled into a method call. Each table wraps a resolver lambda that receives the
 * symbol context, the referencing type and the requested name. The lambda returns either a newly
 * built DynamicFieldInfo or null when the name does not apply. The returned field carries emitter
 * lambdas that push a name or constant and emit a call to a component, system or constructor
 * method in place of a field access.
 */
package apex.jorje.semantic.symbol.member.variable;

import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.NEW;
import static org.objectweb.asm.Opcodes.SWAP;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.VfComponentMethods;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.base.Strings;

public final class DynamicFieldTables {
  private DynamicFieldTables() {}

  /**
   * Build a FieldTable for the facets of a page component. This turns fields into calls to
   * getFacet, setFacet.
   *
   * @param type VF component type
   * @return a new FieldTable for this type, containing these fields.
   */
  public static DynamicFieldTable createFacetsTable(VfComponentTypeInfo type) {
    // Every facet field is typed as a page component and exposed as global, and the facet name
    // itself is the key passed to getFacet and setFacet.
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          if (type.hasFacet(name)) {
            return DynamicFieldInfo.builder()
                .setDefiningType(type)
                .setType(InternalTypeInfos.APEX_PAGES_COMPONENT)
                .setModifiers(ModifierGroups.ONLY_GLOBAL)
                .setName(name)
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      // The load pushes the facet name on top of whatever the caller already
                      // placed on the operand stack, then calls getFacet for this component type.
                      emitter.push(context.loc, name);
                      emitter.emit(context.loc, VfComponentMethods.getFacet(type));
                    })
                .setStoreEmitter(
                    (emitter, info, context) -> {
                      // SWAP exchanges the two entries the store leaves on the operand stack
                      // before the name is pushed; without it setFacet would receive its operands
                      // in a different order.
                      emitter.emit(context.loc, SWAP);
                      emitter.push(context.loc, name);
                      emitter.emit(context.loc, VfComponentMethods.setFacet(type));
                    })
                .build();
          }

          // A name that is not a facet of the component yields no field.
          return null;
        });
  }

  /**
   * Build a FieldTable for the attributes of a page component. This turns fields into calls to
   * getExpression, setExpression.
   *
   * @param type VF component type
   * @return a new FieldTable for this type, containing these fields.
   */
  public static DynamicFieldTable createExpressionsTable(VfComponentTypeInfo type) {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          // The name is first resolved against the component's ordinary field table, so only
          // fields that table already knows can become expression fields.
          FieldInfo field = type.fields().get(symbols, referencingType, name, false);
          if (field instanceof DynamicFieldInfo) {
            DynamicFieldInfo dynamicField = (DynamicFieldInfo) field;
            // A dynamic field that is not permitted in page expressions produces no expression
            // field, and neither does a field that is not a DynamicFieldInfo.
            if (!dynamicField.isAllowedInVfExpressions()) {
              return null;
            }

            // The expression field keeps the original field's modifiers and the name as that field
            // spells it, but is always typed String and is read and written through getExpression
            // and setExpression.
            return DynamicFieldInfo.builder()
                .setDefiningType(type)
                .setType(TypeInfos.STRING)
                .setModifiers(field.getModifiers())
                .setName(field.getName())
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      emitter.push(context.loc, field.getName());
                      emitter.emit(context.loc, VfComponentMethods.getExpression(type));
                    })
                .setStoreEmitter(
                    (emitter, info, context) -> {
                      emitter.emit(context.loc, SWAP);
                      emitter.push(context.loc, field.getName());
                      emitter.emit(context.loc, VfComponentMethods.setExpression(type));
                    })
                .build();
          }
          return null;
        });
  }

  /**
   * Build a FieldTable for the labels of a namespace. This turns fields into calls to
   * System.getExternalLabel.
   *
   * @param namespace namespace to get label fields for
   * @return a new FieldTable for this namespace, containing the labels in this namespace.
   */
  public static Initializer<FieldTable, TypeInfo> createLabelTable(final Namespace namespace) {
    // The builder is wrapped in Initializers.memoize and keyed by the TypeInfo passed in, which
    // becomes the defining type of every label field the resolver builds.
    return Initializers.memoize(
        type ->
            new DynamicFieldTable(
                (symbols, referencingType, name) -> {
                  // Whether a label exists is asked of the symbol provider for each referencing
                  // type, so the answer can depend on who is asking; only a load emitter is set
                  // for label fields.
                  if (symbols.getSymbolProvider().hasLabelField(referencingType, namespace, name)) {
                    return DynamicFieldInfo.builder()
                        .setDefiningType(type)
                        .setType(TypeInfos.STRING)
                        .setModifiers(ModifierGroups.GLOBAL_STATIC)
                        .setNamespace(namespace)
                        .setName(name)
                        .setLoadEmitter(
                            (emitter, info, context) -> {
                              // Both the namespace and the label name are lower-cased before the
                              // getExternalLabel call, so references spelled MyLabel and mylabel
                              // pass the same arguments.
                              emitter.push(context.loc, namespace.toString().toLowerCase());
                              emitter.push(context.loc, info.getName().toLowerCase());
                              emitter.emit(context.loc, SystemMethods.getExternalLabel());
                            })
                        .build();
                  }
                  return null;
                }));
  }

  /**
   * Maps a name to a page reference string from the symbol provider; each such field is global
   * static, defined on the page type and typed as the System PageReference type looked up for the
   * referencing type.
   */
  public static DynamicFieldTable createPageTable() {
    return new DynamicFieldTable(
        (symbols, referencingType, name) -> {
          String pageReference = symbols.getSymbolProvider().getPageReference(referencingType, name);
          // A null or empty reference string means the name is not a page, so no field is
          // produced.
          if (!Strings.isNullOrEmpty(pageReference)) {
            TypeInfo pageReferenceType =
                symbols.lookupTypeInfo(referencingType, InternalTypeInfos.SYSTEM_PAGE_REFERENCE);
            return DynamicFieldInfo.builder()
                .setDefiningType(symbols.getPageTypeInfo())
                .setType(pageReferenceType)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setName(name)
                .setLoadEmitter(
                    (emitter, info, context) -> {
                      // Standard JVM construction idiom: NEW allocates, DUP keeps a second
                      // reference because the constructor call consumes one, and the pushed string
                      // is the single constructor argument, so a load leaves one initialized
                      // PageReference on the stack.
                      emitter.emitType(context.loc, NEW, pageReferenceType);
                      emitter.emit(context.loc, DUP);
                      emitter.push(context.loc, pageReference);
                      emitter.emit(
                          context.loc,
                          ObjectMethods.constructor(pageReferenceType, TypeInfos.STRING));
                    })
                .build();
          }
          return null;
        });
  }
}
