package apex.jorje.semantic.symbol.member;

import apex.jorje.data.Locatable;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A named member of a type: a method, field, property or local.
 */
public interface Member extends Locatable {

    String getName();

    TypeInfo getDefiningType();

    Type getMemberType();

    ModifierGroup getModifiers();

    <T> T accept(MemberVisitor<T> visitor);

    enum Type {
        METHOD("Method"),
        FIELD("Field"),
        PROPERTY("Property"),
        LOCAL("Variable"),
        /**
         * DYNAMIC and NONE reuse the words of FIELD and LOCAL, so messages cannot tell them apart.
         */
        DYNAMIC("Field"),
        NONE("Variable");

        private final String nameForMessage;

        Type(String nameForMessage) {
            this.nameForMessage = nameForMessage;
        }

        /**
         * The kind as a word in messages.
         */
        public String getNameForMessage() {
            return nameForMessage;
        }
    }
}
