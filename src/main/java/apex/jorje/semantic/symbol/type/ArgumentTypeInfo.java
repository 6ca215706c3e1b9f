/*
 * Represents a generic type parameter as a resolved type whose Apex name is the lowercased
 * parameter name, whose bytecode name is that of java.lang.Object and whose basic type is OBJECT.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class ArgumentTypeInfo extends AbstractTypeInfo {

    private static final String BYTECODE_NAME = StringUtil.toBytecodeName(Object.class);

    private ArgumentTypeInfo(Builder builder) {
        super(builder);
    }

    public static ArgumentTypeInfo create(String name) {
        // buildResolved supplies empty tables, CLASS unit type, empty namespace and GLOBAL_FINAL
        // modifiers; e.g. create("K") yields Apex name "k".
        return new Builder()
                .setApexName(name.toLowerCase())
                .setBytecodeName(BYTECODE_NAME)
                .setBasicType(BasicType.OBJECT)
                .buildResolved();
    }

    //================
    // Visitable
    //================

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    private static class Builder extends AbstractTypeInfo.Builder<Builder, ArgumentTypeInfo> {

        @Override
        public ArgumentTypeInfo build() {
            return new ArgumentTypeInfo(this);
        }

    }

}
