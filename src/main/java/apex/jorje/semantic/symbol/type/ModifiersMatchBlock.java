/*
 * Builds a code unit's modifier group by matching on its kind. Classes, interfaces and enums take
 * the modifiers written on their body, located at the unit itself. Every other kind falls to the
 * default case.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.modifier.ModifierGroup;

/**
 * The modifiers written on a code unit's declaration; triggers, anonymous blocks and invalid
 * declarations have none.
 */
class ModifiersMatchBlock extends CompilationUnit.MatchBlockWithDefault<ModifierGroup> {
    @Override
    public ModifierGroup _case(CompilationUnit.ClassDeclUnit x) {
        return ModifierGroup.builder().setLoc(Locations.from(x)).addAstModifiers(x.body.modifiers).build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.InterfaceDeclUnit x) {
        // Interfaces also get the interface modifier on top of those written, so the group carries
        // it even when the source names none.
        return ModifierGroup.builder().setLoc(Locations.from(x)).addAstModifiers(x.body.modifiers)
                .addModifiers(ModifierTypeInfos.INTERFACE).build();
    }

    @Override
    public ModifierGroup _case(CompilationUnit.EnumDeclUnit x) {
        return ModifierGroup.builder().setLoc(Locations.from(x)).addAstModifiers(x.body.modifiers).build();
    }

    @Override
    protected ModifierGroup _default(CompilationUnit x) {
        // The empty group is built with no location set.
        return ModifierGroup.builder().build();
    }
}
