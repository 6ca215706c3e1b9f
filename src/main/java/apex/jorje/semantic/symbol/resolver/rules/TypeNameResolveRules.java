/*
 * Resolves a dotted Apex type name, given as a list of lowercase parts, into a TypeInfo through
 * many stateless rules. Each rule is a singleton INSTANCE whose lookup handles one name shape and
 * returns null when that shape does not match. A lookup asserts how many parts it accepts and
 * checks any fixed leading parts such as system, schema, label or flow. It then builds a lowercase
 * bytecode-style name and asks the resolver or its symbol provider for it. Shared helpers build
 * built-in names under the com/salesforce/api/ prefix and pick between the resolver's table and
 * the provider. Many rules also depend on the referencing type's namespace or code-unit version.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.MyInterner;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Holds no state of its own; the private constructor blocks instances, and callers reach each rule
 * through its static INSTANCE field.
 */
final class TypeNameResolveRules {
  /**
   * Lowercase literals compared with equals, so a name part must already be lowercase to match
   * them.
   */
  private static final String BASE_EXCEPTION = "exception", ARRAY_EXCEPTION = "arrayexception",
      LIST_EXCEPTION = "listexception", LABEL = "label";
  /**
   * Lowercase namespace names read once at class load, for the same case-sensitive comparisons
   * against a name's first part.
   */
  private static final String APEX_PAGES = Namespaces.APEX_PAGES.getNameLower(),
      SYSTEM = Namespaces.SYSTEM.getNameLower(), SCHEMA = Namespaces.SCHEMA.getNameLower();

  private TypeNameResolveRules() {}

  /**
   * Prefixes com/salesforce/api/ to the namespace-qualified lowercase name, interns the result and
   * asks the resolver to find it from referencingType's point of view; callers treat a null result
   * as a miss.
   */
  private static TypeInfo lookupInBuiltInNamespace(
      StandardSymbolResolver symbols,
      TypeInfo referencingType,
      Namespace namespace,
      String name) {
    final String fullName =
        "com/salesforce/api/" + TypeNameUtil.toNamespaceLower(namespace, name);
    return symbols.find(referencingType, MyInterner.intern(fullName));
  }

  /**
   * Builds a name under com/salesforce/api/exception/, appending the bare name for SYSTEM and the
   * namespace-qualified lowercase form for any other namespace; for example listexception with
   * SYSTEM gives com/salesforce/api/exception/listexception.
   */
  private static TypeInfo lookupInBuiltInException(
      StandardSymbolResolver symbols,
      TypeInfo referencingType,
      Namespace namespace,
      String name) {
    String fullName;
    if (namespace.equals(Namespaces.SYSTEM)) {
      fullName = "com/salesforce/api/exception/" + name;
    } else {
      fullName = "com/salesforce/api/exception/" + TypeNameUtil.toNamespaceLower(namespace, name);
    }
    return symbols.find(referencingType, MyInterner.intern(fullName));
  }

