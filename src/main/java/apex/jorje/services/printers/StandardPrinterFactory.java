/*
 * Supplies the printers that turn Apex syntax-tree nodes, SOQL and SOSL query nodes, source
 * locations and compile errors back into text, each reached through a PrinterFactory getter.
 * Printers built without a factory reference live in static fields and are shared by every
 * instance. Printers that receive the factory are built per instance, so they can fetch each other
 * through its getters and recurse into nested nodes. Each instance stands for one indentation
 * depth and holds its own indent prefix. Deeper depths come from nestedPrinterFactory, which
 * builds one child per level on first request and caches it.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Location;
import apex.jorje.data.ast.AnnotationParameter;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.CatchBlock;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.FinallyBlock;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.JavaRef;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.PropertyGetter;
import apex.jorje.data.ast.PropertySetter;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.data.soql.BindClause;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.CaseOp;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.HavingClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.TrackingType;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.data.soql.WhenOp;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.SoslWithClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.data.sosl.WithSnippetClause;
import apex.jorje.services.printers.ast.AnnotationParameterPrinter;
import apex.jorje.services.printers.ast.BlockMemberPrinter;
import apex.jorje.services.printers.ast.CasePrinter;
import apex.jorje.services.printers.ast.CatchBlockPrinter;
import apex.jorje.services.printers.ast.ClassDeclPrinter;
import apex.jorje.services.printers.ast.CompilationUnitPrinter;
import apex.jorje.services.printers.ast.ElseBlockPrinter;
import apex.jorje.services.printers.ast.EnumDeclPrinter;
import apex.jorje.services.printers.ast.ExprPrinter;
import apex.jorje.services.printers.ast.FinallyBlockPrinter;
import apex.jorje.services.printers.ast.ForControlPrinter;
import apex.jorje.services.printers.ast.FormalParameterPrinter;
import apex.jorje.services.printers.ast.IdentifierPrinter;
import apex.jorje.services.printers.ast.IfBlockPrinter;
import apex.jorje.services.printers.ast.InterfaceDeclPrinter;
import apex.jorje.services.printers.ast.JavaRefPrinter;
import apex.jorje.services.printers.ast.MethodDeclPrinter;
import apex.jorje.services.printers.ast.ModifierPrinter;
import apex.jorje.services.printers.ast.NameValueParameterPrinter;
import apex.jorje.services.printers.ast.NewObjectPrinter;
import apex.jorje.services.printers.ast.OptionalNestedStatementPrinter;
import apex.jorje.services.printers.ast.OptionalPrinter;
import apex.jorje.services.printers.ast.PropertyDeclPrinter;
import apex.jorje.services.printers.ast.PropertyGetterPrinter;
import apex.jorje.services.printers.ast.PropertySetterPrinter;
import apex.jorje.services.printers.ast.StmntPrinter;
import apex.jorje.services.printers.ast.TriggerUsagePrinter;
import apex.jorje.services.printers.ast.TypeRefPrinter;
import apex.jorje.services.printers.ast.VariableDeclPrinter;
import apex.jorje.services.printers.ast.VariableDeclsPrinter;
import apex.jorje.services.printers.errors.LexicalErrorPrinter;
import apex.jorje.services.printers.errors.SyntaxErrorPrinter;
import apex.jorje.services.printers.errors.UserErrorPrinter;
import apex.jorje.services.printers.location.LocPrinter;
import apex.jorje.services.printers.soql.BindExprPrinter;
import apex.jorje.services.printers.soql.BindPrinter;
import apex.jorje.services.printers.soql.CaseExprPrinter;
import apex.jorje.services.printers.soql.CaseOpPrinter;
import apex.jorje.services.printers.soql.ColonExprPrinter;
import apex.jorje.services.printers.soql.DataCategoryPrinter;
import apex.jorje.services.printers.soql.DistanceFunctionExprPrinter;
import apex.jorje.services.printers.soql.ElseExprPrinter;
import apex.jorje.services.printers.soql.FieldIdentifierPrinter;
import apex.jorje.services.printers.soql.FieldPrinter;
import apex.jorje.services.printers.soql.FromClausePrinter;
import apex.jorje.services.printers.soql.FromExprPrinter;
import apex.jorje.services.printers.soql.GroupByPrinter;
import apex.jorje.services.printers.soql.HavingPrinter;
import apex.jorje.services.printers.soql.LimitPrinter;
import apex.jorje.services.printers.soql.NumberClausePrinter;
import apex.jorje.services.printers.soql.OffsetPrinter;
import apex.jorje.services.printers.soql.OrderByExprPrinter;
import apex.jorje.services.printers.soql.OrderByPrinter;
import apex.jorje.services.printers.soql.QueryExprPrinter;
import apex.jorje.services.printers.soql.QueryLiteralPrinter;
import apex.jorje.services.printers.soql.QueryOpPrinter;
import apex.jorje.services.printers.soql.QueryOptionPrinter;
import apex.jorje.services.printers.soql.QueryPrinter;
import apex.jorje.services.printers.soql.SelectExprPrinter;
import apex.jorje.services.printers.soql.SelectPrinter;
import apex.jorje.services.printers.soql.SoqlUsingPrinter;
import apex.jorje.services.printers.soql.TrackingTypePrinter;
import apex.jorje.services.printers.soql.UpdateStatsOptionsPrinter;
import apex.jorje.services.printers.soql.UsingExprPrinter;
import apex.jorje.services.printers.soql.WhenExprPrinter;
import apex.jorje.services.printers.soql.WhenOpPrinter;
import apex.jorje.services.printers.soql.WhereExprPrinter;
import apex.jorje.services.printers.soql.WherePrinter;
import apex.jorje.services.printers.soql.WithPrinter;
import apex.jorje.services.printers.sosl.FindPrinter;
import apex.jorje.services.printers.sosl.InPrinter;
import apex.jorje.services.printers.sosl.ReturningExprPrinter;
import apex.jorje.services.printers.sosl.ReturningPrinter;
import apex.jorje.services.printers.sosl.ReturningSelectExprPrinter;
import apex.jorje.services.printers.sosl.SearchPrinter;
import apex.jorje.services.printers.sosl.SoslUsingPrinter;
import apex.jorje.services.printers.sosl.SoslWithClausePrinter;
import apex.jorje.services.printers.sosl.WithDataCategoryPrinter;
import apex.jorje.services.printers.sosl.WithDivisionPrinter;
import apex.jorje.services.printers.sosl.WithNetworkPrinter;
import apex.jorje.services.printers.sosl.WithSnippetPrinter;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Optional;

/**
 * Getters only hand back printers that already exist and never build new ones. Repeated calls on
 * one factory therefore return the same object, and a printer can keep a getter's result in a
 * field once construction has finished. The only field that changes after the constructor is the
 * cached nested factory.
 */
