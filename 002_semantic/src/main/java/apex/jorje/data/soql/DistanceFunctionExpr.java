package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * DISTANCE(field, location, 'unit'): location is a GEOLOCATION or a bind; unit is the text between
 * the quotes.
 */
public final class DistanceFunctionExpr {
    public final Location loc;
    public final FieldIdentifier field;
    public final QueryExpr location;
    public final String unit;

    public DistanceFunctionExpr(Location loc, FieldIdentifier field, QueryExpr location, String unit) {
        this.loc = loc;
        this.field = field;
        this.location = location;
        this.unit = unit;
    }

    public static DistanceFunctionExpr _DistanceFunctionExpr(Location loc, FieldIdentifier field, QueryExpr location, String unit) {
        return new DistanceFunctionExpr(loc, field, location, unit);
    }
}
