/*
 * Holds the immutable list of property-write loopholes, one singleton each; LegacyVisibility walks
 * it in this order and allows a write once any entry matches.
 */
package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Util class to manage loopholes
 */
public final class Loopholes {

    public static final List<PropertyWriteLoophole> ALL = ImmutableList
            .of(
                    StaticPropertySetterVisible.INSTANCE, TriggerAccessorVisible.INSTANCE,
                    OmittedSetterVisible.INSTANCE, ParentSetterVisible.INSTANCE);

    private Loopholes() {
    }
}
