/* Stands in for the intradoc host's in-memory result set. */
package intradoc.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataResultSet implements ResultSet {
    private List<String> m_fields = new ArrayList<>();
    private final List<String[]> m_rows = new ArrayList<>();
    private int m_row;

    public DataResultSet() {
    }

    public DataResultSet(String[] fields) {
        m_fields.addAll(Arrays.asList(fields));
    }

    public void addRow(String[] values) {
        m_rows.add(values);
    }

    public void copy(ResultSet rset) {
        m_fields = new ArrayList<>();
        for (int i = 0; i < rset.getNumFields(); i++) {
            m_fields.add(rset.getFieldName(i));
        }
        m_rows.clear();
        for (boolean ok = rset.first(); ok; ok = rset.next()) {
            String[] row = new String[m_fields.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rset.getStringValue(i);
            }
            m_rows.add(row);
        }
        m_row = 0;
    }

    public boolean isEmpty() {
        return m_rows.isEmpty();
    }

    public boolean first() {
        m_row = 0;
        return isRowPresent();
    }

    public boolean next() {
        m_row++;
        return isRowPresent();
    }

    public boolean isRowPresent() {
        return m_row < m_rows.size();
    }

    public int getNumFields() {
        return m_fields.size();
    }

    public String getFieldName(int index) {
        return m_fields.get(index);
    }

    public String getStringValue(int index) {
        return m_rows.get(m_row)[index];
    }

    public String getStringValueByName(String name) {
        for (int i = 0; i < m_fields.size(); i++) {
            if (m_fields.get(i).equalsIgnoreCase(name)) {
                return getStringValue(i);
            }
        }
        return null;
    }
}
