/*
 * Holds one source file's compilation state: its source, the parsed AST root, an Errors collection
 * shared by all passes, and the reference map. Stage operations call parse, then updateVersion and
 * possibly reparse, then the traverse, validate and additionalValidate passes, and finally emit.
 * The traversal passes do nothing while no AST exists, and emit runs only when no error has been
 * recorded, so a failing unit keeps moving through the stages without producing bytes.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.ApiVersionVisitor;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;

public class CodeUnit {

    private final ParserWrapper parser;
    private final Errors errors;

    /**
     * Not final, because updateVersion swaps in a copy that carries the declared version.
     */
    private SourceFile source;
    /**
     * Null until parse runs; set to Compilation.INVALID if parsing overflows the stack before a
     * tree exists.
     */
    private Compilation node;
    private ListMultimap<TypeInfo, ExternalDependency> references;

    public CodeUnit(ParserWrapper parser, SourceFile source) {
        this.parser = parser;
        this.source = source;
        this.errors = new Errors();
    }

    @SfdcCalled
    public SourceFile getSourceFile() {
        return source;
    }

    /**
     * @return {@code true} if a reparse is required, otherwise {@code false}
     */
    public boolean updateVersion() {
        // Only file-based sources are checked. The version read from the AST defaults to CURRENT,
        // so a reparse is requested only when a different version is declared. parse must already
        // have run.
        if (source.isFileBased()) {
            Version version =
                    ValueScope.evaluate(node, ApiVersionVisitor.get(), Version.CURRENT);
            if (version != Version.CURRENT) {
                source = source.copy().setVersion(version).build();
                return true;
            }
        }
        return false;
    }

    public void reparse() {
        // Cleared first so errors from the earlier parse are not reported twice.
        this.errors.clear();
        parse();
    }

    public void parse() {
        try {
            ParserOutput output = parser.parse(source);
            node = AstNodeFactory.create(errors, source, null, output.getUnit());
            errors.addAll(output.getParseErrors());
            errors.addAll(output.getInternalErrors());
        } catch (StackOverflowError ex) {
            errors.markInvalid(I18nSupport.getLabel("expression.too.long"));
            // During a reparse, node still holds the earlier tree, and that tree is kept.
            if (node == null) {
                // the overflow happened before any node was assigned
                node = Compilation.INVALID;
            }
        }
    }

    @SfdcCalled
    public CompilationOutput getOutput() {
        // Null before parse runs.
        return node != null ? node.getOutput() : null;
    }

    @SfdcCalled
    public CompilationOutput getOutput(String bytecodeName) {
        // Inner outputs are keyed case-insensitively by bytecode name; a name that matches no
        // inner type falls back to this unit's own output, asserting that it names the top-level
        // type.
        CompilationOutput output = getOutput().getInnerOutputs().get(bytecodeName);
        if (output != null) {
            return output;
        }
        assert getType().getBytecodeName().equalsIgnoreCase(bytecodeName)
                : "no such output on this node: " + bytecodeName;
        return getOutput();
    }

    public TypeInfo getType() {
        // Requires parse to have run, since node is dereferenced directly.
        return node.getDefiningType();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (node != null) {
            node.traverse(visitor, scope);
        }
    }

    public void validate(SymbolResolver symbols) {
        if (node != null) {
            node.validate(symbols, new ValidationScope(symbols, errors));
        }
    }

    public void additionalValidate(AstVisitor<AdditionalPassScope> visitor) {
        if (node != null) {
            node.traverse(visitor, new AdditionalPassScope(errors));
        }
    }

    public void emit(Emitter emitter) {
        // Any recorded error, from parsing or validation, suppresses emission for this unit.
        if (errors.isEmpty()) {
            node.emit(emitter);
        }
    }

    public Errors getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return source.toString();
    }

    @SfdcCalled
    public ListMultimap<TypeInfo, ExternalDependency> getReferences() {
        // Fails with this message if the REFERENCES stage never set the map, for example because
        // the unit had errors.
        Preconditions.checkNotNull(references, "Code unit references not resolved yet!");
        return references;
    }

    public void setReferences(ListMultimap<TypeInfo, ExternalDependency> references) {
        this.references = references;
    }

    public Compilation getNode() {
        return node;
    }

    public String getName() {
        // Falls back to the source's known name when no defining type is available.
        return getType() != null ? getType().getCodeUnitDetails().getName() : source.getKnownName();
    }

    public Namespace getNamespace() {
        return source.getNamespace();
    }
}
