package apex.jorje.semantic.symbol.type;

/**
 * A plain named type: user classes, interfaces, enums and triggers, and the standard library
 * types that are none of the special kinds.
 */
public interface StandardTypeInfo extends TypeInfo {
}
