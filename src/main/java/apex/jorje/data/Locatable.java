package apex.jorje.data;

/**
 * Anything that knows where in the source it comes from.
 */
public interface Locatable {
    /**
     * Locations.isReal tells a source place apart from Locations.NONE.
     */
    Location getLoc();
}
