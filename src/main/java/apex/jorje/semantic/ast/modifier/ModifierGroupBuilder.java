/*
 * Collects the modifier and annotation nodes for a ModifierGroup and computes the JVM access flags
 * for them. Nodes come either from parsed AST modifiers, which keep their source locations, or
 * from type constants, which get no location. Both lists are mutable and keep insertion order, and
 * repeated types are not filtered here. build() passes the builder itself to the ModifierGroup
 * constructor, which takes these same list objects rather than copies.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class ModifierGroupBuilder {
    /**
     * Wraps a type constant in a Modifier with Locations.NONE, for modifiers created by code
     * rather than parsed from source.
     */
    private static final Function<ModifierTypeInfo, Modifier> TO_AST = type -> new Modifier(Locations.NONE, type);

    private final List<Modifier> modifiers;
    private final List<Annotation> annotations;
    private Location loc;

    ModifierGroupBuilder() {
        this.loc = Locations.NONE;
        this.modifiers = new ArrayList<>();
        this.annotations = new ArrayList<>();
    }

    /**
     * Adds existing Modifier nodes unchanged, keeping their locations; ModifierGroup.copy uses
     * this.
     */
    ModifierGroupBuilder addModifiers(List<Modifier> modifiers) {
        this.modifiers.addAll(modifiers);
        return this;
    }

    /**
     * Used by the parsed-AST switch so each node keeps the location of its source token.
     */
    private void addModifiers(Modifier modifier) {
        this.modifiers.add(modifier);
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo modifier) {
        this.modifiers.add(TO_AST.apply(modifier));
        return this;
    }

    /**
     * The fixed-arity overloads append in argument order; passing the same type twice adds two
     * nodes, which the built group then reports as a duplicate.
     */
    public ModifierGroupBuilder addModifiers(ModifierTypeInfo modifier1, ModifierTypeInfo modifier2) {
        this.modifiers.add(TO_AST.apply(modifier1));
        this.modifiers.add(TO_AST.apply(modifier2));
        return this;
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo modifier1, ModifierTypeInfo modifier2,
                                             ModifierTypeInfo modifier3) {
        this.modifiers.add(TO_AST.apply(modifier1));
        this.modifiers.add(TO_AST.apply(modifier2));
        this.modifiers.add(TO_AST.apply(modifier3));
        return this;
    }

    public ModifierGroupBuilder addModifiers(ModifierTypeInfo modifier1, ModifierTypeInfo modifier2,
                                             ModifierTypeInfo modifier3, ModifierTypeInfo modifier4) {
        this.modifiers.add(TO_AST.apply(modifier1));
        this.modifiers.add(TO_AST.apply(modifier2));
        this.modifiers.add(TO_AST.apply(modifier3));
        this.modifiers.add(TO_AST.apply(modifier4));
        return this;
    }

    /**
     * Each type becomes a location-less Modifier, appended in list order; an empty list adds
     * nothing.
     */
    public ModifierGroupBuilder addModifierTypes(List<ModifierTypeInfo> modifiers) {
        modifiers
                .stream()
                .map(TO_AST)
                .forEach(this.modifiers::add);
        return this;
    }

    /**
     * Copies across only those listed types that the original group has. For example, an original
     * of global static with arguments STATIC and FINAL adds just STATIC. All arguments are
     * modifier types, so has accepts them even on an unresolved group.
     */
    public ModifierGroupBuilder addIntersectionOfModifiers(ModifierGroup originalModifiers, ModifierTypeInfo... modifiers) {
        ImmutableList.Builder<ModifierTypeInfo> builder = ImmutableList.builder();
        for (ModifierTypeInfo modifier : modifiers) {
            if (originalModifiers.has(modifier)) {
                builder.add(modifier);
            }
        }

        return addModifierTypes(builder.build());
    }

    /**
     * Removes every node whose type equals any argument, repeats included; for example, public
     * static public with PUBLIC removed leaves static.
     */
    public ModifierGroupBuilder removeModifiers(ModifierTypeInfo... removedModifiers) {
        // iterate backwards, so removing by index does not shift the entries still to be checked
        for (int i = this.modifiers.size() - 1; i >= 0; i--) {
            for (int j = 0; j < removedModifiers.length; j++) {
                if (removedModifiers[j].equals(this.modifiers.get(i).getModifierType())) {
                    this.modifiers.remove(i);
                    // Stop at the first match: after remove(i), index i holds the next node or
                    // lies past the end, so further comparisons would test the wrong entry.
                    break;
                }
            }
        }
        return this;
    }

    /**
     * Strips all four visibility types and keeps the rest, so static private becomes static.
     */
    public ModifierGroupBuilder removeAllVisibilityModifiers() {
        return removeModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC, ModifierTypeInfos.PROTECTED,
                ModifierTypeInfos.PRIVATE);
    }

    public ModifierGroupBuilder addAnnotations(List<Annotation> annotations) {
        this.annotations.addAll(annotations);
        return this;
    }

    /**
     * Adds a single annotation exactly as given, resolved or not.
     */
    public ModifierGroupBuilder addAnnotation(Annotation annotations) {
        this.annotations.add(annotations);
        return this;
    }


    /**
     * Each parsed annotation is wrapped and passed through Annotations.resolve before it is added.
     * By contrast, the Annotation case in addAstModifiers adds AstNodeFactory.create(x) as it is.
     */
    public ModifierGroupBuilder addAnnotationAndResolve(apex.jorje.data.ast.Modifier.Annotation... annotations) {
        ImmutableList.Builder<Annotation> builder = ImmutableList.builder();
        for (apex.jorje.data.ast.Modifier.Annotation annotation : annotations) {
            builder.add(Annotations.resolve(new Annotation(annotation)));
        }

        return addAnnotations(builder.build());
    }

    public ModifierGroupBuilder addAstModifiers(apex.jorje.data.ast.Modifier value) {
        return addAstModifiers(ImmutableList.of(value));
    }

    /**
     * Null entries are skipped by filterNotNull. Each parsed modifier becomes one node with its
     * own location, webService becomes two, and annotations go to the annotation list, all in
     * source order.
     */
    public ModifierGroupBuilder addAstModifiers(List<apex.jorje.data.ast.Modifier> modifiers) {
        for (apex.jorje.data.ast.Modifier value : AstNodeFactory.filterNotNull(modifiers)) {
            value._switch(new apex.jorje.data.ast.Modifier.SwitchBlock() {
                @Override
                public void _case(apex.jorje.data.ast.Modifier.TestMethodModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.TEST_METHOD));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.GlobalModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WebServiceModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.WEB_SERVICE));
                    // implicit global
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.GLOBAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PublicModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.PUBLIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.PrivateModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.PRIVATE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.ProtectedModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.PROTECTED));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithSharingModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.WITH_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.WithoutSharingModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.WITHOUT_SHARING));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.StaticModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.STATIC));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.TransientModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.TRANSIENT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.AbstractModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.ABSTRACT));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.FinalModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.FINAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.OverrideModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.OVERRIDE));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.VirtualModifier x) {
                    ModifierGroupBuilder.this.addModifiers(new apex.jorje.semantic.ast.modifier.Modifier(x.loc,
                            ModifierTypeInfos.VIRTUAL));
                }

                @Override
                public void _case(apex.jorje.data.ast.Modifier.Annotation x) {
                    // Annotations are kept apart from modifiers because ModifierGroup indexes them
                    // only when resolve() is called.
                    ModifierGroupBuilder.this.addAnnotation(AstNodeFactory.create(x));
                }
            });
        }

        return this;
    }


    /**
     * Each call creates a new group over the builder's current lists.
     */
    public ModifierGroup build() {
        return new ModifierGroup(this);
    }


    public List<Modifier> getModifiers() {
        return modifiers;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    public Location getLoc() {
        return loc;
    }

    /**
     * The location defaults to Locations.NONE, which ModifierNode treats as not real and does not
     * emit.
     */
    public ModifierGroupBuilder setLoc(Location loc) {
        this.loc = loc;
        return this;
    }

    /**
     * ORs together every modifier type's opcode flag; annotations are not counted.
     */
    public int getJavaModifiers() {
        int javaModifiers = 0;
        for (Modifier modifier : modifiers) {
            javaModifiers |= modifier.getModifierType().getOpcode();
        }

        // keep only the widest visibility flag
        if ((javaModifiers & Opcodes.ACC_PUBLIC) > 0) {
            javaModifiers &= ~Opcodes.ACC_PROTECTED;
            javaModifiers &= ~Opcodes.ACC_PRIVATE;
        }
        // Here protected plus private (4|2 = 6) becomes 4; after the public step, private can only
        // still be set when public is absent.
        if ((javaModifiers & Opcodes.ACC_PROTECTED) > 0) {
            javaModifiers &= ~Opcodes.ACC_PRIVATE;
        }

        return javaModifiers;
    }
}
