package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.PropertyDescriptor;

/**
 * A field read and written through accessor methods, backed by a hidden field.
 */
public interface PropertyInfo extends FieldInfo {

    PropertyDescriptor getProperty();
}
