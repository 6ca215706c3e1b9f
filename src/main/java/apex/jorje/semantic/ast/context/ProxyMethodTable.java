package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.member.MethodEmit;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.ProxyMethodInfo;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Holder;

import org.objectweb.asm.Opcodes;

/**
 * A special table for keeping track of the call-proxy methods. These are private static methods that should not be
 * called directly. Instead, they are used to call other methods outside of their caller's context.
 *
 * The proxy methods themselves are simply call through methods which don't do anything but invoke the original
 * method in inherited sharing mode.
 */
public class ProxyMethodTable {

    static final String NAME_PREFIX = "__sfdc__proxy_";

    /**
     * Proxies are static so the receiver can be passed as an ordinary first argument, and private
     * so only the declaring class can reach them.
     */
    static final ModifierGroup MODIFIERS = ModifierGroup.builder().addModifiers(
            ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
            ModifierTypeInfos.STATIC,
            ModifierTypeInfos.PRIVATE,
            ModifierTypeInfos.BRIDGE
    ).build();

    /**
     * Proxies are grouped by the class being emitted, so each class numbers its own proxies from
     * zero and emits only its own.
     */
    private final Multimap<TypeInfo, ProxyPair> proxies;
    private final Emitter emitter;
    // Controls whether proxy methods are generated at all.
    private boolean proxyEnabled;

