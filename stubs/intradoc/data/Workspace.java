/*
 * Stands in for the intradoc host's database workspace: runs named queries over JDBC (H2, in Oracle mode when
 * the setting DatabaseType is oracle), binding each query's parameters by name from the binder's locals.
 * It holds the host's own Revisions and DocMeta tables; a component's queries, tables and metadata fields
 * come from the resources its definition names.
 */
package intradoc.data;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Workspace {
    private final Connection m_connection;
    private final Properties m_settings;
    private final Map<String, String[]> m_queries = new HashMap<>();

    public Workspace(String jdbcUrl, Properties settings) throws DataException {
        m_settings = settings;
        String mode = "oracle".equalsIgnoreCase(settings.getProperty("DatabaseType")) ? ";MODE=Oracle" : "";
        try {
            m_connection = DriverManager.getConnection(jdbcUrl + mode
                    + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            DatabaseMetaData md = m_connection.getMetaData();
            settings.putIfAbsent("DatabaseVersion", md.getDatabaseProductVersion());
            settings.putIfAbsent("JdbcDriverName", md.getDriverName());
            settings.putIfAbsent("JdbcDriverVersion", md.getDriverVersion());
        } catch (SQLException e) {
            throw new DataException(e.getMessage(), e);
        }
        run("CREATE TABLE IF NOT EXISTS Revisions (dID INT PRIMARY KEY, dDocName VARCHAR(100) NOT NULL, "
                + "dReleaseState CHAR(1))");
        run("CREATE TABLE IF NOT EXISTS DocMeta (dID INT PRIMARY KEY)");
        m_queries.put("IRevision", new String[] {
            "INSERT INTO Revisions (dID, dDocName, dReleaseState) VALUES (?, ?, 'Y')", "dID int,dDocName varchar"});
        m_queries.put("IDocMeta", new String[] {"INSERT INTO DocMeta (dID) VALUES (?)", "dID int"});
        m_queries.put("QRevisions", new String[] {"SELECT dID FROM Revisions WHERE dDocName = ?", "dDocName varchar"});
        m_queries.put("QDocInfo", new String[] {
            "SELECT * FROM Revisions JOIN DocMeta USING (dID) WHERE Revisions.dID = ?", "dID int"});
    }

    public String getProperty(String key) {
        return m_settings.getProperty(key);
    }

    /** Loads a component's definition: its query tables, database tables and metadata fields. */
    public void loadComponent(String definition) throws DataException, IOException {
        String dir = definition.substring(0, definition.lastIndexOf('/') + 1);
        ResultSet resources = DataBinder.loadResource(definition).getResultSet("ResourceDefinition");
        for (boolean ok = resources.first(); ok; ok = resources.next()) {
            String type = resources.getStringValueByName("type");
            if (!type.matches("query|table|metadata")) {
                continue;
            }
            DataBinder file = DataBinder.loadResource(dir + resources.getStringValueByName("filename"));
            for (String table : resources.getStringValueByName("tables").split(",")) {
                ResultSet rset = file.getResultSet(table.trim());
                for (boolean row = rset != null && rset.first(); row; row = rset.next()) {
                    if (type.equals("query")) {
                        m_queries.put(rset.getStringValueByName("name"), new String[] {
                            rset.getStringValueByName("queryStr"), rset.getStringValueByName("parameters")});
                    } else if (type.equals("metadata")) {
                        run("ALTER TABLE DocMeta ADD COLUMN IF NOT EXISTS " + rset.getStringValueByName("dName")
                                + " " + sqlType(rset.getStringValueByName("dType"), "2000"));
                    }
                }
                if (type.equals("table")) {
                    StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table.trim() + " (");
                    StringBuilder keys = new StringBuilder();
                    for (boolean row = rset.first(); row; row = rset.next()) {
                        String column = rset.getStringValueByName("ColumnName");
                        sql.append(column).append(' ').append(sqlType(rset.getStringValueByName("ColumnType"),
                                rset.getStringValueByName("ColumnLength"))).append(", ");
                        if ("1".equals(rset.getStringValueByName("IsPrimaryKey"))) {
                            keys.append(keys.length() == 0 ? "" : ", ").append(column);
                        }
                    }
                    run(sql.append("PRIMARY KEY (").append(keys).append("))").toString());
                }
            }
        }
    }

    /** Runs a named query that changes rows; answers how many changed. */
    public long execute(String name, DataBinder binder) throws DataException {
        try (PreparedStatement st = prepare(name, binder)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            throw new DataException(name + ": " + e.getMessage(), e);
        }
    }

    /** Runs a named query that reads rows. */
    public ResultSet createResultSet(String name, DataBinder binder) throws DataException {
        try (PreparedStatement st = prepare(name, binder); java.sql.ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            String[] fields = new String[md.getColumnCount()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = md.getColumnLabel(i + 1);
            }
            DataResultSet rset = new DataResultSet(fields);
            while (rs.next()) {
                String[] row = new String[fields.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                rset.addRow(row);
            }
            return rset;
        } catch (SQLException e) {
            throw new DataException(name + ": " + e.getMessage(), e);
        }
    }

    private PreparedStatement prepare(String name, DataBinder binder) throws SQLException, DataException {
        String[] query = m_queries.get(name);
        if (query == null) {
            throw new DataException("no query " + name, null);
        }
        PreparedStatement st = m_connection.prepareStatement(query[0]);
        String[] params = query[1].isBlank() ? new String[0] : query[1].split(",");
        for (int i = 0; i < params.length; i++) {
            st.setString(i + 1, binder.getLocal(params[i].trim().split(" ")[0]));
        }
        return st;
    }

    private static String sqlType(String type, String length) {
        return switch (type.toLowerCase()) {
            case "int" -> "INT";
            case "memo" -> "VARCHAR(2000)";
            default -> "VARCHAR(" + length + ")";
        };
    }

    private void run(String sql) throws DataException {
        try (PreparedStatement st = m_connection.prepareStatement(sql)) {
            st.execute();
        } catch (SQLException e) {
            throw new DataException(e.getMessage(), e);
        }
    }
}
