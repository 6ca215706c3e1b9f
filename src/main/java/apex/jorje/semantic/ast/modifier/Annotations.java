/*
 * Provides a shared annotation of the SFDC_ONLY type with value false, resolved once at class
 * load, and a helper that resolves an annotation and its parameters for the current version.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.JadtFactory;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.Version;

public final class Annotations {

    public static final Annotation APEX_SFDC_ONLY_FALSE = resolve(new Annotation(
            JadtFactory.annotationKeyValues(
                    AnnotationTypeInfos.SFDC_ONLY.getApexName(),
                    Annotation.VALUE, "false")));

    private Annotations() {}

    @SfdcCalled
    public static Annotation resolve(Annotation annotation) {
        // The annotation is resolved first because that sets its type and adds default parameters,
        // which the next line then binds to properties as well.
        annotation.resolve(Version.CURRENT);
        annotation.getParameters().forEach(AnnotationParameter::resolve);
        return annotation;
    }
}
