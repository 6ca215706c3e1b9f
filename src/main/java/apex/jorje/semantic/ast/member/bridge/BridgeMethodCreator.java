/*
 * Collects the generated bridge methods for one type and serves as the AST node that holds them.
 * createMethods streams the type's virtual and static methods and keeps the user-defined ones. It
 * offers each kept method to every Bridge, then builds and resolves each returned supplier right
 * away. traverse, validate and emit then walk the resulting list, so createMethods must run before
 * validate or emit. The node has no source position of its own.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class BridgeMethodCreator implements AstNode {
    /**
     * The default set used by the public constructor. ImmutableSet keeps insertion order, so this
     * is also the order in which the bridges see each method.
     */
    private static final Set<Bridge> BRIDGES = ImmutableSet.of(HashCodeBridge.get(), EqualsBridge.get(), InheritanceBridge.get(), InterfaceBridge.get(), InterfaceErasedBridge.get());
    private final Set<Bridge> bridges;
    private final TypeInfo definingType;
    /**
     * Null until createMethods runs, then an immutable list that may be empty.
     */
    private List<Method> bridgeMethods;

    public BridgeMethodCreator(AstNode definingNode) {
        this(definingNode, BRIDGES);
    }

    /**
     * Package-private so a different bridge set can be supplied. Only the node's defining type is
     * kept, not the node itself.
     */
    BridgeMethodCreator(AstNode definingNode, Set<Bridge> bridges) {
        definingType = definingNode.getDefiningType();
        this.bridges = bridges;
    }

    public void createMethods(SymbolResolver symbols) {
        final ImmutableList.Builder<Method> builder = ImmutableList.builder();
        // A method passes only if it is user-defined. One declared by this type then always
        // passes, while one from another defining type passes only when its generation kind is not
        // SYSTEM.
        Stream.concat(definingType.virtualMethods().all().stream(), definingType.methods().statics().stream())
                .filter(method ->
                        method.getGenerated().isUserDefined
                                && (definingType == method.getDefiningType() || method.getGenerated() != Generated.SYSTEM))
                .forEach(method -> {
                    for (Bridge bridge : bridges) {
                        for (Supplier<Method> supplier : bridge.create(this, method)) {
                            // Each supplier is built and resolved at once, so every bridge is
                            // resolved against the same symbols passed into this call.
                            final Method bridgeMethod = supplier.get();
                            bridgeMethod.resolve(symbols);
                            builder.add(bridgeMethod);
                        }
                    }
                });
        bridgeMethods = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are visited only when the visitor asks to descend and createMethods has already
        // run. visitEnd is called in both cases.
        if (visitor.visit(this, scope) && bridgeMethods != null) {
            for (Method method : bridgeMethods) {
                method.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Method method : bridgeMethods) {
            method.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        assert bridgeMethods != null;
        for (Method method : bridgeMethods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return Locations.NONE;
    }

    /**
     * Package-private accessor that returns null before createMethods has run.
     */
    List<Method> getMethods() {
        return bridgeMethods;
    }
}
