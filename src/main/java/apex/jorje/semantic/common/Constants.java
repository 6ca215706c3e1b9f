/*
 * Holds names shared by semantic analysis as strings, plus the Schema name as a ready-made AST
 * Identifier; the private constructor keeps the class a static-only holder.
 */
package apex.jorje.semantic.common;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.ast.Identifier;

public final class Constants {
  public static final String ANONYMOUS_METHOD_NAME = "execute";

  public static final int MAX_JAVA_STRING_LENGTH = 65536;

  public static final String THIS = "this";

  public static final String SUPER = "super";

  public static final String INVOKE = "invoke";

  public static final String EQUALS = "equals";

  public static final String HASH_CODE = "hashCode";

  /** The name of the universal Object's clone method. */
  public static final String CLONE = "clone";

  public static final Identifier SCHEMA = JadtFactory.identifier("Schema");

  private Constants() {}
}
