/*
 * Collects compilation errors and the AST nodes found invalid, kept in two separate stores: an
 * ordered list of exceptions and a set of nodes. The markInvalid and addIfError overloads feed
 * these, most turning message strings into SemanticExceptions at a location and marking the node
 * only when at least one error was added. The isInvalid overloads query the node set, throwIfAny
 * raises the first error, and clear resets both stores.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class Errors {
    private final List<CompilationException> errors;
    private final Set<AstNode> invalidNodes;

    public Errors() {
        this.errors = new ArrayList<>();
        this.invalidNodes = new HashSet<>();
    }

    public void clear() {
        errors.clear();
        invalidNodes.clear();
    }

    public void addAll(Collection<? extends CompilationException> localErrors) {
        errors.addAll(localErrors);
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter this collector.
     */
    public List<CompilationException> get() {
        return errors;
    }

    public boolean isEmpty() {
        return errors.isEmpty();
    }

    /**
     * Adds an error at Locations.NONE without marking any node, so isInvalid is unaffected.
     */
    public void markInvalid(String error) {
        markInvalid(Locations.NONE, error);
    }

    public void markInvalid(Location loc, String error) {
        errors.add(new SemanticException(loc, error));
    }

    /**
     * Marks the node without adding an error, so isEmpty and throwIfAny see nothing new.
     */
    public void markInvalid(AstNode node) {
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, String error) {
        errors.add(new SemanticException(node.getLoc(), error));
        invalidNodes.add(node);
    }

    public void markInvalid(AstNode node, List<String> errors) {
        markInvalid(node, node.getLoc(), errors);
    }

    public void markInvalid(AstNode node, Location loc, String error) {
        markInvalid(node, loc, ImmutableList.of(error));
    }

    /**
     * An empty list produces no exceptions, and markInvalid(node, Collection) then leaves the node
     * unmarked. Example: two messages at loc give two SemanticExceptions sharing that location,
     * appended in list order.
     */
    public void markInvalid(AstNode node, Location loc, List<String> allErrors) {
        List<SemanticException> localErrors =
                allErrors
                        .stream()
                        .map(error -> new SemanticException(loc, error))
                        .collect(MoreIterables.toUnmodifiableList(allErrors.size()));
        markInvalid(node, localErrors);
    }

    /**
     * The non-empty check keeps the two stores in step: a node is recorded only when something is
     * reported against it.
     */
    public void markInvalid(AstNode node, Collection<? extends CompilationException> localErrors) {
        if (!localErrors.isEmpty()) {
            errors.addAll(localErrors);
            invalidNodes.add(node);
        }
    }
    
    public boolean addIfError(AstNode node, Result<?> result) {
        return addIfError(node, node.getLoc(), result);
    }

    public boolean addIfError(AstNode node, Location loc, Result<?> result) {
        if (result.hasError()) {
            markInvalid(node, loc, result.getError());
            return true;
        }
        return false;
    }

    public boolean addIfError(AstNode node, Result<?> result, I18nSupplier absentMessageSupplier) {
        return addIfError(node, node.getLoc(), result, absentMessageSupplier);
    }

    /**
     * An error takes precedence over absence: a result with an error reports it and never calls
     * the supplier, which runs only for an absent result. Returns false, leaving both stores
     * untouched, when neither case holds.
     */
    private boolean addIfError(
            AstNode node,
            Location loc,
            Result<?> result,
            I18nSupplier absentMessageSupplier) {
        if (result.hasError()) {
            markInvalid(node, loc, result.getError());
            return true;
       } else if (result.absent()) {
            markInvalid(node, loc, absentMessageSupplier.get());
            return true;
        }
        return false;
    }

    /**
     * Throws only the earliest added error; the rest stay in the list.
     */
    public void throwIfAny() {
        if (!isEmpty()) {
            throw errors.get(0);
        }
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode node) {
        return isInvalid(nodes) || isInvalid(node);
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes, AstNode node1, AstNode node2) {
        return isInvalid(nodes) || isInvalid(node1, node2);
    }

    public <T extends AstNode> boolean isInvalid(
            Collection<T> nodes,
            AstNode node1,
            AstNode node2,
            AstNode node3) {
        return isInvalid(nodes) || isInvalid(node1, node2, node3);
    }

    public boolean isInvalid(AstNode node) {
        return invalidNodes.contains(node);
    }

    public boolean isInvalid(AstNode node1, AstNode node2) {
        return isInvalid(node1) || isInvalid(node2);
    }

    public boolean isInvalid(AstNode node1, AstNode node2, AstNode node3) {
        // The multi-node forms chain through smaller overloads and stop at the first invalid node
        // by short-circuit.
        return isInvalid(node1) || isInvalid(node2, node3);
    }

    public boolean isInvalid(AstNode node1, AstNode node2, AstNode node3, AstNode node4) {
        return isInvalid(node1) || isInvalid(node2, node3, node4);
    }

    public <T extends AstNode> boolean isInvalid(Collection<T> nodes) {
        for (AstNode node : nodes) {
            if (invalidNodes.contains(node)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists each exception's getError text, one per line; an empty list prints None.
        return errors.isEmpty()
                ? "None"
                : errors.stream()
                        .map(CompilationException::getError)
                        .collect(Collectors.joining("\n"));
    }
}
