/*
 * Checks Apex code that is being uploaded in a package, reporting each problem as a node error on
 * the scope. Calls to two data-category describe methods on the System Schema type are always
 * reported. For unmanaged packages with a non-empty namespace, it also reports every
 * package-version expression and any name that spells the package's own namespace explicitly. Each
 * visitEnd override passes its names into the checkName overloads, which recurse from type
 * references down to single identifiers. The constructor fixes the lower-cased namespace and the
 * unmanaged flag once, and neither changes after that.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.statement.FieldDeclaration;
import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.services.I18nSupport;

import java.util.List;

@SfdcCalled
public class PackageUploadVisitor extends AstVisitor<AdditionalPassScope> {

    /**
     * Kept in lower case so that the prefix test in checkName(Identifier), which lower-cases the
     * identifier, matches names in any case.
     */
    private final String namespaceNameLower;
    /**
     * Gates every check in this class except the data-category describe check, which runs for
     * managed packages too.
     */
    private final boolean doUnmanagedPackageChecks;

    public PackageUploadVisitor(Namespace namespace, boolean isManaged) {
        this.namespaceNameLower = namespace.getNameLower();

        // Unmanaged package checks are skipped for managed packages and for the default namespace
        this.doUnmanagedPackageChecks = !isManaged && !Namespace.isEmptyOrNull(namespace);
    }

    @Override
    protected boolean defaultVisit() {
        return true;
    }

    @Override
    public void visitEnd(UserClass node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            // A class that declares no parent type gives an empty Optional, so it has nothing to
            // check.
            node.getParentTypeRef().ifPresent(v -> checkName(scope, v));
        }
    }

    @Override
    public void visitEnd(UserTrigger node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTargetName());
        }
    }

    @Override
    public void visitEnd(MethodCallExpression node, AdditionalPassScope scope) {
        MethodInfo method = node.getMethod();
        if (TypeInfoEquivalence
                .isEquivalent(method.getDefiningType(), InternalTypeInfos.SYSTEM_SCHEMA)) {
            // The method name is matched without regard to case, and only when the method is
            // defined on the System Schema type.
            if (method.getName().equalsIgnoreCase("describeDataCategoryGroups") || method.getName()
                    .equalsIgnoreCase("describeDataCategoryGroupStructures")) {
                scope.getErrors().markInvalid(node.getReferenceExpression(),
                        I18nSupport.getLabel("export.data.category"));
            }
        }

        if (doUnmanagedPackageChecks) {
            // Both the reference that the call goes through and the name used for the method are
            // checked, so a namespace qualifier in either place is reported.
            checkName(scope, node.getReferenceExpression());
            checkName(scope, node.getNameUsed());
        }
    }

    @Override
    public void visitEnd(NewObjectExpression node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    public void visitEnd(PackageVersionExpression node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            // No name comparison is needed here: in an unmanaged upload, the expression is an
            // error in itself.
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("package.version.forbidden"));
        }
    }

    @Override
    public void visitEnd(FieldDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(VariableDeclaration node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeNameUsed());
        }
    }

    @Override
    public void visitEnd(Parameter node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getTypeRef());
        }
    }

    @Override
    public void visitEnd(Method node, AdditionalPassScope scope) {
        if (doUnmanagedPackageChecks) {
            checkName(scope, node.getReturnTypeRef());
        }
    }

    private void checkName(AdditionalPassScope scope, TypeRef name) {
        // We won't have a source location for generated types
        if (name == TypeReferences.GENERATED_TYPE_REF) {
            return;
        }

        // A class reference checks its name identifiers and then each type argument recursively,
        // so a generic argument such as List<acme__Obj__c> is caught through the argument. An
        // array reference checks its element type.
        name._switch(new TypeRef.SwitchBlock() {
            public void _case(TypeRef.ClassTypeRef v) {
                checkName(scope, v.className);

                v.typeArguments.ifPresent(args -> args.forEach(arg -> {
                    checkName(scope, arg);
                }));
            }

            public void _case(TypeRef.ArrayTypeRef v) {
                checkName(scope, v.heldType);
            }
        });
    }

    private void checkName(AdditionalPassScope scope, ReferenceExpression name) {
        // A reference expression is reduced to its identifier list, so it gets both the
        // whole-identifier check and the prefix check.
        checkName(scope, name.getJadtIdentifiers());
    }

    private void checkName(AdditionalPassScope scope, List<Identifier> id) {
        for (Identifier identifier : id) {
            // An identifier equal to the whole namespace name is an explicit qualifier. For
            // example, with namespace acme, the first part of acme.Util.run() is reported here.
            if (identifier.value.equalsIgnoreCase(namespaceNameLower)) {
                scope.getErrors().markInvalid(identifier.loc, I18nSupport.getLabel("explicit.unmanaged"));
            }
            // Every identifier also goes through the prefix check, whether or not it matched as a
            // whole name.
            checkName(scope, identifier);
        }
    }

    private void checkName(AdditionalPassScope scope, Identifier id) {
        String lowerName = id.value.toLowerCase();
        // The custom-metadata global prefix is stripped first, so the namespace prefix test
        // applies to the rest of the name.
        if (lowerName.startsWith(Namespaces.CUSTOM_METADATA.getGlobal().toLowerCase())) {
            lowerName = lowerName.substring(Namespaces.CUSTOM_METADATA.getGlobal().length());
        }

        // Worked example: with namespace acme, the identifier Acme__Widget__c lower-cases to
        // acme__widget__c. That starts with acme__, so it is reported.
        if (lowerName.startsWith(namespaceNameLower + "__")) {
            scope.getErrors().markInvalid(id.loc, I18nSupport.getLabel("explicit.unmanaged"));
        }
    }
}
