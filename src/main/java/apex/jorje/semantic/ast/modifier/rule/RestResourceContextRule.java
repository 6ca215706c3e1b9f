/*
 * Validates the urlMapping parameter of the REST resource annotation on both methods and classes,
 * adding at most one error per context. An annotation without urlMapping is not checked.
 * validateUrl(String) returns the first failing message, or an empty string when the mapping is
 * valid.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.net.MalformedURLException;
import java.net.URL;

public class RestResourceContextRule implements AnnotationContextRule {
    private static final RestResourceContextRule INSTANCE = new RestResourceContextRule();

    private RestResourceContextRule() {
    }

    public static RestResourceContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        validateUrl(context);
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        validateUrl(context);
    }

    private void validateUrl(AnnotationContext context) {
        AnnotationParameter url = context.getModifiers().get(AnnotationTypeInfos.REST_RESOURCE)
                                         .getParameter("urlMapping");

        if (url != null) {
            String message = validateUrl(url.getStringValue());
            // An empty message means the mapping passed every check.
            if (!message.isEmpty()) {
                context.addNodeError(message);
            }
        }
    }

    @VisibleForTesting
    String validateUrl(String url) {
        // The checks run in a fixed order: null or empty, longer than 255 characters, missing
        // leading slash, wildcard placement, then URL syntax. Only the first failure is reported.
        if (Strings.isNullOrEmpty(url)) {
            return I18nSupport.getLabel("rest.resource.url.empty");
        } else if (url.length() > 255) {
            return I18nSupport.getLabel("rest.resource.url.too.long");
        } else if (!url.startsWith("/")) {
            return I18nSupport.getLabel("rest.resource.url.no.slash");
        }

        for (int i = 0; i < url.length(); i++) {
            char theChar = url.charAt(i);
            if (theChar == '*') {
                // The leading-slash check guarantees that index 0 holds '/', so a '*' is never
                // found at index 0 and i - 1 stays in range.
                char prevChar = url.charAt(i - 1);
                if (prevChar != '/') {
                    return I18nSupport.getLabel("rest.resource.url.illegal.wildcard.predecessor");
                } else if (i != url.length() - 1 && url.charAt(i + 1) != '/') {
                    return I18nSupport.getLabel("rest.resource.url.illegal.wildcard.successor");
                }
            }
        }

        try {
            // Appends the mapping to a fixed base address and relies on the URL constructor to
            // reject malformed results.
            new URL("http://www.service.example/services/apexrest" + url);
        } catch (MalformedURLException x) {
            return I18nSupport.getLabel("rest.resource.url.invalid.url");
        }

        return ("");
    }
}