public class StandardPrinterFactory implements PrinterFactory {
    /**
     * Static printers are initialized in textual order, and Java rejects a forward reference by
     * simple name in these initializers. Each constant may therefore use only the constants
     * declared above it, so IDENTIFIER_PRINTER must stay ahead of everything built from it.
     */
    private static final Printer<QueryLiteral> QUERY_LITERAL_PRINTER = new QueryLiteralPrinter();
    private static final Printer<Identifier> IDENTIFIER_PRINTER = new IdentifierPrinter();
    /**
     * Passes "." and two empty strings to ListPrinter.create, the dotted counterpart of
     * IDENTIFIERS_PRINTER below, which passes ", ". TYPE_REF_PRINTER reuses this same instance for
     * type names, and dottedIdentifier() returns it.
     */
    private static final Printer<List<Identifier>> DOTTED_IDENTIFIER_PRINTER = ListPrinter.create(IDENTIFIER_PRINTER, ".", "", "");
    /**
     * Annotation parameters and modifiers both wrap the one shared identifier printer, so
     * identifiers print the same way whether they appear alone, in a list or inside a modifier.
     */
    private static final Printer<AnnotationParameter> ANNOTATION_PARAMETER_PRINTER =
            new AnnotationParameterPrinter(IDENTIFIER_PRINTER);
    private static final Printer<Modifier> MODIFIER_PRINTER =
            new ModifierPrinter(IDENTIFIER_PRINTER, ANNOTATION_PARAMETER_PRINTER);
    /**
     * Passes " " as its last string argument, where the other plain comma lists pass empty
     * strings. formalParameterPrinter output starts with whatever this printer emits for the
     * parameter's modifiers.
     */
    private static final Printer<List<Modifier>> MODIFIERS_PRINTER = ListPrinter.create(MODIFIER_PRINTER, " ", "", " ");
    /**
     * The inner list printer gets "<" and ">" as its surrounding strings. The OptionalPrinter
     * wrapper with three empty strings lets callers pass an Optional list directly.
     * formalTypeArgumentsPrinter() returns this field despite the different name.
     */
    private static final Printer<Optional<List<Identifier>>> FORMAL_TYPE_PARAMETERS_PRINTER =
            OptionalPrinter.create(ListPrinter.create(IDENTIFIER_PRINTER, ", ", "<", ">"), "", "", "");
    private static final Printer<List<Identifier>> IDENTIFIERS_PRINTER = ListPrinter.create(IDENTIFIER_PRINTER, ", ", "", "");
    /**
     * First link of the SOQL using-clause chain: identifier, then field identifier, then using
     * expression, then using clause. Each link is built from the one declared just above it.
     */
    private static final Printer<FieldIdentifier> FIELD_IDENTIFIER_PRINTER =
            new FieldIdentifierPrinter(IDENTIFIER_PRINTER);
    private static final Printer<UsingExpr> USING_EXPR_PRINTER = new UsingExprPrinter(FIELD_IDENTIFIER_PRINTER);
    /**
     * The SOQL using-clause printer. The SOSL one is a separate, argument-free SoslUsingPrinter,
     * and the two getters usingPrinter() and soqlUsingClausePrinter() return different printers
     * for different clause types.
     */
    private static final Printer<SoqlUsingClause> SOQL_USING_PRINTER = new SoqlUsingPrinter(USING_EXPR_PRINTER);
    /**
     * JavaRefPrinter is wrapped in an OptionalPrinter with empty strings, so TypeRefPrinter
     * receives a printer for Optional<JavaRef> rather than for a bare reference.
     */
    private static final Printer<Optional<JavaRef>> JAVA_REF_PRINTER = OptionalPrinter.create(new JavaRefPrinter(), "", "", "");
    /**
     * Built only from static parts, so one type-reference printer serves every indentation depth.
     * TYPE_REFS_PRINTER, FORMAL_PARAMETER_PRINTER and typeRefPrinter() all share this instance.
     */
    private static final Printer<TypeRef> TYPE_REF_PRINTER =
            new TypeRefPrinter(DOTTED_IDENTIFIER_PRINTER, JAVA_REF_PRINTER);
    private static final Printer<List<TypeRef>> TYPE_REFS_PRINTER = ListPrinter.create(TYPE_REF_PRINTER, ", ", "", "");
    /**
     * A formal parameter is printed from modifiers, type and identifier printers, all static, so
     * this printer and its list form below are also shared across depths.
     */
    private static final Printer<FormalParameter> FORMAL_PARAMETER_PRINTER =
            new FormalParameterPrinter(MODIFIERS_PRINTER, TYPE_REF_PRINTER, IDENTIFIER_PRINTER);
    private static final Printer<List<FormalParameter>> FORMAL_PARAMETERS_PRINTER =
            ListPrinter.create(FORMAL_PARAMETER_PRINTER, ", ", "", "");
    private static final Printer<TriggerUsage> TRIGGER_USAGE_PRINTER = new TriggerUsagePrinter();
    /**
     * Trigger usages are the one static list here given "(" and ")" as surrounding strings. The
     * single-usage printer is also exposed on its own through triggerUsagePrinter().
     */
    private static final Printer<List<TriggerUsage>> TRIGGER_USAGES_PRINTER =
            ListPrinter.create(TRIGGER_USAGE_PRINTER, ", ", "(", ")");
    /**
     * These printers are built with no-argument constructors. They hold no factory and no other
     * printer, so their output cannot depend on the indentation depth of the factory that returns
     * them.
     */
    private static final Printer<UpdateStatsClause> UPDATE_STATS_OPTIONS_PRINTER = new UpdateStatsOptionsPrinter();
    private static final Printer<TrackingType> TRACKING_TYPE_PRINTER = new TrackingTypePrinter();
    private static final Printer<QueryOption> QUERY_OPTION_PRINTER = new QueryOptionPrinter();
    private static final Printer<SoslUsingClause> SOSL_USING_PRINTER = new SoslUsingPrinter();
    private static final Printer<ColonExpr> COLON_EXPR_PRINTER = new ColonExprPrinter();
    private static final Printer<QueryOp> QUERY_OP_PRINTER = new QueryOpPrinter();
    private static final Printer<InClause> IN_PRINTER = new InPrinter();

