/*
 * Carries one compile's fixed inputs, which the compiler reads back through the getters. The
 * sources are copied once at construction, so later changes to the caller's collection do not
 * reach the compile. The platform lookups and the visitor are stored as given.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/**
 * What the host hands to one compile: the sources, the lookups of the platform and, optionally,
 * the visitor of the additional pass (null skips that pass).
 */
public class CompilationInput {
    private final List<SourceFile> sourceFiles;
    private final SymbolProvider symbolProvider;
    private final AccessEvaluator accessEvaluator;
    private final QueryValidator queryValidator;
    private final AstVisitor<AdditionalPassScope> additionalPassVisitor;

    @SfdcCalled
    public CompilationInput(
            Collection<SourceFile> sourceFiles,
            SymbolProvider symbolProvider,
            AccessEvaluator accessEvaluator,
            QueryValidator queryValidator,
            AstVisitor<AdditionalPassScope> additionalPassVisitor) {
        // ImmutableList.copyOf takes a snapshot and throws on a null element, and getSourceFiles
        // hands out that unmodifiable list.
        this.sourceFiles = ImmutableList.copyOf(sourceFiles);
        // These references are stored without null checks.
        this.symbolProvider = symbolProvider;
        this.accessEvaluator = accessEvaluator;
        this.queryValidator = queryValidator;
        // A null visitor is kept as null, and CompilerContext.getAdditionalPassVisitor passes it
        // on unchanged, which is how the pass gets skipped.
        this.additionalPassVisitor = additionalPassVisitor;
    }

    public List<SourceFile> getSourceFiles() {
        return sourceFiles;
    }

    public SymbolProvider getSymbolProvider() {
        return symbolProvider;
    }

    public AccessEvaluator getAccessEvaluator() {
        return accessEvaluator;
    }

    public QueryValidator getQueryValidator() {
        return queryValidator;
    }

    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        return additionalPassVisitor;
    }
}