  /**
   * True when any of three checks holds, tried in this order with short-circuiting: the
   * referencing namespace is reserved, the org has VISUAL_FORCE_APEX_TESTING, or the referencing
   * code unit's version is V172 or later.
   */
  private static boolean hasVfComponentTypes(
      StandardSymbolResolver symbols, TypeInfo referencingType) {
    return symbols.getAccessEvaluator().isReservedNamespace(referencingType.getNamespace())
        || symbols
            .getAccessEvaluator()
            .hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING)
        || Version.V172.isLessThanOrEqual(referencingType.getCodeUnitDetails().getVersion());
  }

  /**
   * Builds the lowercase inner-type name from the enclosing type's bytecode name. If the enclosing
   * type is already in the resolver's table, the inner name is read from that table only, with no
   * provider call. Otherwise the symbol provider is asked, with referencingType as the viewpoint.
   * Both the enclosing-type and parent-type rules call this helper.
   */
  static TypeInfo findInnerType(
      SymbolResolver symbols,
      TypeInfo enclosingType,
      TypeInfo referencingType,
      String name) {
    final String innerTypeName = TypeNameUtil.toInnerTypeLower(enclosingType.getBytecodeName(), name);

    return symbols.get(enclosingType.getBytecodeName()) != null
        ? symbols.get(innerTypeName)
        : symbols.getSymbolProvider().find(symbols, referencingType, innerTypeName);
  }

  /**
   * Matches one part against TYPES_BY_APEX_NAME and keeps the hit only if the referencing code
   * unit's version reaches the basic type's minimum version.
   */
  static class NamedScalarOrVoid extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new NamedScalarOrVoid();

    private NamedScalarOrVoid() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      // Assertions run only when enabled, so with them off a longer list is not rejected and only
      // its first part is read.
      assert typeName.size() == 1;
      final TypeInfo type = TypeInfoTables.TYPES_BY_APEX_NAME.get(typeName.get(0));
      if (type == null) {
        return null;
      }
      // Example: a type whose minimum version is V156 resolves from V156 code but yields null from
      // V152 code.
      final Version version = referencingType.getCodeUnitDetails().getVersion();
      return version.isGreaterThanOrEqual(type.getBasicType().getMinVersion()) ? type : null;
    }
  }

  /**
   * Hands the single part straight to the provider's SObject lookup, with no namespace check or
   * prefix.
   */
  static class SObject extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new SObject();

    private SObject() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(0));
    }
  }

  /**
   * Accepts schema.X only; the second part is then looked up as an SObject, and any other first
   * part gives null.
   */
  static class SchemaSObject extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new SchemaSObject();

    private SchemaSObject() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      if (SCHEMA.equals(typeName.get(0))) {
        return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(1));
      }

      return null;
    }
  }

  /**
   * Same shape as SchemaSObject but keyed on a system first part; it is the one SObject rule here
   * that passes arguments to the base constructor.
   */
  static class Pre152SystemSObject extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre152SystemSObject();

    private Pre152SystemSObject() {
      super(null, Version.V152);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      if (SYSTEM.equals(typeName.get(0))) {
        return symbols.getSymbolProvider().getSObjectType(referencingType, typeName.get(1));
      }

      return null;
    }
  }

  /**
   * Qualifies the part with the schema namespace and calls find directly; unlike the built-in
   * helpers it adds no com/salesforce/api/ prefix and does not intern the name.
   */
  static class FileBaseSchemaNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new FileBaseSchemaNamespace();

    private FileBaseSchemaNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return symbols.find(
          referencingType,
          TypeNameUtil.toNamespaceLower(Namespaces.SCHEMA, typeName.get(0)));
    }
  }

  /**
   * Resolves a single part to one of the referencing type's own type arguments, matching Apex
   * names case-insensitively and taking the first match in argument order.
   */
  static class ArgumentType extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new ArgumentType();

    private ArgumentType() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      // When the resolver's static-context flag is present and true the rule yields null; an
      // absent flag is treated as non-static.
      if (symbols.staticContext().exists() && symbols.staticContext().get()) {
        return null;
      }

      // The visitor's default branch returns null, so only a GenericTypeInfo referencing type can
      // produce a match.
      return referencingType.accept(
          new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
              return null;
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
              // An empty filter result becomes null rather than an exception, keeping the
              // null-means-no-match contract.
              return type.getTypeArguments()
                  .stream()
                  .filter(
                      argumentType -> argumentType.getApexName().equalsIgnoreCase(typeName.get(0)))
                  .findFirst()
                  .orElseGet(() -> null);
            }
          });
    }
  }

  /**
   * Looks for the name as an inner type of the referencing type itself, through the resolver's
   * table only and never the symbol provider.
   */
  static class InnerTypeOfCurrentType extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new InnerTypeOfCurrentType();

    private InnerTypeOfCurrentType() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      final String innerTypeName =
          TypeNameUtil.toInnerTypeLower(referencingType.getBytecodeName(), typeName.get(0));
      return symbols.get(innerTypeName);
    }
  }

  /**
   * For a referencing inner type, searches its top-level type and then the supertypes of that
   * top-level type for an inner type with the given name.
   */
  static class InnerTypeOfEnclosingType extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new InnerTypeOfEnclosingType();

    private InnerTypeOfEnclosingType() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      // A top-level referencing type yields null at once; this rule handles only references made
      // from inside an inner type.
      if (TypeInfoUtil.isTopLevel(referencingType)) {
        return null;
      }

      final TypeInfo enclosingType = TypeInfoUtil.getTopLevel(referencingType);
      // While the top-level type's supertypes are unresolved, only the top-level type itself is
      // searched and no supertype is tried.
      if (!enclosingType.parents().areSuperTypesResolved()) {
        return findInnerType(symbols, enclosingType, referencingType, typeName.get(0));
      }

      // Walks the types SuperTypeIterable yields in its order; the first non-null candidate wins,
      // so an earlier type shadows a same-named inner type of a later one.
      for (TypeInfo currentType : new SuperTypeIterable(enclosingType)) {
        final TypeInfo candidateType =
            findInnerType(symbols, currentType, referencingType, typeName.get(0));

        if (candidateType != null) {
          return candidateType;
        }
      }
      return null;
    }
  }

  /**
   * Same walk as the enclosing-type rule but rooted at the referencing type; with unresolved
   * supertypes it gives null rather than falling back to a direct search.
   */
  static class InnerTypeOfParentType extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new InnerTypeOfParentType();

    private InnerTypeOfParentType() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      if (!referencingType.parents().areSuperTypesResolved()) {
        return null;
      }

      for (TypeInfo currentType : new SuperTypeIterable(referencingType)) {
        final TypeInfo candidateType =
            findInnerType(symbols, currentType, referencingType, typeName.get(0));
        if (candidateType != null) {
          return candidateType;
        }
      }
      return null;
    }
  }

  /**
   * Qualifies the single part with the referencing type's own namespace, so a reference resolves
   * first to a sibling type in the same namespace.
   */
  static class TopLevelTypeInSameNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new TopLevelTypeInSameNamespace();

    private TopLevelTypeInSameNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      final String candidateName =
          TypeNameUtil.toNamespaceLower(referencingType.getNamespace(), typeName.get(0));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * Qualifies the part with the system namespace; TwoPartSystemNamespace also calls this rule
   * directly with a one-element list.
   */
  static class FileBaseSystemNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new FileBaseSystemNamespace();

    private FileBaseSystemNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return symbols.find(
          referencingType,
          TypeNameUtil.toNamespaceLower(Namespaces.SYSTEM, typeName.get(0)));
    }
  }

  /**
   * Resolves a two-part name through the system namespace using only its second part.
   */
  static class TwoPartSystemNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new TwoPartSystemNamespace();

    private TwoPartSystemNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      // Code below V156 accepts any first part here, while V156 and later code requires the first
      // part to be system.
      if (referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V156)
          || SYSTEM.equals(typeName.get(0))) {
        // subList(1, 2) is a one-element view holding the second part, matching
        // FileBaseSystemNamespace's single-part assertion.
        final List<String> names = typeName.subList(1, 2);

        // Types found in the system namespace take precedence over the built-in date types.
        final TypeInfo type = FileBaseSystemNamespace.INSTANCE.lookup(symbols, referencingType, names);
        if (type != null) {
          return type;
        }

        // Compared exactly, so only lowercase date and datetime reach the built-ins; for example
        // x.datetime in V152 code, with no system type of that name, yields TypeInfos.DATE_TIME.
        final String name = Iterables.getLast(names);
        switch (name) {
          case "date":
            return TypeInfos.DATE;
          case "datetime":
            return TypeInfos.DATE_TIME;
          default:
            break;
        }
      }
      return null;
    }
  }

  /**
   * Tries a single part as a built-in in fixed order: system namespace, then the system exception
   * path, then the schema namespace. The first non-null result wins.
   */
  static class BuiltInSystemSchema extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new BuiltInSystemSchema();

    private BuiltInSystemSchema() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeNames) {
      assert typeNames.size() == 1;
      final String typeName = typeNames.get(0);
      TypeInfo type =
          lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName);
      if (type != null) {
        return type;
      }

      type = lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName);
      if (type != null) {
        return type;
      }

      type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, typeName);
      if (type != null) {
        return type;
      }

      // Only the exact name database gets a final try in the empty namespace; any other name not
      // found earlier yields null.
      if (typeName.equals("database")) {
        return lookupInBuiltInNamespace(symbols, referencingType, Namespaces.EMPTY, typeName);
      }
      return null;
    }
  }

  /**
   * Works like BuiltInSystemSchema but skips the exception path and tries the empty namespace for
   * every name, returning that last result as is.
   */
  static class BuiltInMethodNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new BuiltInMethodNamespace();

    private BuiltInMethodNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeNames) {
      assert typeNames.size() == 1;
      final String typeName = typeNames.get(0);
      TypeInfo type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SYSTEM, typeName);
      if (type != null) {
        return type;
      }
      type = lookupInBuiltInNamespace(symbols, referencingType, Namespaces.SCHEMA, typeName);
      if (type != null) {
        return type;
      }
      return lookupInBuiltInNamespace(symbols, referencingType, Namespaces.EMPTY, typeName);
    }
  }

  /**
   * A two-part name whose first part parses to VF_COMPONENT resolves the second part as a
   * component in the referencing type's own namespace.
   */
  static class VfComponentTypeTwo extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new VfComponentTypeTwo();

    private VfComponentTypeTwo() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
      // The access and version gate runs before the namespace comparison, and failing either one
      // gives null.
      if (hasVfComponentTypes(symbols, referencingType)
          && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
        final Namespace innerNamespace = referencingType.getNamespace();
        return symbols
            .getSymbolProvider()
            .getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(1));
      }
      return null;
    }
  }

  /**
   * Three-part form where the middle part names the component's namespace.
   */
  static class VfComponentTypeThree extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new VfComponentTypeThree();

    private VfComponentTypeThree() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;
      final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
      if (hasVfComponentTypes(symbols, referencingType)
          && Namespaces.VF_COMPONENT.equals(outerNamespace)) {
        final Namespace myNamespace = Namespaces.parse(typeName.get(1));
        // A middle part parsing to VF is replaced by the referencing type's namespace, so that
        // case behaves like the two-part form.
        final Namespace innerNamespace =
            Namespaces.VF.equals(myNamespace) ? referencingType.getNamespace() : myNamespace;
        return symbols
            .getSymbolProvider()
            .getVfComponentType(symbols, referencingType, innerNamespace, typeName.get(2));
      }
      return null;
    }
  }

  /**
   * Matches a first part that equals the flow namespace by equalsGlobal and a second part that is
   * exactly interview. The third part is then resolved as a flow interview in the referencing
   * type's namespace.
   */
  static class FlowInterviewTypeThree extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeThree();

    private FlowInterviewTypeThree() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;
      final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
      if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equals(typeName.get(1))) {
        final Namespace namespace = referencingType.getNamespace();
        return symbols
            .getSymbolProvider()
            .getFlowInterviewType(symbols, referencingType, namespace, typeName.get(2));
      }
      return null;
    }
  }

  /**
   * As the three-part rule, but the third part gives the flow's namespace explicitly and the
   * fourth part is the flow name.
   */
  static class FlowInterviewTypeFour extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new FlowInterviewTypeFour();

    private FlowInterviewTypeFour() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 4;
      final Namespace outerNamespace = Namespaces.parse(typeName.get(0));
      if (Namespaces.FLOW.equalsGlobal(outerNamespace) && "interview".equals(typeName.get(1))) {
        final Namespace namespace = Namespaces.parse(typeName.get(2));
        return symbols
            .getSymbolProvider()
            .getFlowInterviewType(symbols, referencingType, namespace, typeName.get(3));
      }
      return null;
    }
  }

  /**
   * Reads two parts as Outer.Inner and builds the lowercase inner name.
   */
  static class InnerTypeInSameNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new InnerTypeInSameNamespace();

    private InnerTypeInSameNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      final Namespace namespace = referencingType.getNamespace();
      String candidateName = TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1));
      // The namespace prefix is added only when the referencing type has one; with an empty or
      // null namespace the bare inner name is looked up.
      if (!Namespace.isEmptyOrNull(namespace)) {
        candidateName = TypeNameUtil.toNamespaceLower(namespace, candidateName);
      }
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * Reads two parts as Outer.Inner of the system namespace, building the nested name first and
   * then qualifying it.
   */
  static class InnerClassInSystemNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new InnerClassInSystemNamespace();

    private InnerClassInSystemNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      String candidateName =
          TypeNameUtil.toNamespaceLower(
              Namespaces.SYSTEM, TypeNameUtil.toInnerTypeLower(typeName.get(0), typeName.get(1)));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * Reads the first part as a namespace string and the second as a top-level type in it, then asks
   * find for the combined lowercase name.
   */
  static class NamespaceAndTopLevelType extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new NamespaceAndTopLevelType();

    private NamespaceAndTopLevelType() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      String candidateName = TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * A three-part system.system.X maps to the base TypeInfos.EXCEPTION whenever isException accepts
   * the last part. Every such name therefore collapses to one base type rather than its own.
   */
  static class Pre148SystemSystemException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre148SystemSystemException();

    private Pre148SystemSystemException() {
      super(null, Version.V148);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;
      return SYSTEM.equals(typeName.get(0))
              && SYSTEM.equals(typeName.get(1))
              && TypeNameUtil.isException(typeName.get(2))
          ? TypeInfos.EXCEPTION
          : null;
    }
  }

  /**
   * Reads three parts as namespace, outer type and inner type; the inner name is built first and
   * then namespace-qualified.
   */
  static class NamespaceOuterInner extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new NamespaceOuterInner();

    private NamespaceOuterInner() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;

      String candidateName =
          TypeNameUtil.toNamespaceLower(
              typeName.get(0), TypeNameUtil.toInnerTypeLower(typeName.get(1), typeName.get(2)));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * Parses the first two parts together as one Namespace, whose lowercase name then qualifies the
   * third part as a top-level type.
   */
  static class GlobalModuleOuter extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new GlobalModuleOuter();

    private GlobalModuleOuter() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;

      final Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
      String candidateName = TypeNameUtil.toNamespaceLower(namespace.getNameLower(), typeName.get(2));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * As GlobalModuleOuter, with the last two parts nested as outer and inner type under the
   * two-part namespace.
   */
  static class GlobalModuleOuterInner extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new GlobalModuleOuterInner();

    private GlobalModuleOuterInner() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 4;

      final Namespace namespace = Namespaces.parse(typeName.get(0), typeName.get(1));
      String candidateName =
          TypeNameUtil.toNamespaceLower(
              namespace.getNameLower(), TypeNameUtil.toInnerTypeLower(typeName.get(2), typeName.get(3)));
      return symbols.find(referencingType, candidateName);
    }
  }

  /**
   * Looks up namespace.Type as a built-in under com/salesforce/api/. When that misses and the
   * namespace is system, it retries with the bare type name under the same prefix. Neither path is
   * interned.
   */
  static class BuiltInNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new BuiltInNamespace();

    private BuiltInNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      String candidateName =
          "com/salesforce/api/"
              + TypeNameUtil.toNamespaceLower(typeName.get(0), typeName.get(1));
      TypeInfo type = symbols.find(referencingType, candidateName);
      if (type != null) {
        return type;
      }

      if (SYSTEM.equals(typeName.get(0))) {
        return symbols.find(referencingType, "com/salesforce/api/" + typeName.get(1));
      }

      return null;
    }
  }

  /**
   * Handles system first parts only: exception maps to TypeInfos.EXCEPTION, other names accepted
   * by isException go to the exception path, and anything else gives null.
   */
  static class TwoPartSystemExceptions extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new TwoPartSystemExceptions();

    private TwoPartSystemExceptions() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      if (SYSTEM.equals(typeName.get(0))) {
        // The exact check comes first, so system.exception never reaches the built-in exception
        // lookup.
        if (BASE_EXCEPTION.equals(typeName.get(1))) {
          return TypeInfos.EXCEPTION;
        } else if (TypeNameUtil.isException(typeName.get(1))) {
          return lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
        }
      }
      return null;
    }
  }

  /**
   * apexpages.X resolves X as a built-in of the system namespace rather than of apexpages; unlike
   * the other rules, its INSTANCE is typed as the concrete class.
   */
  static class ApexPagesMappedTypes extends TypeNameResolveRule {
    static final ApexPagesMappedTypes INSTANCE = new ApexPagesMappedTypes();

    private ApexPagesMappedTypes() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;

      if (APEX_PAGES.equals(typeName.get(0))) {
        return lookupInBuiltInNamespace(
            symbols, referencingType, Namespaces.SYSTEM, typeName.get(1));
      }
      return null;
    }
  }

  /**
   * The single name arrayexception resolves to the system listexception built-in through the
   * exception path, so both names reach one type.
   */
  static class ArrayException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new ArrayException();

    private ArrayException() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return ARRAY_EXCEPTION.equals(typeName.get(0))
          ? lookupInBuiltInException(symbols, referencingType, Namespaces.SYSTEM, LIST_EXCEPTION)
          : null;
    }
  }

  /**
   * Returns the internal ARRAY_EXCEPTION type for arrayexception directly, with no resolver
   * lookup.
   */
  static class Pre146ArrayException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre146ArrayException();

    private Pre146ArrayException() {
      super(null, Version.V146);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return ARRAY_EXCEPTION.equals(typeName.get(0)) ? InternalTypeInfos.ARRAY_EXCEPTION : null;
    }
  }

  /**
   * system.arrayexception maps to the same internal ARRAY_EXCEPTION type, with no lookup.
   */
  static class Pre146SystemArrayException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre146SystemArrayException();

    private Pre146SystemArrayException() {
      super(null, Version.V146);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      return SYSTEM.equals(typeName.get(0)) && ARRAY_EXCEPTION.equals(typeName.get(1))
          ? InternalTypeInfos.ARRAY_EXCEPTION
          : null;
    }
  }

  /**
   * system.listexception also maps to the internal ARRAY_EXCEPTION, so list and array exception
   * names are interchangeable under these rules.
   */
  static class Pre146SystemListException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre146SystemListException();

    private Pre146SystemListException() {
      super(null, Version.V146);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      return SYSTEM.equals(typeName.get(0)) && LIST_EXCEPTION.equals(typeName.get(1))
          ? InternalTypeInfos.ARRAY_EXCEPTION
          : null;
    }
  }

  /**
   * Single-part listexception form, returning the same internal ARRAY_EXCEPTION type.
   */
  static class Pre146ListException extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Pre146ListException();

    private Pre146ListException() {
      super(null, Version.V146);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return LIST_EXCEPTION.equals(typeName.get(0)) ? InternalTypeInfos.ARRAY_EXCEPTION : null;
    }
  }

  /**
   * The single name label gives the label type for the empty namespace.
   */
  static class Label extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new Label();

    private Label() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 1;
      return LABEL.equals(typeName.get(0)) ? symbols.getLabelTypeInfo(Namespaces.EMPTY) : null;
    }
  }

  /**
   * label.ns gives the label type of the namespace parsed from the second part.
   */
  static class LabelNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new LabelNamespace();

    private LabelNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      return LABEL.equals(typeName.get(0))
          ? symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(1)))
          : null;
    }
  }

  /**
   * system.label returns the same empty-namespace label type as the bare Label rule.
   */
  static class SystemLabel extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new SystemLabel();

    private SystemLabel() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 2;
      return SYSTEM.equals(typeName.get(0)) && LABEL.equals(typeName.get(1))
          ? symbols.getLabelTypeInfo(Namespaces.EMPTY)
          : null;
    }
  }

  /**
   * system.label.ns parses the third part as the namespace, matching LabelNamespace with a system
   * prefix.
   */
  static class SystemLabelNamespace extends TypeNameResolveRule {
    static final TypeNameResolveRule INSTANCE = new SystemLabelNamespace();

    private SystemLabelNamespace() {}

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver symbols, TypeInfo referencingType, List<String> typeName) {
      assert typeName.size() == 3;
      return SYSTEM.equals(typeName.get(0)) && LABEL.equals(typeName.get(1))
          ? symbols.getLabelTypeInfo(Namespaces.parse(typeName.get(2)))
          : null;
    }
  }
}
