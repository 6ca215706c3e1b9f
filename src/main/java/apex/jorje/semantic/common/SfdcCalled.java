package apex.jorje.semantic.common;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks code that the host platform calls, so it keeps its signature even without callers here. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface SfdcCalled {
}
