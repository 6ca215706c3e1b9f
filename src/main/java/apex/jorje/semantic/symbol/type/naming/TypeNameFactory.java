/*
 * Builds the pair of Apex name and bytecode name for a compilation unit from its source file's
 * namespace and any enclosing type. Apex names join parts with dots. Bytecode names join the
 * namespace with slashes, nest with '$', and put TRIGGER_PREFIX in front of triggers. For example,
 * in namespace ns a top-level class Foo gets ns.Foo and ns/Foo, and an inner Bar gets ns.Foo.Bar
 * and ns/Foo$Bar.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.base.Strings;

/**
 * Handles Apex and Bytecode naming conventions.
 */
public class TypeNameFactory {
  public static final String TRIGGER_NAMESPACE = "__sfdc_trigger";
  @SfdcCalled
  public static final String TRIGGER_PREFIX = TRIGGER_NAMESPACE + "/";
  public static final String ANONYMOUS_BLOCK_NAME = "anon";

  private static final String NO_PREFIX = "";

  private TypeNameFactory() {
    // do not create
  }

  public static Pair<String, String> create(
      final SourceFile sourceFile, final TypeInfo enclosingType, CompilationUnit compilationUnit) {

    // A nested type must share its source file's namespace, because its prefix is taken from the
    // enclosing type's names rather than from the source file.
    assert enclosingType == null || sourceFile.getNamespace().equals(enclosingType.getNamespace())
        : "namespace mismatch";

    return compilationUnit.match(
        new CompilationUnit.MatchBlock<Pair<String, String>>() {
          @Override
          public Pair<String, String> _case(CompilationUnit.TriggerDeclUnit x) {
            assert enclosingType == null : "triggers cannot be an inner type";
            return create(sourceFile, enclosingType, x.name.value, TRIGGER_PREFIX);
          }

          @Override
          public Pair<String, String> _case(CompilationUnit.AnonymousBlockUnit ab) {
            assert enclosingType == null : "anonymous cannot be an inner type";
            // Anonymous blocks ignore the namespace and always get the fixed name for both parts.
            return new Pair<>(ANONYMOUS_BLOCK_NAME, ANONYMOUS_BLOCK_NAME);
          }

          @Override
          public Pair<String, String> _case(CompilationUnit.EnumDeclUnit x) {
            return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
          }

          @Override
          public Pair<String, String> _case(CompilationUnit.ClassDeclUnit x) {
            return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
          }

          @Override
          public Pair<String, String> _case(CompilationUnit.InterfaceDeclUnit x) {
            return create(sourceFile, enclosingType, x.body.name.value, NO_PREFIX);
          }

          @Override
          public Pair<String, String> _case(CompilationUnit.InvalidDeclUnit x) {
            // Invalid units have no name to build from, so reaching here is an error.
            throw new UnexpectedCodePathException();
          }
        });
  }

  private static Pair<String, String> create(
      SourceFile sourceFile,
      TypeInfo enclosingType,
      String name,
      String unitPrefix) {
    String apexName = createApexName(sourceFile, enclosingType, name);
    String bytecodeName = createBytecodeName(sourceFile, enclosingType, unitPrefix, name);
    return new Pair<>(apexName, bytecodeName);
  }

  private static String createApexName(
      final SourceFile sourceFile,
      final TypeInfo enclosingType,
      final String className) {
    // An anonymous enclosing type is treated like none, so a type declared in an anonymous block
    // gets a namespace prefix rather than anon. in its Apex name. The bytecode name below checks
    // only for null and still nests the type under anon$.
    String prefix =
        enclosingType == null || enclosingType.getUnitType() == UnitType.ANONYMOUS
            ? getPrefix(sourceFile, Separator.DOT)
            : enclosingType.getApexName() + Separator.DOT;
    return prefix + className;
  }

  private static String getPrefix(SourceFile sourceFile, Separator separator) {
    Namespace namespace = sourceFile.getNamespace();
    // When the FLOW global namespace has a module, the module sits between the global name and the
    // type name: global g with module a.b gives g/a/b/ for bytecode and g.a.b. for Apex.
    return Namespace.isEmptyOrNull(namespace)
        ? NO_PREFIX
        : (namespace.equalsGlobal(Namespaces.FLOW) && !Strings.isNullOrEmpty(namespace.getModule())
        ? namespace.getGlobal()
                + separator
                + getFlowModuleName(namespace.getModule(), separator.toString())
                + separator
        : namespace.getGlobal() + separator);
  }

  private static String getFlowModuleName(String namespaceModule, String separator) {
    return namespaceModule.replace(Separator.DOT.toString(), separator);
  }

  private static String createBytecodeName(
      SourceFile sourceFile,
      TypeInfo enclosingType,
      String unitPrefix,
      String className) {
    // Trigger prefixes apply only to top-level units.
    assert enclosingType == null || unitPrefix.isEmpty();
    String prefix =
        enclosingType == null
            ? getPrefix(sourceFile, Separator.SLASH)
            : enclosingType.getBytecodeName() + "$";
    // The unit prefix goes before the namespace, so a trigger T in ns becomes TRIGGER_PREFIX +
    // ns/T.
    return unitPrefix + prefix + className;
  }

  /**
   * toString returns the bare separator so values can be concatenated directly.
   */
  private enum Separator {
    SLASH("/"),
    DOT(".");

    private final String value;

    Separator(String value) {
      this.value = value;
    }

    public String toString() {
      return value;
    }
  }
}