    /**
     * Kept after the constructor only so nestedPrinterFactory can build the next depth at
     * indentLevel + 1. The top-level caller chooses the starting value.
     */
    private final int indentLevel;
    /**
     * Computed once in the constructor from singleIndent and indentLevel. indent() returns this
     * same string on every call instead of rebuilding it.
     */
    private final String indent;
    /**
     * Passed unchanged to each nested factory, so every depth in a chain uses the same indent unit
     * and the prefixes grow by exactly one unit per level.
     */
    private final String singleIndent;
    /**
     * The printers from here down are per instance because most of them receive this factory. Two
     * factories at different depths hold distinct objects for each of these fields, while the
     * static printers above are the same object at every depth.
     */
    private final Printer<NewObject> newObjectPrinter;
    private final Printer<Expr> exprPrinter;
    private final Printer<List<Expr>> exprListPrinter;
    private final Printer<PropertyGetter> propertyGetterPrinter;
    private final Printer<PropertySetter> propertySetterPrinter;
    private final Printer<PropertyDecl> propertyDeclPrinter;
    private final Printer<MethodDecl> methodDeclPrinter;
    private final Printer<Stmnt> stmntPrinter;
    /**
     * Handles a possibly absent nested statement. The type Optional<Stmnt> is the only
     * per-instance printer whose input is wrapped in Optional.
     */
    private final Printer<Optional<Stmnt>> optionalNestedStatementPrinter;
    private final Printer<VariableDecl> variableDeclPrinter;
    private final Printer<ClassDecl> classDeclPrinter;
    private final Printer<InterfaceDecl> interfaceDeclPrinter;
    private final Printer<VariableDecls> variableDeclsPrinter;
    private final Printer<EnumDecl> enumDeclPrinter;
    private final Printer<BlockMember> blockMemberPrinter;
    private final Printer<CompilationUnit> compilationUnitPrinter;
    private final Printer<Case> casePrinter;
    private final Printer<Query> queryPrinter;
    private final Printer<SelectClause> selectPrinter;
    private final Printer<FromClause> fromClausePrinter;
    private final Printer<SelectExpr> selectExprPrinter;
    private final Printer<Field> fieldPrinter;
    private final Printer<CaseExpr> caseExprPrinter;
    private final Printer<CaseOp> caseOpPrinter;
    private final Printer<WhenExpr> whenExprPrinter;
    private final Printer<WhenOp> whenOpPrinter;
    private final Printer<ElseExpr> elseExprPrinter;
    private final Printer<FromExpr> fromExprPrinter;
    private final Printer<WhereClause> wherePrinter;
    private final Printer<WhereExpr> whereExprPrinter;
    private final Printer<QueryExpr> queryExprPrinter;
    private final Printer<DistanceFunctionExpr> distanceFunctionExprPrinter;
    private final Printer<WithClause> withPrinter;
    private final Printer<DataCategory> dataCategoryPrinter;
    private final Printer<GroupByClause> groupByPrinter;
    private final Printer<HavingClause> havingPrinter;
    private final Printer<OrderByClause> orderByPrinter;
    private final Printer<OrderByExpr> orderByExprPrinter;
    private final Printer<LimitClause> limitPrinter;
    private final Printer<OffsetClause> offsetPrinter;
    private final Printer<BindClause> bindPrinter;
    private final Printer<BindExpr> bindExprPrinter;
    private final Printer<FindClause> findPrinter;
    private final Printer<ReturningClause> returningPrinter;
    private final Printer<ReturningExpr> returningExprPrinter;
    private final Printer<ReturningSelectExpr> returningSelectExprPrinter;
    private final Printer<WithDivisionClause> withDivisionPrinter;
    private final Printer<WithDataCategoryClause> withDataCategoryPrinter;
    private final Printer<WithNetworkClause> withNetworkPrinter;
    private final Printer<WithSnippetClause> withSnippetPrinter;
    private final Printer<SoslWithClause> soslWithPrinter;
    private final Printer<Search> searchPrinter;
    /**
     * The location, lexical-error and syntax-error printers are built without the factory. The
     * user-error printer is built with it.
     */
    private final Printer<Location> locPrinter;
    private final Printer<LexicalError> lexicalErrorPrinter;
    private final Printer<SyntaxError> syntaxErrorPrinter;
    private final Printer<UserError> userErrorPrinter;
    private final Printer<ForControl> forControlPrinter;
    private final Printer<NameValueParameter> nameValueParameterPrinter;
    private final Printer<IfBlock> ifBlockPrinter;
    private final Printer<ElseBlock> elseBlockPrinter;
    private final Printer<CatchBlock> catchBlockPrinter;
    private final Printer<FinallyBlock> finallyBlockPrinter;
    /**
     * Exposed through soslNumberClausePrinter(). This is the only NumberClause printer the factory
     * builds.
     */
    private final Printer<NumberClause> soslNumberClausePrinter;

