/*
 * Marker statement that emits a code-coverage event for a location and is never returnable. The
 * synthetic factory reports no location of its own but still emits the event for the given
 * location, while the real factory uses the same location for both. The two booleans go to the
 * emitter unchanged.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;

/**
 * A statement that helps facilitate code coverage telemetry.
 */
public class StatementExecuted extends SimpleStatement {

    private final boolean zeroStatements;
    private final boolean trackCodeCoverage;
    private final Location executedLoc;
    private final Location statementLoc;

    /**
     * Private, so instances come only from the two factories.
     */
    private StatementExecuted(AstNode definingNode, Location executedLoc, Location statementLoc, boolean zeroStatements, boolean trackCodeCoverage) {
        super(definingNode, Returnable.NO);
        this.executedLoc = executedLoc;
        this.statementLoc = statementLoc;
        this.zeroStatements = zeroStatements;
        this.trackCodeCoverage = trackCodeCoverage;
    }

    public static Statement createSynthetic(AstNode definingNode, Location loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, Locations.NONE, zeroStatements, trackCodeCoverage);
    }

    public static Statement createReal(AstNode definingNode, Location loc, boolean zeroStatements, boolean trackCodeCoverage) {
        return new StatementExecuted(definingNode, loc, loc, zeroStatements, trackCodeCoverage);
    }

    @Override
    public Location getLoc() {
        // Empty for synthetic markers, so they point at no source position.
        return statementLoc;
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(executedLoc, zeroStatements, trackCodeCoverage);
    }
}
