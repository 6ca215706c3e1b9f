/*
 * Supplies the printers that call one another while turning a tree back into text. The printers
 * shown here take a factory and fetch the printers for their child nodes from it. They pass the
 * same PrintContext down, so state recorded while printing a query reaches the caller. Layout
 * depth belongs to the factory rather than to the printers. A printer writes indent() before its
 * own lines and asks nestedPrinterFactory() for the printers of anything one level deeper, as the
 * interface printer does for its members.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Location;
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

import java.util.List;
import java.util.Optional;

/**
 * Hands out one printer for each parse tree, SOQL, SOSL, error and location type. A factory belongs
 * to one indent level; nestedPrinterFactory() gives the factory of the next level.
 */
public interface PrinterFactory {
    /**
     * Gives the factory whose printers lay out one level deeper. The interface printer takes its
     * blockMemberPrinter from here, while it writes its own header and closing brace with this
     * factory's indent, so nested members step in by one level.
     */
    PrinterFactory nestedPrinterFactory();

    /**
     * The text a printer places at the start of its own lines at this factory's level. Callers
     * concatenate it with no further spacing. The if-block printer writes none, which leaves the
     * indent to whoever prints the if block.
     */
    String indent();

    /**
     * Used for the name chain of variable and method-call expressions, placed after any dotted
     * prefix. It also follows the java: prefix and prints the loop-variable names of for loops.
     */
    Printer<List<Identifier>> dottedIdentifier();

    /**
     * The finally and if printers wrap their statement in Optional.of before calling this printer,
     * so those callers never reach the empty case.
     */
    Printer<Optional<Stmnt>> optionalNestedStmntPrinter();

    Printer<Stmnt> stmntPrinter();

    Printer<MethodDecl> methodDeclPrinter();

    Printer<PropertyDecl> propertyDeclPrinter();

    Printer<PropertySetter> propertySetterPrinter();

    Printer<PropertyGetter> propertyGetterPrinter();

    Printer<ClassDecl> classDeclPrinter();

    Printer<InterfaceDecl> interfaceDeclPrinter();

    /**
     * Used by the for-loop and if printers. The expression printer recurses through its own print
     * method rather than through this one.
     */
    Printer<Expr> exprPrinter();

    /**
     * Used for casts, instanceof, class references, for-loop types, an interface's extends clause
     * and parameter types. PrinterUtil.print calls it with a fresh context, so nothing recorded
     * there reaches a caller.
     */
    Printer<TypeRef> typeRefPrinter();

    Printer<EnumDecl> enumDeclPrinter();

    Printer<VariableDecls> variableDeclsPrinter();

    Printer<VariableDecl> variableDeclPrinter();

    /**
     * The interface printer takes this from the nested factory and joins the members with a blank
     * line between them.
     */
    Printer<BlockMember> blockMemberPrinter();

    /**
     * Callers place its output straight before the next word, such as "interface " or a parameter
     * type, and add no space. Any space after the modifiers must therefore come from this printer.
     */
    Printer<List<Modifier>> modifiersPrinter();

    Printer<TriggerUsage> triggerUsagePrinter();

    Printer<List<TriggerUsage>> triggerUsagesPrinter();

    Printer<CompilationUnit> compilationUnitPrinter();

    Printer<List<TypeRef>> typeRefsPrinter();

    /**
     * Its output follows the interface name directly, with no space between them.
     */
    Printer<Optional<List<Identifier>>> formalTypeArgumentsPrinter();

    Printer<List<Identifier>> identifiersPrinter();

    Printer<List<FormalParameter>> formalParametersPrinter();

    /**
     * The expression printer wraps this printer's output in parentheses for the arguments of
     * method, java:, super and this calls.
     */
    Printer<List<Expr>> exprListPrinter();

    Printer<FormalParameter> formalParameterPrinter();

    /**
     * Used for the declared name of an interface.
     */
    Printer<Identifier> identifierPrinter();

    Printer<Modifier> modifierPrinter();

    Printer<Case> casePrinter();

    /**
     * The expression printer wraps its output in square brackets and passes along its own context.
     * The bind expressions, entity and query kind recorded while printing therefore land in the
     * caller's PrintContext.
     */
    Printer<Query> queryPrinter();

    Printer<SelectClause> selectPrinter();

    Printer<FromClause> fromPrinter();

    Printer<WhereClause> wherePrinter();

    Printer<WithClause> withPrinter();

    Printer<GroupByClause> groupByPrinter();

    Printer<HavingClause> havingPrinter();

    Printer<OrderByClause> orderByPrinter();

    Printer<OrderByExpr> orderByExprPrinter();

    Printer<LimitClause> limitPrinter();

    Printer<OffsetClause> offsetPrinter();

    Printer<BindClause> bindPrinter();

    Printer<BindExpr> bindExprPrinter();

    Printer<TrackingType> trackingTypePrinter();

    Printer<UpdateStatsClause> updateStatsOptionsPrinter();

    Printer<QueryOption> queryOptionPrinter();

    Printer<SelectExpr> selectExprPrinter();

    Printer<CaseExpr> caseExprPrinter();

    Printer<Field> fieldPrinter();

    Printer<FieldIdentifier> fieldIdentifierPrinter();

    Printer<CaseOp> caseOpPrinter();

    Printer<WhenExpr> whenExprPrinter();

    Printer<ElseExpr> elseExprPrinter();

    Printer<WhenOp> whenOpPrinter();

    Printer<FromExpr> fromExprPrinter();

    Printer<WhereExpr> whereExprPrinter();

    Printer<QueryOp> queryOpPrinter();

    Printer<QueryExpr> queryExprPrinter();

    Printer<ColonExpr> colonExprPrinter();

    Printer<QueryLiteral> queryLiteralPrinter();

    Printer<DistanceFunctionExpr> distanceFunctionExprPrinter();

    Printer<DataCategory> dataCategoryPrinter();

    Printer<FindClause> findPrinter();

    Printer<InClause> inPrinter();

    Printer<ReturningClause> returningPrinter();

    Printer<SoslUsingClause> usingPrinter();

    Printer<ReturningExpr> returningExprPrinter();

    Printer<ReturningSelectExpr> returningSelectExprPrinter();

    Printer<WithDivisionClause> withDivisionPrinter();

    Printer<WithDataCategoryClause> withDataCategoryPrinter();

    Printer<WithNetworkClause> withNetworkPrinter();

    /**
     * The expression printer also wraps this output in square brackets.
     */
    Printer<Search> searchPrinter();

    Printer<WithSnippetClause> withSnippetPrinter();

    Printer<Location> loc();

    Printer<LexicalError> lexicalErrorPrinter();

    Printer<SyntaxError> syntaxErrorPrinter();

    Printer<UserError> userErrorPrinter();

    Printer<ForControl> forControlPrinter();

    Printer<NameValueParameter> nameValueParameter();

    Printer<IfBlock> ifBlockPrinter();

    Printer<ElseBlock> elseBlockPrinter();

    Printer<CatchBlock> catchBlockPrinter();

    Printer<FinallyBlock> finallyBlockPrinter();

    /**
     * The expression printer writes "new " before this printer's output.
     */
    Printer<NewObject> newObjectPrinter();

    Printer<UsingExpr> usingExprPrinter();

    Printer<SoqlUsingClause> soqlUsingClausePrinter();

    Printer<SoslWithClause> soslWithClausePrinter();

    Printer<NumberClause> soslNumberClausePrinter();
}
