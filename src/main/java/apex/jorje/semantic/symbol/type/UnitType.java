/*
 * Lists the kinds of code unit, and maps each parsed compilation unit to one of them through a
 * match with a case per unit kind.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.CompilationUnit;

/**
 * The kind of code unit a type comes from.
 */
public enum UnitType {
    CLASS,
    INTERFACE,
    ENUM,
    TRIGGER,
    ANONYMOUS;

    /**
     * An invalid declaration counts as a class.
     */
    public static final CompilationUnit.MatchBlock<UnitType> TO_UNIT_TYPE = new CompilationUnit.MatchBlock<UnitType>() {
        @Override
        public UnitType _case(CompilationUnit.TriggerDeclUnit x) {
            return TRIGGER;
        }

        @Override
        public UnitType _case(CompilationUnit.ClassDeclUnit x) {
            return CLASS;
        }

        @Override
        public UnitType _case(CompilationUnit.EnumDeclUnit x) {
            return ENUM;
        }

        @Override
        public UnitType _case(CompilationUnit.InterfaceDeclUnit x) {
            return INTERFACE;
        }

        @Override
        public UnitType _case(CompilationUnit.AnonymousBlockUnit x) {
            return ANONYMOUS;
        }

        @Override
        public UnitType _case(CompilationUnit.InvalidDeclUnit x) {
            return CLASS;
        }
    };
}