    /**
     * Null until the first nestedPrinterFactory call, then fixed for the life of this instance. It
     * is read and written only inside that synchronized method.
     */
    private PrinterFactory nestedASTPrinterFactory;

    /**
     * singleIndent must be non-null and indentLevel must be zero or more. Otherwise Guava's
     * Strings.repeat throws, NullPointerException for a null string or IllegalArgumentException
     * for a negative count, and no factory is created.
     */
    public StandardPrinterFactory(int indentLevel, String singleIndent) {
        super();
        this.indentLevel = indentLevel;
        this.singleIndent = singleIndent;
        // Repeats the unit indentLevel times. For example, level 3 with a unit of two spaces gives
        // six spaces, and level 0 gives an empty prefix for top-level output.
        indent = Strings.repeat(this.singleIndent, this.indentLevel);

        // These first printers take no factory and are assigned before any printer receives this,
        // so they do not depend on the construction order that follows.
        locPrinter = new LocPrinter();
        lexicalErrorPrinter = new LexicalErrorPrinter();
        syntaxErrorPrinter = new SyntaxErrorPrinter();
        // From here on, each printer gets this before the constructor has finished. A printer that
        // calls a getter from inside its own constructor receives null for any field assigned
        // later in this sequence. For example, StmntPrinter is built before exprPrinter is set.
        userErrorPrinter = new UserErrorPrinter(this);
        stmntPrinter = new StmntPrinter(this);
        optionalNestedStatementPrinter = new OptionalNestedStatementPrinter(this);
        propertyGetterPrinter = new PropertyGetterPrinter(this);
        propertySetterPrinter = new PropertySetterPrinter(this);
        propertyDeclPrinter = new PropertyDeclPrinter(this);
        methodDeclPrinter = new MethodDeclPrinter(this);
        variableDeclPrinter = new VariableDeclPrinter(this);
        variableDeclsPrinter = new VariableDeclsPrinter(this);
        classDeclPrinter = new ClassDeclPrinter(this);
        interfaceDeclPrinter = new InterfaceDeclPrinter(this);
        enumDeclPrinter = new EnumDeclPrinter(this);
        blockMemberPrinter = new BlockMemberPrinter(this);
        compilationUnitPrinter = new CompilationUnitPrinter(this);
        forControlPrinter = new ForControlPrinter(this);
        nameValueParameterPrinter = new NameValueParameterPrinter(this);
        ifBlockPrinter = new IfBlockPrinter(this);
        elseBlockPrinter = new ElseBlockPrinter(this);
        catchBlockPrinter = new CatchBlockPrinter(this);
        finallyBlockPrinter = new FinallyBlockPrinter(this);
        // exprPrinter is assigned before exprListPrinter because ListPrinter.create receives the
        // field's current value. Swapping the two lines would wrap null.
        exprPrinter = new ExprPrinter(this);
        // The expression list passes ", " and two empty strings, like the other comma-separated
        // lists. It is per instance only because the expression printer it wraps is per instance.
        exprListPrinter = ListPrinter.create(exprPrinter, ", ", "", "");
        newObjectPrinter = new NewObjectPrinter(this);
        casePrinter = new CasePrinter(this);
        // The SOQL printers start here: query, select, from, case, when, where, distance, with,
        // group-by, having, order-by, limit, offset and bind. Each receives the factory so it can
        // look up the printers for its sub-clauses through the getters.
        queryPrinter = new QueryPrinter(this);
        selectPrinter = new SelectPrinter(this);
        fromClausePrinter = new FromClausePrinter(this);
        selectExprPrinter = new SelectExprPrinter(this);
        fieldPrinter = new FieldPrinter(this);
        caseExprPrinter = new CaseExprPrinter(this);
        caseOpPrinter = new CaseOpPrinter(this);
        whenExprPrinter = new WhenExprPrinter(this);
        whenOpPrinter = new WhenOpPrinter(this);
        elseExprPrinter = new ElseExprPrinter(this);
        fromExprPrinter = new FromExprPrinter(this);
        wherePrinter = new WherePrinter(this);
        whereExprPrinter = new WhereExprPrinter(this);
        queryExprPrinter = new QueryExprPrinter(this);
        distanceFunctionExprPrinter = new DistanceFunctionExprPrinter(this);
        withPrinter = new WithPrinter(this);
        dataCategoryPrinter = new DataCategoryPrinter(this);
        groupByPrinter = new GroupByPrinter(this);
        havingPrinter = new HavingPrinter(this);
        orderByPrinter = new OrderByPrinter(this);
        orderByExprPrinter = new OrderByExprPrinter(this);
        limitPrinter = new LimitPrinter(this);
        offsetPrinter = new OffsetPrinter(this);
        bindPrinter = new BindPrinter(this);
        bindExprPrinter = new BindExprPrinter(this);
        // The SOSL printers follow: find, returning, division, data category, network, snippet,
        // search, with and number clauses. All of them take the factory except WithSnippetPrinter.
        findPrinter = new FindPrinter(this);
        returningPrinter = new ReturningPrinter(this);
        returningExprPrinter = new ReturningExprPrinter(this);
        returningSelectExprPrinter = new ReturningSelectExprPrinter(this);
        withDivisionPrinter = new WithDivisionPrinter(this);
        withDataCategoryPrinter = new WithDataCategoryPrinter(this);
        withNetworkPrinter = new WithNetworkPrinter(this);
        // Built without the factory, so withSnippetPrinter() returns a printer whose output cannot
        // vary with indentation depth, even though it is held per instance.
        withSnippetPrinter = new WithSnippetPrinter();
        searchPrinter = new SearchPrinter(this);
        soslWithPrinter = new SoslWithClausePrinter(this);
        soslNumberClausePrinter = new NumberClausePrinter(this);
    }

