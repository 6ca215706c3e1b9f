package apex.jorje.data.soql;

/**
 * DISTANCE(field, location, 'unit'): location is a GEOLOCATION or a bind; unit is the text between
 * the quotes.
 */
public final class DistanceFunctionExpr {
    public final FieldIdentifier field;
    /**
     * A QueryExpr so both QueryGeolocationExpr and QueryBindExpr fit here.
     */
    public final QueryExpr location;
    /**
     * Held without the quotes, so printing has to add them back.
     */
    public final String unit;

    public DistanceFunctionExpr(FieldIdentifier field, QueryExpr location, String unit) {
        this.field = field;
        this.location = location;
        this.unit = unit;
    }

    public static DistanceFunctionExpr _DistanceFunctionExpr(FieldIdentifier field, QueryExpr location, String unit) {
        return new DistanceFunctionExpr(field, location, unit);
    }
}
