// Stand-in for JACOB's com.jacob.com.Variant: the value of a COM property with its type.
package com.jacob.com;

public class Variant {
    public static final short VariantDouble = 5;
    public static final short VariantDate = 7;
    public static final short VariantString = 8;
    public static final short VariantBoolean = 11;

    private short vt;
    private Object value;

    public Variant(Object value, short vt) {
        this.value = value;
        this.vt = vt;
    }

    public Variant(Object value) {
        this(value, value instanceof Boolean ? VariantBoolean : value instanceof Number ? VariantDouble : VariantString);
    }

    public short getvt() {
        return vt;
    }

    /**
     * Only double and string convert the value here; other types just relabel vt, whereas JACOB
     * converts the value.
     */
    public void changeType(short newType) {
        if (newType == VariantDouble) value = getDouble();
        else if (newType == VariantString) value = toString();
        vt = newType;
    }

    public double getDouble() {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    public String toString() {
        return String.valueOf(value);
    }
}
