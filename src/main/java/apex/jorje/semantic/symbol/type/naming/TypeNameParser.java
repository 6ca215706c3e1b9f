/*
 * Recursive-descent parser that turns a type name with generic arguments into a TypeName tree. It
 * reads Apex form using <, comma and >, or bytecode form using $$l, $$c and $$r. Each parse call
 * reads one identifier and splits it by regex into namespace, enclosing and class parts, then
 * consumes delimiters and recurses for each argument. The calls share one cursor, index, and a
 * nesting counter, depth, so each parser instance is used for a single parse.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.common.iterable.LessStrings;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeNameParser {
  /**
   * Angle brackets and commas are excluded, so they end an Apex identifier. '$' is included, so
   * identifier() must detect the bytecode delimiters explicitly.
   */
  private static final CharMatcher IDENTIFIER =
      CharMatcher.inRange('0', '9')
          .or(CharMatcher.is('/'))
          .or(CharMatcher.is('_'))
          .or(CharMatcher.is('.'))
          .or(CharMatcher.is('$'))
          .or(CharMatcher.inRange('a', 'z'))
          .or(CharMatcher.inRange('A', 'Z'));

  private final String typeName;
  private final String separator;
  private final String left;
  private final String right;
  private final Splitter splitter;
  private int depth;
  private int index = 0;

  private TypeNameParser(
      String typeName, Splitter splitter, String separator, String left, String right) {
    this.typeName = typeName;
    this.splitter = splitter;
    this.depth = 0;
    this.separator = separator;
    this.left = left;
    this.right = right;
  }

  public static TypeName parseBytecodeName(String bytecodeName) {
    return new TypeNameParser(bytecodeName, new BytecodeNameSplitter(), "$$c", "$$l", "$$r")
        .parse();
  }

  public static TypeName parseApexName(String apexName) {
    return new TypeNameParser(apexName, new ApexNameSplitter(), ",", "<", ">").parse();
  }

  private String identifier() {
    StringBuilder builder = new StringBuilder();
    while (index < typeName.length()
        && IDENTIFIER.matches(typeName.charAt(index))
        && !isDelimiter(left)
        && !isDelimiter(right)
        && !isDelimiter(separator)) {
      builder.append(typeName.charAt(index));
      index++;
    }
    return builder.toString();
  }

  private boolean isDelimiter(String delimiter) {
    // A delimiter that would run past the end never matches, and the check reads ahead without
    // moving index.
    if (index + delimiter.length() - 1 >= typeName.length()) {
      return false;
    }

    for (int i = 0; i < delimiter.length(); ++i) {
      if (typeName.charAt(index + i) != delimiter.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  private TypeName parse() {
    ImmutableList.Builder<TypeName> typeArguments = ImmutableList.builder();
    String typeName = identifier();
    // Info is null when the splitter finds no word characters, as for an empty identifier.
    TypeName.Info info = splitter.split(typeName);

    boolean currentTypeArguments = false; // indicates if a left delimiter was seen
    // Trace for A<B,C>: A reads A, sees <, and recurses for B. B stops at the comma and returns
    // because depth is 1. A consumes the comma and recurses for C. C sees >, lowers depth and
    // returns. A then consumes > and stops.
    while (index < this.typeName.length()) {
      if (isDelimiter(left) /* $$l */) {
        index += left.length();
        currentTypeArguments = true;
        depth++;
        typeArguments.add(parse());
      } else if (isDelimiter(right) /* $$r */) {
        if (currentTypeArguments) {
          // If we are in the middle of a type, then we consider this to be a right delimiter.
          index += right.length();
        } else if (depth > 0) {
          // Otherwise we are going up a depth in the parse
          depth--;
          break;
        } else {
          // A right delimiter with nothing open, as in A>, is malformed.
          throw new IllegalArgumentException("Invalid type name: " + this.typeName);
        }
        // Once this node's closing delimiter is consumed the node is complete, and any remaining
        // text is left to the caller.
        break;
      } else if (isDelimiter(separator) /* $$c */) {
        if (currentTypeArguments) {
          index += separator.length();
          // Keep parsing arguments after a separator
          typeArguments.add(parse());
        } else if (depth > 0) {
          // If not, we are done with this argument
          break;
        } else {
          // A top-level separator, as in A,B, is malformed.
          throw new IllegalArgumentException("Invalid type name: " + this.typeName);
        }
      } else {
        // Any other character, such as a space, is rejected.
        throw new IllegalArgumentException("Invalid type name: " + this.typeName);
      }
    }

    return new TypeName(info, typeName, typeArguments.build());
  }

  public static class TypeName {
    public final TypeName.Info info;
    public final String name;
    public final List<TypeName> arguments;

    public TypeName(String name, TypeName... arguments) {
      // Builds a node without split info, for names constructed directly rather than parsed.
      this(null, name, Arrays.asList(arguments));
    }

    public TypeName(TypeName.Info info, String name, List<TypeName> arguments) {
      this.info = info;
      this.name = name;
      this.arguments = arguments;
    }

    /**
     * Equality and hashing ignore info and compare only name and arguments.
     */
    public int hashCode() {
      return Objects.hash(name, arguments);
    }

    public boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (o != null && getClass() == o.getClass()) {
        TypeName typeName = (TypeName) o;
        return Objects.equals(name, typeName.name) && Objects.equals(arguments, typeName.arguments);
      } else {
        return false;
      }
    }

    public String toString() {
      return TypeNameUtil.createBytecodeName(name, LessStrings.toString(arguments));
    }

    public static class Info {
      public final String namespace;
      public final String enclosingName;
      public final String className;

      public Info(String namespace, String enclosingName, String className) {
        this.namespace = namespace;
        this.enclosingName = enclosingName;
        this.className = className;
      }

      public String getTopLevelName() {
        // Falls back to the class name when there is no enclosing type.
        return MoreObjects.firstNonNull(this.enclosingName, this.className);
      }
    }
  }

  private interface Splitter {
    TypeName.Info split(String value);
  }

  private static class BytecodeNameSplitter implements Splitter {
    private static final Pattern BYTECODE_NAME =
        Pattern.compile("((\\w+)/)?((\\w+)/)?((\\w+)\\$)?(\\w+)");

    @Override
    public TypeName.Info split(String value) {
      Matcher matcher = BYTECODE_NAME.matcher(value);
      if (matcher.find()) {
        // The last namespace-like segment wins: p/ns/Outer$Inner gives namespace ns, enclosing
        // Outer and class Inner, while Foo alone gives an empty namespace and no enclosing name.
        String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
        namespace = MoreObjects.firstNonNull(matcher.group(4), namespace);
        return new TypeName.Info(namespace, matcher.group(6), matcher.group(7));
      } else {
        return null;
      }
    }
  }

  private static class ApexNameSplitter implements Splitter {
    private static final Pattern APEX_NAME = Pattern.compile("((\\w+)\\.)?((\\w+)\\.)?(\\w+)");

    @Override
    public TypeName.Info split(String value) {
      Matcher matcher = APEX_NAME.matcher(value);
      if (matcher.find()) {
        // Two-part names read as namespace and class: Outer.Inner gives namespace Outer with no
        // enclosing name, while ns.Outer.Inner gives ns, Outer and Inner.
        String namespace = MoreObjects.firstNonNull(matcher.group(2), "");
        return new TypeName.Info(namespace, matcher.group(4), matcher.group(5));
      } else {
        return null;
      }
    }
  }
}
