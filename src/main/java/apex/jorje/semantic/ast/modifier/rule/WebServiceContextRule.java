/*
 * Checks where the webService modifier may appear. Methods and fields are handed to
 * AnnotationRuleUtil together with fresh Visitor instances, and the Visitor decides whether a type
 * may be exposed. The Visitor walks a TypeInfo by double dispatch: scalars and SObjects pass by a
 * fixed list, and generics pass only as lists or as qualifying standard types whose arguments also
 * pass. Standard types pass only when they are global, not interfaces, not excluded, and every
 * webService field type passes in turn. Each visitor caches its own results, so each validation
 * call starts with empty state.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class WebServiceContextRule implements AnnotationContextRule {
	private WebServiceContextRule() {}
	
	/**
	 * Single shared instance; the private constructor keeps callers on get().
	 */
	private static final WebServiceContextRule INSTANCE = new WebServiceContextRule();
	
	public static WebServiceContextRule get() {
		return INSTANCE;
	}
	
	//==================================================================================================================
	// AnnotationContextRule
	//==================================================================================================================
	@Override
	public void validate(MethodContext context) {
		// Two separate Visitor instances are passed, so the cached results of one check never
		// affect the other.
		AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, new Visitor(), new Visitor());
	}

	@Override
	public void validate(FieldContext context) {
		FieldInfo field = context.getFieldInfo();
		AnnotationRuleUtil.validate(context, ModifierTypeInfos.WEB_SERVICE, new Visitor());

		// This check runs after the shared rule check regardless of its outcome, so a field can
		// collect errors from both.
		if(field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
			context.addNodeError(
				I18nSupport.getLabel(
					"webservice.deprecate.if.type.deprecated",
					new Object[]{field.getType()}
				)
			);
		}		
	}

	@Override
	public void validate(TypeContext context) {
		// Type declarations are not expected to reach this rule; calling it throws.
		throw new UnexpectedCodePathException();
	}
	
	private static class Visitor extends TypeInfoVisitor.Default<Boolean> {
		/**
		 * Holds standard types whose field walk has started. Any type already here makes
		 * visitStandardType return true at once, which ends recursion through fields that refer
		 * back to a type being checked.
		 */
		private final Set<TypeInfo> visited = new HashSet<>();
		/**
		 * Caches each decided standard type by object identity rather than equals, so a repeated
		 * lookup of the same TypeInfo object skips the full check.
		 */
		private final Map<TypeInfo, Boolean> isWebService = new IdentityHashMap<>();
		
		private Visitor() {}
		
		@Override
		protected Boolean _default(TypeInfo type) {
			return false;
		}
		
		private Boolean visitStandardType(TypeInfo type) {
			if(visited.contains(type)) {
				return true;
			}
			
			if(isWebService.containsKey(type)) {
				return isWebService.get(type);
			}
			
			// Any one of these conditions rejects the type and caches false. For example, a global
			// class whose bytecode name starts with the fixed API prefix still fails, as does any
			// interface or a type equivalent to Exception.
			if(
					type.getBytecodeName().startsWith("com/salesforce/api/") 
					|| !type.getModifiers().has(ModifierTypeInfos.GLOBAL)
					|| type.getUnitType() == UnitType.INTERFACE
					|| AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)
					|| TypeInfoEquivalence.isEquivalent(TypeInfos.EXCEPTION, type)
			) {
				isWebService.put(type, false);
				return false;
			}
			
			visited.add(type);
			// Only fields carrying the webService modifier are checked. The first field whose type
			// fails makes the whole type fail and caches false, and the remaining fields are not
			// visited.
			for(FieldInfo field : type.fields().all()) {
				if(!field.getModifiers().has(ModifierTypeInfos.WEB_SERVICE)) {
					continue;
				}
				
				if(!field.getType().accept(this)) {
					isWebService.put(type, false);
					return false;
				}
			}
			isWebService.put(type, true);
			return true;
		}
		
		@Override
		public Boolean visit(StandardTypeInfo type) {
			return visitStandardType(type);
		}

		@Override
		public Boolean visit(ScalarTypeInfo type) {
			// Only the listed basic types can be exposed; any other basic type returns false.
			switch(type.getBasicType()) {
				case INTEGER: case LONG: case DOUBLE: case DECIMAL: case BOOLEAN: 
				case STRING:  case ID:   case BLOB:   case VOID: case TIME:
				case DATE: case DATE_TIME: case SOBJECT: 
					return true;
				default: 
					return false;
			}
		}

		@Override
		public Boolean visit(GenericTypeInfo type) {
			// For example, List<String> passes because it is a list and String passes. Set<String>
			// and any Map fail outright. A generic that is not a list must pass the standard-type
			// check, and its type arguments are checked with this same visitor.
			return 
				!CollectionTypeInfoUtil.isSet(type) 
				&& !CollectionTypeInfoUtil.isMap(type)
					&& (
							CollectionTypeInfoUtil.isList(type) 
							|| visitStandardType(type)
						)
				&& type.andArguments(this);
		}
		
		@Override
		public Boolean visit(InternalTypeInfo type) {
			// Internal types are not handled by this visitor; reaching one throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public Boolean visit(SObjectTypeInfo type) {
			return true;
		}		
	}
}
