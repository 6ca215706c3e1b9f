/*
 * Turns TypeInfos into erased bytecode names. Each type is first swapped for a built-in
 * counterpart when one is registered, then reduced to its root type's bytecode name.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** This handles the Type Erasure strategy that ApexCode follows. */
public final class TypeEraser {

  private TypeEraser() {}

  public static final Function<TypeInfo, String> TO_ROOT_BYTECODE_NAME =
      type -> GenericTypeInfoUtil.getRootType(type).getBytecodeName();

  /**
   * Keyed by equivalence wrappers so lookups use TypeInfo equivalence. Its single entry maps
   * SYSTEM_QUEUEABLE to BUILT_IN_SYSTEM_QUEUEABLE, and unmapped types pass through.
   */
  private static final Map<Equivalence.Wrapper<TypeInfo>, TypeInfo> BUILT_IN_TYPE_MAP =
      ImmutableMap.<Equivalence.Wrapper<TypeInfo>, TypeInfo>builder()
          .put(
              InternalTypeInfos.SYSTEM_QUEUEABLE.getEquivalenceWrapper(),
              InternalTypeInfos.BUILT_IN_SYSTEM_QUEUEABLE)
          .build();

  private static final Function<TypeInfo, TypeInfo> TO_BUILT_IN_TYPE =
      type -> BUILT_IN_TYPE_MAP.getOrDefault(type.getEquivalenceWrapper(), type);

  /**
   * Names are sorted, so the array order does not depend on the collection's iteration order.
   */
  public static String[] mapAndErase(Collection<TypeInfo> types) {
    return types
        .stream()
        .map(TO_BUILT_IN_TYPE.andThen(TO_ROOT_BYTECODE_NAME))
        .sorted()
        .toArray(String[]::new);
  }

  public static String mapAndErase(TypeInfo type) {
    // A null type gives an empty string instead of throwing.
    return Optional.ofNullable(type).map(TO_BUILT_IN_TYPE.andThen(TO_ROOT_BYTECODE_NAME)).orElse("");
  }
}
