package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AdditionalPassScope;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.MemberResolveVisitor;
import apex.jorje.semantic.ast.visitor.ParentVisitor;
import apex.jorje.semantic.ast.visitor.PostTypeResolveVisitor;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.StandardLocalVariableTable;
import apex.jorje.semantic.symbol.resolver.FieldContext;
import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.resolver.StaticContext;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * State shared by every stage of one compiler: the symbol resolver, the emitter, the visitors of
 * the type stages, the running stages and the local contexts of the (possibly nested) runs.
 */
public class CompilerContext {
    private final ApexCompiler compiler;
    private final SymbolResolver symbolResolver;
    private final Emitter emitter;
    private final AstVisitor<SymbolScope> parentVisitor;
    private final AstVisitor<SymbolScope> memberResolveVisitor;
    private final AstVisitor<SymbolScope> postTypeResolveVisitor;
    private final Deque<CompilerStage> currentStages;
    private final Deque<LocalContext> localContexts;
    private final Map<TypeInfo, CodeUnit> typeInfoToCodeUnit;

    public CompilerContext(ApexCompiler compiler) {
        this.compiler = compiler;
        this.symbolResolver = new StandardSymbolResolver(compiler);
        this.emitter = new Emitter();
        // These visitors belong to this context, unlike the symbol visitor, which the SYMBOLS
        // stage shares across compilers.
        this.parentVisitor = new ParentVisitor();
        this.memberResolveVisitor = new MemberResolveVisitor();
        this.postTypeResolveVisitor = new PostTypeResolveVisitor();
        // ArrayDeque rejects null, so a stage or context pushed here must not be null.
        this.currentStages = new ArrayDeque<>();
        this.localContexts = new ArrayDeque<>();
        this.typeInfoToCodeUnit = new HashMap<>();
    }

    public SymbolResolver getSymbolResolver() {
        return symbolResolver;
    }

    public Emitter getEmitter() {
        return emitter;
    }

    public AstVisitor<SymbolScope> getParentVisitor() {
        return parentVisitor;
    }

    public AstVisitor<SymbolScope> getMemberResolveVisitor() {
        return memberResolveVisitor;
    }

    public AstVisitor<SymbolScope> getPostTypeResolveVisitor() {
        return postTypeResolveVisitor;
    }

    /**
     * The host's visitor of the additional pass, or null when the input has none.
     */
    public AstVisitor<AdditionalPassScope> getAdditionalPassVisitor() {
        // Read from the input on each call rather than cached here.
        return compiler.getInput().getAdditionalPassVisitor();
    }

    /**
     * The stages running now, innermost (that of a nested run) on top.
     */
    public Deque<CompilerStage> getCurrentStages() {
        return currentStages;
    }

    /**
     * One local context per run; a nested run works on its own one, on top.
     */
    public Deque<LocalContext> getLocalContexts() {
        return localContexts;
    }

    public void addTypeInfoCodeUnit(TypeInfo type, CodeUnit codeUnit) {
        // A later unit with an equal type replaces the earlier mapping.
        typeInfoToCodeUnit.put(type, codeUnit);
    }

    public Map<TypeInfo, CodeUnit> getTypeInfoToCodeUnit() {
        // Returns the live map, so changes made through it affect later lookups.
        return typeInfoToCodeUnit;
    }

    public LocalVariableTable variables() {
        // Reads the innermost run's context. With no context pushed, peek gives null and this
        // throws NullPointerException.
        return localContexts.peek().variables;
    }

    public StaticContext staticContext() {
        // Throws NullPointerException when no context is pushed.
        return localContexts.peek().staticContext;
    }

    public FieldContext fieldContext() {
        return localContexts.peek().fieldContext;
    }

    /**
     * The locals in scope, whether code is static, and the field whose initializer is resolved, of
     * one run.
     */
    public static class LocalContext {
        /**
         * Each run starts with an empty variable table and fresh static and field contexts.
         */
        private final LocalVariableTable variables = new StandardLocalVariableTable();
        private final StaticContext staticContext = new StaticContext();
        private final FieldContext fieldContext = new FieldContext();
    }
}
