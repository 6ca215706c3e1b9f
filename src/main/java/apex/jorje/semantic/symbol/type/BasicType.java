/*
 * Classifies types into broad kinds, each optionally carrying an XML type name and a minimum
 * version, defaulting to no XML type and Version.MIN. The predicate methods group the kinds for
 * checks on numbers, scalars, dates, references and casting, and several build on the XML type or
 * on one another.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.services.Version;

import javax.xml.namespace.QName;

public enum BasicType {
    INTEGER                    (builder().setXmlType(new QName("", "int"))),
    LONG                       (builder().setXmlType(new QName("", "long"))),
    DOUBLE                     (builder().setXmlType(new QName("", "double"))),
    DECIMAL                    (builder().setXmlType(new QName("", "decimal"))),
    BOOLEAN                    (builder().setXmlType(new QName("", "boolean"))),
    STRING                     (builder().setXmlType(new QName("", "string"))),
    VOID,// returned by methods that don't return anything
    APEX_OBJECT                (builder().setXmlType(new QName("", "anyType"))),
    LIST,
    SET,
    MAP,
    TIME                       (builder().setXmlType(new QName("", "time")).setMinVersion(Version.V154)),
    DATE                       (builder().setXmlType(new QName("", "date"))),
    DATE_TIME                  (builder().setXmlType(new QName("", "dateTime"))),
    OBJECT                     (builder().setXmlType(new QName("", "anyType"))),
    ID                         (builder().setXmlType(new QName("", "ID"))),
    BLOB                       (builder().setXmlType(new QName("", "base64Binary"))),
    NULL,
    ANNOTATION,
    SOBJECT                    (builder().setXmlType(new QName("", "sObject"))),

    JAVA,
    CURRENCY,
    AURA_COMPONENT,
    VF_COMPONENT,
    FLOW_INTERVIEW,
    MODIFIER // has global + final characteristics, but is unique unto itself
    ;

    /**
     * Null for kinds built without setXmlType, such as LIST, VOID or NULL; isColumnType depends on
     * it.
     */
    private final QName xmlType;
    private final Version minVersion;

    BasicType() {
        this(builder());
    }

    BasicType(Builder builder) {
        minVersion = builder.minVersion;
        xmlType = builder.xmlType;
    }

    private static Builder builder() {
        return new Builder();
    }

    public QName getXmlType() {
        return xmlType;
    }

    public boolean isIntegerOrLong() {
        return this == INTEGER
               || this == LONG;
    }

    public boolean isNumber() {
        return this == INTEGER
               || this == LONG
               || this == DOUBLE
               || this == DECIMAL;
    }

    /**
     * OBJECT, SOBJECT, the collections and APEX_OBJECT give false.
     */
    public boolean isScalarOrVoid() {
        return switch (this) {
            case STRING, BOOLEAN, VOID,
                    DATE, DATE_TIME, TIME,
                    INTEGER, LONG, DOUBLE, DECIMAL,
                    BLOB, ID -> true;
            default -> false;
        };
    }

    public boolean isApexObject() {
        return this == APEX_OBJECT
               || this == AURA_COMPONENT
               || this == VF_COMPONENT
               || this == FLOW_INTERVIEW;
    }

    /**
     * E.g. STRING, ID, DATE and INTEGER allow it, while BOOLEAN and BLOB do not.
     */
    public boolean allowsInequality() {
        return isNumber() || isDateOrTime() || this == STRING || this == ID;
    }

    public boolean isDateOrTime() {
        return this == DATE
               || this == DATE_TIME
               || this == TIME;
    }

    // physical type
    public boolean isReference() {
        // AURA_COMPONENT counts here, but VF_COMPONENT and FLOW_INTERVIEW, though isApexObject, do
        // not.
        return this == SOBJECT
               || this == JAVA
               || this == LIST
               || this == SET
               || this == MAP
               || this == APEX_OBJECT
               || this == AURA_COMPONENT
               || this == OBJECT;
    }

    /**
     * True for each kind with an XML type except SOBJECT, e.g. STRING, BLOB, APEX_OBJECT and
     * OBJECT; false for LIST or CURRENCY.
     */
    public boolean isColumnType() {
        return xmlType != null && this != SOBJECT;
    }

    /**
     * E.g. LIST passes as a reference, DATE as a column type and NULL by itself; VOID, ANNOTATION,
     * CURRENCY and FLOW_INTERVIEW fail all three tests.
     */
    public boolean canBeCastOrInstanceOf() {
        return isReference() || isColumnType() || this == NULL;
    }

    /**
     * Version.MIN unless set; only TIME sets a later one here.
     */
    public Version getMinVersion() {
        return minVersion;
    }

    private static class Builder {
        private QName xmlType;
        private Version minVersion;

        public Builder() {
            this.xmlType = null;
            this.minVersion = Version.MIN;
        }

        public Builder setXmlType(QName xmlType) {
            this.xmlType = xmlType;
            return this;
        }

        public Builder setMinVersion(Version minVersion) {
            this.minVersion = minVersion;
            return this;
        }
    }
}