    /**
     * Builds the child lazily rather than in the constructor. Building it eagerly would make each
     * constructor build the next depth and never stop. With lazy creation, a root at level 0
     * yields level 1 on the first call, and that child yields level 2 only when asked.
     */
    @Override
    public synchronized PrinterFactory nestedPrinterFactory() {
        if (nestedASTPrinterFactory == null) {
            nestedASTPrinterFactory = new StandardPrinterFactory(indentLevel + 1, singleIndent);
        }
        return nestedASTPrinterFactory;
    }

    /**
     * Returns the prefix computed once in the constructor. Printers read it to start lines at this
     * factory's depth.
     */
    @Override
    public String indent() {
        return indent;
    }

    /**
     * Returns the static dotted-name printer, the same instance at every depth.
     */
    @Override
    public Printer<List<Identifier>> dottedIdentifier() {
        return DOTTED_IDENTIFIER_PRINTER;
    }

    /**
     * Returns the Optional-aware statement printer, distinct from the plain stmntPrinter() below.
     */
    @Override
    public Printer<Optional<Stmnt>> optionalNestedStmntPrinter() {
        return optionalNestedStatementPrinter;
    }

    @Override
    public Printer<Stmnt> stmntPrinter() {
        return stmntPrinter;
    }

    @Override
    public Printer<MethodDecl> methodDeclPrinter() {
        return methodDeclPrinter;
    }

