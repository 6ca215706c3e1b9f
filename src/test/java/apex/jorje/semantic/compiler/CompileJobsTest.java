/*
 * Compiles small programs of each unit kind (a class with an inner class, an interface with an
 * implementer, an enum, an exception, a trigger and an anonymous block) with ApexCompiler and
 * checks the class files with ASM. compile gathers every class file, inner ones included, into a
 * map sorted by internal name and runs CheckClassAdapter on each as it is read. It then analyses
 * every method with PlatformVerifier, which resolves the compiled classes from the map and the
 * platform's own classes by fixed rules. Compile errors and structure or data-flow failures all
 * surface in compile, before the test body's own assertions, which then look for expected members,
 * descriptors and flags.
 */
package apex.jorje.semantic.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.Analyzer;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.SimpleVerifier;
import org.objectweb.asm.util.CheckClassAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Compiles each kind of unit to bytecode through {@link ApexCompiler} with the host stand-ins, as the
 * example program does, and reads the class files back with ASM: each must pass its structure
 * check and the type-aware data-flow check of every method ({@link PlatformVerifier}).
 */
class CompileJobsTest {

    /**
     * Compiles the units together, given as name, text, name, text, ...; none may have errors.
     * Returns each class file, the inner ones too, by bytecode name.
     */
    private static Map<String, ClassNode> compile(ParserWrapper.Type type, String... namesAndTexts) {
        List<SourceFile> sources = new ArrayList<>();
        // Arguments must come in name and text pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when it reaches the last name.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            // Each source gets an explicit name and the empty namespace, so its class files carry
            // that name, as in Shapes and Shapes$Point.
            sources.add(SourceFile.builder().setKnownName(namesAndTexts[i]).setBody(namesAndTexts[i + 1])
                    .setNamespace(Namespaces.EMPTY).build());
        }
        List<CodeUnit> units = ApexCompiler.builder()
                .setInput(new CompilationInput(sources, new StubSymbolProvider("Account: Name String"),
                        new StubAccessEvaluator(Namespaces.EMPTY), new StubQueryValidator(), null))
                .setParserType(type)
                .build()
                .compile();
        Map<String, ClassNode> classes = new TreeMap<>();
        // Only the units matching the given sources are inspected, and any units after them are
        // skipped.
        for (CodeUnit unit : units.subList(0, sources.size())) {
            // The message supplier renders the errors only when the check fails.
            assertTrue(unit.getErrors().isEmpty(), () -> unit.getErrors().get().toString());
            // The inner class outputs and the outer output all go into the same map.
            List<CompilationOutput> outputs = new ArrayList<>(unit.getOutput().getInnerOutputs().values());
            outputs.add(unit.getOutput());
            for (CompilationOutput output : outputs) {
                ClassNode node = new ClassNode();
                // With checkDataFlow false, CheckClassAdapter checks structure only, and the
                // Analyzer pass below does the data-flow check.
                new ClassReader(output.getBytes()).accept(new CheckClassAdapter(node, false), 0);
                // The TreeMap sorts by internal name, so its key set prints in order, for example
                // [Shapes, Shapes$Point].
                classes.put(node.name, node);
            }
        }
        // Verification starts only after every class has been read, because PlatformVerifier
        // resolves supertypes from the whole map.
        for (ClassNode node : classes.values()) {
            for (MethodNode method : node.methods) {
                try {
                    new Analyzer<>(new PlatformVerifier(classes)).analyze(node.name, method);
                } catch (AnalyzerException e) {
                    // A failing method becomes an AssertionError that names the class, method and
                    // descriptor, such as Thrower.attempt()Ljava/lang/String;.
                    throw new AssertionError(node.name + "." + method.name + method.desc, e);
                }
            }
        }
        return classes;
    }

    /**
     * Checks types against the compiled classes. The platform's runtime classes are not there: each
     * counts as a class right under Object, except that a reified generic ("List$$l...$$r") extends
     * its raw class and a record class extends the generic SObject, as the compiler's type tables say.
     */
    private static final class PlatformVerifier extends SimpleVerifier {
        /**
         * Internal name of the generic record class that every other class in its package is given
         * as superclass.
         */
        private static final String SOBJECT = "com/salesforce/api/entity/SObject";
        private final Map<String, ClassNode> classes;

        PlatformVerifier(Map<String, ClassNode> classes) {
            // ASM9 API with no current class, superclass or interfaces and isInterface false, so
            // types resolve only through the overridden lookups.
            super(Opcodes.ASM9, null, null, null, false);
            this.classes = classes;
        }

        private static boolean isJdk(Type type) {
            // Arrays and java/ classes are left to SimpleVerifier's own reflective answers, and
            // every other type is resolved in this class.
            return type.getSort() == Type.ARRAY || type.getInternalName().startsWith("java/");
        }

        @Override
        protected boolean isInterface(Type type) {
            ClassNode node = classes.get(type.getInternalName());
            // A compiled class answers from its access flags, a JDK type asks the base class, and
            // any other type counts as a class, not an interface.
            return node != null ? (node.access & Opcodes.ACC_INTERFACE) != 0 : isJdk(type) && super.isInterface(type);
        }

        @Override
        protected Type getSuperClass(Type type) {
            String name = type.getInternalName();
            ClassNode node = classes.get(name);
            if (node != null) {
                // A compiled class with no super name gives null, which ends the superclass walk
                // in isAssignableFrom.
                return node.superName == null ? null : Type.getObjectType(node.superName);
            }
            // For example, a name of the form X$$l... maps to X, any other name in SOBJECT's
            // package maps to SOBJECT, and SOBJECT itself and every other unknown name map to
            // java/lang/Object.
            return isJdk(type) ? super.getSuperClass(type) : Type.getObjectType(name.contains("$$l")
                    ? name.substring(0, name.indexOf("$$l"))
                    : name.startsWith("com/salesforce/api/entity/") && !name.equals(SOBJECT) ? SOBJECT : "java/lang/Object");
        }

        @Override
        protected boolean isAssignableFrom(Type type1, Type type2) {
            if (isJdk(type1) && isJdk(type2)) {
                // When both types are JDK types, the reflective answer is kept.
                return super.isAssignableFrom(type1, type2);
            }
            Type type = type2;
            // Walks type2 up its superclasses until it meets type1 or runs out; meeting type1
            // means assignable, and if type1 is an interface the answer is yes whatever the chain
            // holds.
            while (type != null && !type.equals(type1)) {
                type = getSuperClass(type);
            }
            return type != null || isInterface(type1);
        }

        @Override
        protected Class<?> getClass(Type type) {
            // Non-JDK types map to Object.class, so the base class never tries to load names that
            // exist only in the map or on the platform.
            return isJdk(type) ? super.getClass(type) : Object.class;
        }
    }

    private static Map<String, ClassNode> compile(String... namesAndTexts) {
        // Most tests use the NAMED parser, and only anonymousBlock passes ANONYMOUS.
        return compile(ParserWrapper.Type.NAMED, namesAndTexts);
    }

    /** Its fields and methods as "name desc", sorted. */
    private static String members(ClassNode node) {
        // A field prints as "name desc" with a space and a method as name followed by desc with
        // none, as in "count Ljava/lang/Integer;" and "getCount()Ljava/lang/Integer;", and the two
        // sorted lists are joined by " | ".
        return node.fields.stream().map(f -> f.name + " " + f.desc).sorted().collect(Collectors.joining(", "))
                + " | " + node.methods.stream().map(m -> m.name + m.desc).sorted().collect(Collectors.joining(", "));
    }

    @Test
    void classWithFieldsPropertyConstructorMethodsAndInnerClass() {
        Map<String, ClassNode> classes = compile("Shapes", "public class Shapes {\n"
                + "    public static final Integer MAX = 10;\n"
                + "    private Integer count;\n"
                + "    public String label { get; set; }\n"
                + "    public Shapes(Integer count) { this.count = count; label = 'shapes'; }\n"
                + "    public Integer getCount() { return count; }\n"
                + "    public static Integer twice(Integer x) { return x * 2; }\n"
                + "    public class Point {\n"
                + "        public Integer x;\n"
                + "        public Point(Integer x) { this.x = x; }\n"
                + "    }\n"
                + "    public Point make() { return new Point(count); }\n"
                + "    public Integer pick(List<Integer> xs, Map<String, Point> m) { return xs[0] + xs.get(1) + m.get('a').x; }\n"
                + "}");
        assertEquals("[Shapes, Shapes$Point]", classes.keySet().toString());
        String members = members(classes.get("Shapes"));
        // Static field MAX appears as _static_MAX, the property label gets a field and two
        // __sfdc_label accessors, and static initialization gives <clinit>.
        for (String member : List.of("_static_MAX Ljava/lang/Integer;", "count Ljava/lang/Integer;",
                "label Ljava/lang/String;", "__sfdc_label()Ljava/lang/String;", "__sfdc_label(Ljava/lang/String;)V",
                "<init>(Ljava/lang/Integer;)V", "<clinit>()V", "getCount()Ljava/lang/Integer;",
                "twice(Ljava/lang/Integer;)Ljava/lang/Integer;", "make()LShapes$Point;")) {
            assertTrue(members.contains(member), member + " in " + members);
        }
        // The outer class records Point as its first inner class entry.
        assertEquals("Shapes$Point", classes.get("Shapes").innerClasses.get(0).name);
        assertTrue(members(classes.get("Shapes$Point")).contains("x Ljava/lang/Integer;"));
        assertTrue(members(classes.get("Shapes$Point")).contains("<init>(Ljava/lang/Integer;)V"));
    }

    @Test
    void interfaceAndImplementingClass() {
        Map<String, ClassNode> classes = compile(
                "Greeter", "public interface Greeter { String greet(String name); }",
                "Hello", "public class Hello implements Greeter {\n"
                        + "    public String greet(String name) { return 'Hello ' + name; }\n"
                        + "    public static String run() { Greeter g = new Hello(); return g.greet('x'); }\n"
                        + "}");
        ClassNode greeter = classes.get("Greeter");
        // Only the interface and abstract bits are compared, so other access bits such as
        // ACC_PUBLIC do not affect the check.
        assertEquals(Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT,
                greeter.access & (Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT));
        // The interface has no fields, so nothing comes before " | ".
        assertEquals(" | greet(Ljava/lang/String;)Ljava/lang/String;", members(greeter));
        assertEquals(List.of("Greeter"), classes.get("Hello").interfaces);
        assertTrue(members(classes.get("Hello")).contains("greet(Ljava/lang/String;)Ljava/lang/String;"));
    }

    @Test
    void enumUsedInALoop() {
        Map<String, ClassNode> classes = compile(
                "Season", "public enum Season { WINTER, SUMMER }",
                "Seasons", "public class Seasons {\n"
                        + "    public static Integer count() {\n"
                        + "        Integer n = 0;\n"
                        + "        for (Season s : Season.values()) { if (s == Season.SUMMER) { n += s.ordinal(); } }\n"
                        + "        return n;\n"
                        + "    }\n"
                        + "}");
        ClassNode season = classes.get("Season");
        // The enum extends java/lang/Enum, yet its ordinal() is declared with an Integer return,
        // and values() is matched without a descriptor so any return type passes.
        assertEquals("java/lang/Enum", season.superName);
        String members = members(season);
        for (String member : List.of("WINTER LSeason;", "SUMMER LSeason;", "values()", "valueOf(Ljava/lang/String;)LSeason;",
                "ordinal()Ljava/lang/Integer;")) {
            assertTrue(members.contains(member), member + " in " + members);
        }
        assertTrue(members(classes.get("Seasons")).contains("count()Ljava/lang/Integer;"));
    }

    @Test
    void exceptionThrownAndCaught() {
        Map<String, ClassNode> classes = compile(
                "MyException", "public class MyException extends Exception { public Integer code; }",
                "Thrower", "public class Thrower {\n"
                        + "    public static String attempt() {\n"
                        + "        try { throw new MyException('boom'); }\n"
                        + "        catch (MyException e) { return e.getMessage() + e.getTypeName(); }\n"
                        + "        finally { System.debug('done'); }\n"
                        + "    }\n"
                        + "}");
        String members = members(classes.get("MyException"));
        // The class declares only a field, yet both constructors and getTypeName must be present.
        for (String member : List.of("code Ljava/lang/Integer;", "<init>()V", "<init>(Ljava/lang/String;)V",
                "getTypeName()Ljava/lang/String;")) {
            assertTrue(members.contains(member), member + " in " + members);
        }
        MethodNode attempt = classes.get("Thrower").methods.stream()
                .filter(m -> m.name.equals("attempt")).findFirst().orElseThrow();
        // The first try-catch entry catches MyException by its internal name.
        assertEquals("MyException", attempt.tryCatchBlocks.get(0).type);
    }

    @Test
    void trigger() {
        Map<String, ClassNode> classes = compile("AccountTrigger",
                "trigger AccountTrigger on Account (before insert) {\n"
                        + "    String suffix = 'x';\n"
                        + "    for (Account a : Trigger.new) { a.Name = a.Name + suffix; a.addError('x'); }\n"
                        + "    Account first = [SELECT Name FROM Account LIMIT 1];\n"
                        + "}");
        // The first class in name order is taken as the trigger, and since its full name may carry
        // a prefix, only the suffix is checked.
        ClassNode trigger = classes.values().iterator().next();
        assertTrue(trigger.name.endsWith("AccountTrigger"), trigger.name);
        assertTrue(members(trigger).contains("invoke()V"), members(trigger));
    }

    @Test
    void anonymousBlock() {
        // With the ANONYMOUS parser, the text is bare statements plus a method, all compiled into
        // a single class.
        Map<String, ClassNode> classes = compile(ParserWrapper.Type.ANONYMOUS, "anon",
                "Integer total = 0;\n"
                        + "for (Integer i = 0; i < 3; i++) { total += i; }\n"
                        + "Integer twice(Integer x) { return x * 2; }\n"
                        + "System.debug(total);\n"
                        + "total = twice(total);");
        assertEquals(1, classes.size());
        String members = members(classes.values().iterator().next());
        // The top-level local total becomes the static field _static_total, and the statements run
        // from execute().
        assertTrue(members.contains("_static_total Ljava/lang/Integer;"), members);
        assertTrue(members.contains("execute()V"), members);
    }
}
