/* Stands in for the intradoc host's result set: named fields and a row cursor. */
package intradoc.data;

public interface ResultSet {
    boolean isEmpty();

    boolean first();

    boolean next();

    boolean isRowPresent();

    int getNumFields();

    String getFieldName(int index);

    String getStringValue(int index);

    String getStringValueByName(String name);
}