    public ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
        this.proxies = ArrayListMultimap.create();
        // Proxying starts off, so get returns null until setProxy(true) is called.
        this.proxyEnabled = false;
    }

    /**
     * Returns copies of the given parameters without their names.
     */
    public static List<Parameter> removeNames(List<Parameter> parameters) {
        // Copies keep the defining type, type, location and modifiers and drop only the name. The
        // result is unmodifiable.
        return parameters.stream()
                .map(p -> Parameter.builder()
                        .setDefiningType(p.getDefiningType())
                        .setType(p.getType())
                        .setNoName(p.getLoc())
                        .setModifiers(p.getModifierInfo()).build())
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }

    /**
     * If proxying is enabled and the method is proxied, creates a new proxy method for it and registers it for
     * emitting. Otherwise returns null.
     */
    public MethodInfo get(
            Location loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        // A null result means no proxy applies, and the caller must invoke the method directly.
        return proxyEnabled && method.getGenerated().isProxied
                ? create(loc, definingType, callerType, method)
                : null;
    }

    /**
     * The number of parameters accepted by the proxy for this method, including the receiver for instance methods,
     * so we can form the local variable structure correctly.
     */
    int parameterSize(MethodInfo method) {
        // An instance method adds one slot for the receiver. For example, sum(Integer, Integer)
        // needs 3 slots, while a static method with two parameters needs 2.
        return method.getParameters().size() + (method.getModifiers().has(ModifierTypeInfos.STATIC) ? 0 : 1);
    }

    /**
     * Below is where the work happens.
     *
     * As an example, for the following code:
     * <code>
     *     public class test {
     *          private Integer count = 0;
     *          public test() { }
     *          private void sum(Integer a, Integer b) { count += a + b; }
     *     }
     * </code>
     *
     * The result of ProxyMethodTable's emit will look like:
     * <code>
     *     public class test {
     *          private Integer count = 0;
     *          public test() { }
     *
     *          // the proxy method switches to inherited sharing mode.
     *          private static void __sfdc__proxy_0(test this, Integer a, Integer b) { // there is a proxy pair in proxies.
     *            SystemModeEmit.builder().setType(SharingType.INHERIT).setBody(methodEmitter -> { // switch to inherit mode
     *                this.sum(a, b);
     *            }).build().emit(methodEmitter);
     *          }
     *
     *          private void sum(Integer a, Integer b) { count += a + b; }
     *     }
     * </code>
     */
    MethodInfo create(Location loc, TypeInfo definingType, TypeInfo callerType, MethodInfo method) {
        // The proxy belongs to the class currently being emitted, which can differ from the
        // method's defining type.
        final TypeInfo type = emitter.getType();

        // this + original parameters
        final List<Parameter> bindParameters = new ArrayList<>(method.getParameters().size() + 1);

        // this + original parameters emit parameter types (in Java type system)
        final List<TypeInfo> emitParameterTypes = new ArrayList<>(method.getParameters().size() + 1);

        // When we get caller type, we should get it's raw (aka non-generic) version, this makes
        // proxy method generation easier.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && method.getInvocationType() != InvocationType.BOOTSTRAP) {
            // my_generic_type<my_type>
            // => my_generic_type_proxy(my_generic_type this, my_type v)

            final TypeInfo rawType = GenericTypeInfoUtil.getRootType(callerType);

            // Put "this" as 1st parameter of proxy method
            bindParameters.add(Parameter.builder().setDefiningType(definingType).setType(rawType).build());
            // The receiver goes first in both lists, so the named parameters and the emit types
            // stay aligned index for index.
            emitParameterTypes.add(rawType);
        }
        // append original parameters
        bindParameters.addAll(method.getParameters());

        // removing names from the parameters that we bind together, so that differing names don't affect
        // comparisons of the parameters.
        final List<Parameter> parameters = removeNames(bindParameters);

        // append original emit parameter types
        emitParameterTypes.addAll(method.getEmitSignature().getParameterTypes());

        // build the signature for the new "static" proxy method.
        final int index = proxies.get(type).size();

        // The index is taken before the pair is added, so names in one class run __sfdc__proxy_0,
        // _1 and so on without clashing. Two calls for the same method still produce two separate
        // proxies.
        final MethodInfo proxyMethod = StandardMethodInfo.builder()
                .setDefiningType(type)
                .copyParameters(parameters)
                .setReturnType(method.getReturnType())
                .setName(Identifier._Identifier(loc, NAME_PREFIX + index))
                .setModifiers(MODIFIERS)
                .setGenerated(Generated.ANONYMOUS)
                .setEmitSignature(SignatureFactory.create(
                        method.getEmitSignature().getName(),
                        method.getEmitSignature().getReturnType(),
                        emitParameterTypes))
                .build();

        // Instance methods are wrapped so that they are invoked on the caller type.
        final MethodInfo newMethod = method.getModifiers().has(ModifierTypeInfos.STATIC)
                ? method
                : new ProxyMethodInfo(callerType, method);

        // keep track of current proxy/method pair
        proxies.put(type, new ProxyPair(newMethod, proxyMethod));

        // Only the proxy's signature is built here. Its body is written later by emit, which must
        // run for this type or the proxy will have no code.
        return proxyMethod;
    }

    /** Given the current pairs of proxies, emit the byte codes. */
    public void emit() {
        // Only the pairs registered while this same type was current are emitted.
        final TypeInfo type = emitter.getType();

        for (ProxyPair pair : proxies.get(type)) {
            final Emit method = methodEmitter -> {
                // allocate local variables
                for (int i = 0; i < parameterSize(pair.proxy); i++) {
                    // Parameter slots must be reserved before the body allocates anything, so the
                    // return value slot lands after them.
                    methodEmitter.getMethodStack().peek().getLocalVariables().add();
                }

                // The result slot is chosen inside the body lambda but read after the sharing mode
                // block, so a holder carries it out.
                Holder<Integer> retValue = new Holder<>();

                final Emit body = bodyEmitter -> {
                    // load variables to stack
                    for (int i = 0; i < parameterSize(pair.proxy); i++) {
                        // ALOAD is used for every slot, so this relies on all proxied parameters
                        // and receivers being reference values.
                        bodyEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, i);
                    }

                    // The actual method invoke, with all parameters from proxy.
                    bodyEmitter.emit(pair.proxy.getLoc(), pair.method.getAsmMethod());

                    // write return value
                    if (pair.proxy.hasReturnValue()) {
                        // Store the result in a new local variable
                        retValue.value = methodEmitter.getMethodStack().peek().getLocalVariables().add();

                        // The result is stored in a local rather than returned straight away, so
                        // the sharing mode switch can end before the return.
                        bodyEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ASTORE, retValue.value);
                    }
                };

                SystemModeEmit.builder().setType(SharingType.INHERIT).setBody(body).build().emit(methodEmitter);

                if (pair.proxy.hasReturnValue()) {
                    // The body sets this slot whenever the proxy has a return value. The body has
                    // to run before this point.
                    assert retValue.value != null;
                    methodEmitter.emitVar(pair.proxy.getLoc(), Opcodes.ALOAD, retValue.value);

                    // ARETURN assumes the return value is an object reference.
                    methodEmitter.emit(pair.proxy.getLoc(), Opcodes.ARETURN);
                } else {
                    methodEmitter.emit(pair.proxy.getLoc(), Opcodes.RETURN);
                }
            };

            // The pair's method is wrapped in ProxyMethodInfo for instance calls, so the invoke
            // dispatches on the caller type.
            new MethodEmit(pair.proxy, method).emit(emitter);
        }
    }

    public void setProxy(boolean enabled) {
        proxyEnabled = enabled;
    }

    private static class ProxyPair {
        private final MethodInfo method;
        private final MethodInfo proxy;

        public ProxyPair(MethodInfo method, MethodInfo proxy) {
            this.method = method;
            this.proxy = proxy;
        }
    }
}
