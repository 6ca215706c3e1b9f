/*
 * Lookups resolved relative to a calling type: general types, VfComponent and flow interview types
 * by namespace, SObject types, page references, label fields and quick actions. Type lookups
 * return TypeInfo, while page and quick-action lookups return strings.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface SymbolProvider {

    public TypeInfo find(SymbolResolver resolver, TypeInfo caller, String name);

    public TypeInfo getVfComponentType(SymbolResolver symbolResolver, TypeInfo caller, Namespace ns, String typeName);

    public TypeInfo getFlowInterviewType(SymbolResolver symbolResolver, TypeInfo caller, Namespace ns, String typeName);

    public TypeInfo getSObjectType(TypeInfo caller, String typeName);

    public String getPageReference(TypeInfo caller, String pageId);

    public boolean hasLabelField(TypeInfo caller, Namespace ns, String field);

    public String getQuickAction(TypeInfo caller, String outerTypeName, String actionFullName);

}
