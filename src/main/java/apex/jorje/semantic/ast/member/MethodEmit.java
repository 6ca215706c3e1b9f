/*
 * Writes a method's bytecode shell around a supplied body. The emit signature's list, set and map
 * types are converted to build the descriptor, and the method is declared on the current type's
 * class writer under its mangled canonical name. The method visitor is wrapped in a
 * `GeneratorAdapter`, and a `MethodContext` is pushed so nested emission can reach the generator.
 * Modifier annotations are written first, then the body runs. Closing the method and popping the
 * context happen in `finally`.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.commons.GeneratorAdapter;

public class MethodEmit implements Emit {
    private final MethodInfo method;
    private final Emit body;

    public MethodEmit(MethodInfo method, Emit body) {
        this.method = method;
        this.body = body;
    }

    @Override
    public void emit(Emitter emitter) {
        // get the developer name, if applicable
        String developerName = MethodNameMangler.isMangledName(method) ?
                method.getCanonicalName() :
                null;

        final TypeStack.TypeContext typeContext = emitter.getTypeStack().peek();

        // The descriptor given to the class writer uses the converted types. The
        // `GeneratorAdapter` below receives the unconverted emit signature's value.
        final Signature signature = SignatureFactory.create(
            method.getEmitSignature().getName(),
                ArgumentTypeInfoConverter.convertListSetMapType(method.getEmitSignature().getReturnType()),
                ArgumentTypeInfoConverter.convertListSetMapTypes(method.getEmitSignature().getParameterTypes())
        );
        final MethodVisitor methodVisitor = typeContext.getClassWriter().visitMethod(
                method.getModifiers().getJavaModifiers(),
                method.getMangledCanonicalName(),
                signature.getValue(),
                null,
                null
        );

        // The adapter is named with the canonical name, while the class writer received the
        // mangled name.
        final GeneratorAdapter generatorAdapter = new GeneratorAdapter(methodVisitor,
                method.getModifiers().getJavaModifiers(),
                method.getCanonicalName(),
                method.getEmitSignature().getValue());

        final MethodStack.MethodContext methodContext = new MethodStack.MethodContext(method, generatorAdapter);
        // Pushed before annotations and body so their emission sees this method as current.
        emitter.getMethodStack().push(methodContext);

        generatorAdapter.visitCode();

        try {
            emitter.getAnnotationVisitor().set(methodVisitor, developerName);
            new ModifierNode(method.getDefiningType(), method.getModifiers()).emit(emitter);
            emitter.getAnnotationVisitor().unset();

            body.emit(emitter);
        } finally {
            // These run in `finally` so the method is closed and the context popped even if body
            // emission throws.
            generatorAdapter.visitMaxs(0, 0); // placeholder values
            generatorAdapter.visitEnd();
            emitter.getMethodStack().pop();
        }
    }
}