    @Override
    public Printer<PropertyDecl> propertyDeclPrinter() {
        return propertyDeclPrinter;
    }

    @Override
    public Printer<PropertySetter> propertySetterPrinter() {
        return propertySetterPrinter;
    }

    @Override
    public Printer<PropertyGetter> propertyGetterPrinter() {
        return propertyGetterPrinter;
    }

    @Override
    public Printer<ClassDecl> classDeclPrinter() {
        return classDeclPrinter;
    }

    @Override
    public Printer<InterfaceDecl> interfaceDeclPrinter() {
        return interfaceDeclPrinter;
    }

    /**
     * The expression printer is per instance because it holds this factory. A nested factory
     * returns its own expression printer, not this one.
     */
    @Override
    public Printer<Expr> exprPrinter() {
        return exprPrinter;
    }

    /**
     * Returns the shared static type-reference printer, unchanged across depths.
     */
    @Override
    public Printer<TypeRef> typeRefPrinter() {
        return TYPE_REF_PRINTER;
    }

    @Override
    public Printer<EnumDecl> enumDeclPrinter() {
        return enumDeclPrinter;
    }

    @Override
    public Printer<VariableDecls> variableDeclsPrinter() {
        return variableDeclsPrinter;
    }

    @Override
    public Printer<VariableDecl> variableDeclPrinter() {
        return variableDeclPrinter;
    }

    @Override
    public Printer<BlockMember> blockMemberPrinter() {
        return blockMemberPrinter;
    }

    /**
     * Both the modifier-list printer and the single-modifier printer returned by modifierPrinter()
     * are static and shared by all depths.
     */
    @Override
    public Printer<List<Modifier>> modifiersPrinter() {
        return MODIFIERS_PRINTER;
    }

    @Override
    public Printer<TriggerUsage> triggerUsagePrinter() {
        return TRIGGER_USAGE_PRINTER;
    }

    @Override
    public Printer<List<TriggerUsage>> triggerUsagesPrinter() {
        return TRIGGER_USAGES_PRINTER;
    }

    @Override
    public Printer<CompilationUnit> compilationUnitPrinter() {
        return compilationUnitPrinter;
    }

    @Override
    public Printer<List<TypeRef>> typeRefsPrinter() {
        return TYPE_REFS_PRINTER;
    }

