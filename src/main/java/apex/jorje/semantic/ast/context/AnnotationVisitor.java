package apex.jorje.semantic.ast.context;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * Where the modifiers of the class, field or method being emitted are written: one runtime-visible
 * annotation per member, each modifier a value in it. The annotation is only started when the
 * first value is written, and finished by {@link #unset()}.
 */
public class AnnotationVisitor {
    private static final String DESCRIPTOR = "Lapex/Modifiers;";

    private VisitorContext context;

    public void set(ClassWriter classWriter) {
        // Classes and fields carry no developer name; only methods pass one.
        context = new VisitorContext(classWriter::visitAnnotation, null);
    }

    public void set(FieldVisitor fieldVisitor) {
        context = new VisitorContext(fieldVisitor::visitAnnotation, null);
    }

    public void set(MethodVisitor methodVisitor, String developerName) {
        context = new VisitorContext(methodVisitor::visitAnnotation, developerName);
    }

    public void unset() {
        // Still null when no value was written, so no annotation was started and none needs
        // ending.
        if (context.annotationVisitor != null) {
            context.annotationVisitor.visitEnd();
        }
        context = null;
    }

    public VisitorContext get() {
        return context;
    }

    @FunctionalInterface
    private interface Target {
        org.objectweb.asm.AnnotationVisitor visitAnnotation(String descriptor, boolean visible);
    }

    public static class VisitorContext {
        private final Target target;
        private final String developerName;
        private org.objectweb.asm.AnnotationVisitor annotationVisitor;

        private VisitorContext(Target target, String developerName) {
            this.target = target;
            this.developerName = developerName;
        }

        public org.objectweb.asm.AnnotationVisitor getAnnotationVisitor() {
            if (annotationVisitor == null) {
                // Started lazily, so a member with no modifier values gets no empty annotation.
                // Later calls reuse the same visitor.
                annotationVisitor = target.visitAnnotation(DESCRIPTOR, true);
            }
            return annotationVisitor;
        }

        /**
         * The source name of a method whose bytecode name was mangled, else null.
         */
        public String getDeveloperName() {
            return developerName;
        }
    }
}
