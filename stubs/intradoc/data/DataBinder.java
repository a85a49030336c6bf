/* Stands in for the intradoc host's data binder: local values and named result sets, read from hda files. */
package intradoc.data;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataBinder {
    private final Map<String, String> m_localData = new TreeMap<>();
    private final Map<String, ResultSet> m_resultSets = new LinkedHashMap<>();

    public String getLocal(String key) {
        return m_localData.get(key);
    }

    public void putLocal(String key, String value) {
        m_localData.put(key, value);
    }

    public ResultSet getResultSet(String name) {
        return m_resultSets.get(name);
    }

    public void addResultSet(String name, ResultSet rset) {
        m_resultSets.put(name, rset);
    }

    public Map<String, String> getLocalData() {
        return m_localData;
    }

    public Map<String, ResultSet> getResultSets() {
        return m_resultSets;
    }

    /** Reads an hda file on the class path: "@Properties LocalData" and "@ResultSet name" sections. */
    public static DataBinder loadResource(String resource) throws IOException {
        DataBinder binder = new DataBinder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                DataBinder.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("@Properties")) {
                    while (!(line = in.readLine()).equals("@end")) {
                        int eq = line.indexOf('=');
                        binder.putLocal(line.substring(0, eq), line.substring(eq + 1));
                    }
                } else if (line.startsWith("@ResultSet ")) {
                    String name = line.substring(11).trim();
                    String[] fields = new String[Integer.parseInt(in.readLine().trim())];
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = in.readLine().trim();
                    }
                    DataResultSet rset = new DataResultSet(fields);
                    List<String> row = new ArrayList<>();
                    while (!(line = in.readLine()).equals("@end")) {
                        row.add(line);
                        if (row.size() == fields.length) {
                            rset.addRow(row.toArray(new String[0]));
                            row.clear();
                        }
                    }
                    binder.addResultSet(name, rset);
                }
            }
        }
        return binder;
    }
}
