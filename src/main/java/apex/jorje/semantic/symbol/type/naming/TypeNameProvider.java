/*
 * Exposes a type's Apex name, bytecode name and type signature.
 */
package apex.jorje.semantic.symbol.type.naming;

public interface TypeNameProvider {

  String getApexName();

  String getBytecodeName();

  String getTypeSignature();
}