    /**
     * Returns FORMAL_TYPE_PARAMETERS_PRINTER. The getter and field names differ, but there is only
     * one such printer.
     */
    @Override
    public Printer<Optional<List<Identifier>>> formalTypeArgumentsPrinter() {
        return FORMAL_TYPE_PARAMETERS_PRINTER;
    }

    @Override
    public Printer<List<Identifier>> identifiersPrinter() {
        return IDENTIFIERS_PRINTER;
    }

    @Override
    public Printer<List<FormalParameter>> formalParametersPrinter() {
        return FORMAL_PARAMETERS_PRINTER;
    }

    /**
     * Returns the list printer built from this instance's expression printer, so list elements
     * print with this factory's printers.
     */
    @Override
    public Printer<List<Expr>> exprListPrinter() {
        return exprListPrinter;
    }

    /**
     * The single formal-parameter printer is the same object that FORMAL_PARAMETERS_PRINTER wraps
     * for whole parameter lists.
     */
    @Override
    public Printer<FormalParameter> formalParameterPrinter() {
        return FORMAL_PARAMETER_PRINTER;
    }

    @Override
    public Printer<Identifier> identifierPrinter() {
        return IDENTIFIER_PRINTER;
    }

    @Override
    public Printer<Modifier> modifierPrinter() {
        return MODIFIER_PRINTER;
    }

    @Override
    public Printer<Case> casePrinter() {
        return casePrinter;
    }

    @Override
    public Printer<Query> queryPrinter() {
        return queryPrinter;
    }

    @Override
    public Printer<SelectClause> selectPrinter() {
        return selectPrinter;
    }

    @Override
    public Printer<FromClause> fromPrinter() {
        return fromClausePrinter;
    }

    @Override
    public Printer<WhereClause> wherePrinter() {
        return wherePrinter;
    }

    @Override
    public Printer<WithClause> withPrinter() {
        return withPrinter;
    }

    @Override
    public Printer<GroupByClause> groupByPrinter() {
        return groupByPrinter;
    }

    @Override
    public Printer<HavingClause> havingPrinter() {
        return havingPrinter;
    }

    @Override
    public Printer<OrderByClause> orderByPrinter() {
        return orderByPrinter;
    }

    @Override
    public Printer<OrderByExpr> orderByExprPrinter() {
        return orderByExprPrinter;
    }

    @Override
    public Printer<LimitClause> limitPrinter() {
        return limitPrinter;
    }

    @Override
    public Printer<OffsetClause> offsetPrinter() {
        return offsetPrinter;
    }

    @Override
    public Printer<BindClause> bindPrinter() {
        return bindPrinter;
    }

    @Override
    public Printer<BindExpr> bindExprPrinter() {
        return bindExprPrinter;
    }

    @Override
    public Printer<TrackingType> trackingTypePrinter() {
        return TRACKING_TYPE_PRINTER;
    }

    @Override
    public Printer<UpdateStatsClause> updateStatsOptionsPrinter() {
        return UPDATE_STATS_OPTIONS_PRINTER;
    }

    @Override
    public Printer<QueryOption> queryOptionPrinter() {
        return QUERY_OPTION_PRINTER;
    }

    @Override
    public Printer<SelectExpr> selectExprPrinter() {
        return selectExprPrinter;
    }

    @Override
    public Printer<CaseExpr> caseExprPrinter() {
        return caseExprPrinter;
    }

    @Override
    public Printer<Field> fieldPrinter() {
        return fieldPrinter;
    }

    @Override
    public Printer<FieldIdentifier> fieldIdentifierPrinter() {
        return FIELD_IDENTIFIER_PRINTER;
    }

    @Override
    public Printer<CaseOp> caseOpPrinter() {
        return caseOpPrinter;
    }

    @Override
    public Printer<WhenExpr> whenExprPrinter() {
        return whenExprPrinter;
    }

    @Override
    public Printer<ElseExpr> elseExprPrinter() {
        return elseExprPrinter;
    }

    @Override
    public Printer<WhenOp> whenOpPrinter() {
        return whenOpPrinter;
    }

    @Override
    public Printer<FromExpr> fromExprPrinter() {
        return fromExprPrinter;
    }

    @Override
    public Printer<WhereExpr> whereExprPrinter() {
        return whereExprPrinter;
    }

    /**
     * One of several static query printers returned unchanged at every depth, along with the
     * colon-expression, query-literal, in-clause, tracking-type, update-stats and query-option
     * printers.
     */
    @Override
    public Printer<QueryOp> queryOpPrinter() {
        return QUERY_OP_PRINTER;
    }

    @Override
    public Printer<QueryExpr> queryExprPrinter() {
        return queryExprPrinter;
    }

    @Override
    public Printer<ColonExpr> colonExprPrinter() {
        return COLON_EXPR_PRINTER;
    }

    @Override
    public Printer<QueryLiteral> queryLiteralPrinter() {
        return QUERY_LITERAL_PRINTER;
    }

    @Override
    public Printer<DistanceFunctionExpr> distanceFunctionExprPrinter() {
        return distanceFunctionExprPrinter;
    }

    @Override
    public Printer<DataCategory> dataCategoryPrinter() {
        return dataCategoryPrinter;
    }

    @Override
    public Printer<FindClause> findPrinter() {
        return findPrinter;
    }

    /**
     * The SOSL in-clause printer is static, unlike the find and returning printers around it,
     * which hold the factory.
     */
    @Override
    public Printer<InClause> inPrinter() {
        return IN_PRINTER;
    }

    @Override
    public Printer<ReturningClause> returningPrinter() {
        return returningPrinter;
    }

    /**
     * Returns the SOSL using-clause printer. The SOQL using clause has its own printer, returned
     * by soqlUsingClausePrinter().
     */
    @Override
    public Printer<SoslUsingClause> usingPrinter() {
        return SOSL_USING_PRINTER;
    }

    @Override
    public Printer<ReturningExpr> returningExprPrinter() {
        return returningExprPrinter;
    }

    @Override
    public Printer<ReturningSelectExpr> returningSelectExprPrinter() {
        return returningSelectExprPrinter;
    }

    @Override
    public Printer<WithDivisionClause> withDivisionPrinter() {
        return withDivisionPrinter;
    }

    @Override
    public Printer<WithDataCategoryClause> withDataCategoryPrinter() {
        return withDataCategoryPrinter;
    }

    @Override
    public Printer<WithNetworkClause> withNetworkPrinter() {
        return withNetworkPrinter;
    }

    @Override
    public Printer<Search> searchPrinter() {
        return searchPrinter;
    }

    @Override
    public Printer<WithSnippetClause> withSnippetPrinter() {
        return withSnippetPrinter;
    }

    /**
     * Returns the location printer, which was built without the factory.
     */
    @Override
    public Printer<Location> loc() {
        return locPrinter;
    }

    @Override
    public Printer<LexicalError> lexicalErrorPrinter() {
        return lexicalErrorPrinter;
    }

    @Override
    public Printer<SyntaxError> syntaxErrorPrinter() {
        return syntaxErrorPrinter;
    }

    /**
     * The user-error printer holds the factory, unlike the lexical and syntax error printers
     * beside it.
     */
    @Override
    public Printer<UserError> userErrorPrinter() {
        return userErrorPrinter;
    }

    @Override
    public Printer<ForControl> forControlPrinter() {
        return forControlPrinter;
    }

    /**
     * Returns the per-instance name-value parameter printer, which receives this factory in the
     * constructor.
     */
    @Override
    public Printer<NameValueParameter> nameValueParameter() {
        return nameValueParameterPrinter;
    }

    @Override
    public Printer<IfBlock> ifBlockPrinter() {
        return ifBlockPrinter;
    }

    @Override
    public Printer<ElseBlock> elseBlockPrinter() {
        return elseBlockPrinter;
    }

    @Override
    public Printer<CatchBlock> catchBlockPrinter() {
        return catchBlockPrinter;
    }

    @Override
    public Printer<FinallyBlock> finallyBlockPrinter() {
        return finallyBlockPrinter;
    }

    /**
     * Returns the per-instance printer for object-creation expressions, built after the expression
     * printer in the constructor.
     */
    @Override
    public Printer<NewObject> newObjectPrinter() {
        return newObjectPrinter;
    }

    /**
     * Returns the static using-expression printer that SOQL_USING_PRINTER also wraps, so the
     * clause and its items share one instance.
     */
    @Override
    public Printer<UsingExpr> usingExprPrinter() {
        return USING_EXPR_PRINTER;
    }

    @Override
    public Printer<SoqlUsingClause> soqlUsingClausePrinter() {
        return SOQL_USING_PRINTER;
    }

    @Override
    public Printer<SoslWithClause> soslWithClausePrinter() {
        return soslWithPrinter;
    }

    /**
     * Returns the number-clause printer, the last field assigned in the constructor.
     */
    @Override
    public Printer<NumberClause> soslNumberClausePrinter() {
        return soslNumberClausePrinter;
    }
}
