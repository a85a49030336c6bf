/*
 * Loads the component definition into a workspace, builds a DataBinder from the key=value
 * arguments, and looks the given name up first among the definition's Filters and then among its
 * Services, creating the matching class by reflection. A filter learns its filter point through
 * the cached filterParameter object, while a service finds its handler class through the
 * ServiceHandlers table and has the method named in its Actions value invoked. Refusals, whether
 * thrown directly or wrapped by the reflective call, are printed localized, and then the binder's
 * local data, its result sets and the host's DOC_INFO row are printed.
 */
import intradoc.common.LocaleUtils;
import intradoc.common.ServiceException;
import intradoc.data.DataBinder;
import intradoc.data.ResultSet;
import intradoc.data.Workspace;
import intradoc.server.Service;
import intradoc.server.ServiceData;
import intradoc.server.ServiceHandler;
import intradoc.shared.FilterImplementor;
import intradoc.shared.SecurityUtils;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * The host's part for the document tags component: runs one of its services (GET_TAGS, UPDATE_TAGS) or filters
 * (postDocHistoryInfo, initSubjects) with the binder values given, on an H2 database file that persists.
 * Usage: java -cp CP examples/TagsExample.java DBFILE NAME [key=value ...]   (-DDatabaseType=oracle is the default)
 */
public class TagsExample {
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("DatabaseType", System.getProperty("DatabaseType", "oracle"));
        // An absolute path finds the same database file whatever the working directory, and the
        // DatabaseType setting is handed to the workspace in its properties.
        Workspace ws = new Workspace("jdbc:h2:" + Path.of(args[0]).toAbsolutePath(), settings);
        String definition = "DocumentTagging/DocumentTagging.hda";
        // The definition is read twice: the workspace loads it, and it is read again as a
        // DataBinder whose Filters, Services and ServiceHandlers tables drive the dispatch below.
        ws.loadComponent(definition);
        LocaleUtils.loadStrings("DocumentTagging/documenttagging_strings.htm");
        DataBinder component = DataBinder.loadResource(definition);

        DataBinder binder = new DataBinder();
        // Arguments from index 2 on become binder locals, each split at its first '=', so a value
        // may itself hold '='; "addTags=a=b" gives key addTags and value "a=b".
        for (int i = 2; i < args.length; i++) {
            binder.putLocal(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        // the revision named has been checked in; a deleted document's revisions are handed to the filter
        if (binder.getLocal("dID") != null && binder.getLocal("dDocName") != null
                && ws.createResultSet("QDocInfo", binder).isEmpty()) {
            // The revision and its metadata row are inserted only when QDocInfo finds none, so
            // repeated runs on the same persisted file don't insert the revision again.
            ws.execute("IRevision", binder);
            ws.execute("IDocMeta", binder);
        }
        if ("Delete Document".equals(binder.getLocal("dAction"))) {
            // For a document delete the revisions are read into REVISIONS before the filter runs,
            // while they are still in the database.
            binder.addResultSet("REVISIONS", ws.createResultSet("QRevisions", binder));
        }

        Service service = new Service();
        service.init(ws, null, binder, new ServiceData());
        service.setUserData(SecurityUtils.createDefaultAdminUserData());
        ResultSet filters = component.getResultSet("Filters");
        ResultSet services = component.getResultSet("Services");
        try {
            // Filters are searched before services, so a name found in both runs as a filter; find
            // leaves the cursor on the matching row, which the following reads use.
            if (find(filters, "type", args[1])) {
                service.setCachedObject("filterParameter", filters.getStringValueByName("parameter"));
                FilterImplementor filter = (FilterImplementor) Class.forName(filters.getStringValueByName("location"))
                        .getDeclaredConstructor().newInstance();
                filter.doFilter(ws, binder, service);
            } else if (find(services, "Name", args[1])) {
                ResultSet handlers = component.getResultSet("ServiceHandlers");
                // The first space-separated word of the service's Attributes value is matched
                // against serviceName in ServiceHandlers to pick the handler class.
                find(handlers, "serviceName", services.getStringValueByName("Attributes").split(" ")[0]);
                ServiceHandler handler = (ServiceHandler) Class.forName(handlers.getStringValueByName("handler"))
                        .getDeclaredConstructor().newInstance();
                handler.init(service);
                // Actions is split on ':' and element 1, the text between the first and second
                // colon, is taken as a public no-argument method name; "a:getTags:b" would invoke
                // getTags.
                handler.getClass().getMethod(services.getStringValueByName("Actions").split(":")[1]).invoke(handler);
            } else {
                throw new IllegalArgumentException("no service or filter " + args[1]);
            }
        } catch (InvocationTargetException e) {
            // Method.invoke wraps whatever the handler throws, so only a wrapped ServiceException
            // counts as a refusal and anything else is rethrown.
            if (!(e.getCause() instanceof ServiceException)) {
                throw e;
            }
            System.out.println("refused: " + LocaleUtils.localizeMessage(e.getCause().getMessage()));
        } catch (ServiceException e) {
            // A filter is called directly, so its ServiceException arrives unwrapped and is caught
            // here instead.
            System.out.println("refused: " + LocaleUtils.localizeMessage(e.getMessage()));
        }

        System.out.println("LocalData " + binder.getLocalData());
        for (Map.Entry<String, ResultSet> e : binder.getResultSets().entrySet()) {
            print(e.getKey(), e.getValue());
        }
        if (binder.getLocal("dID") != null) {
            // QDocInfo is read from the host's side to show what the component wrote into the
            // document row.
            print("(host) DOC_INFO", ws.createResultSet("QDocInfo", binder));
        }
    }

    /**
     * Scans from the first row and returns true with the cursor left on the first row whose field
     * equals value; an empty result set or no match returns false.
     */
    static boolean find(ResultSet rset, String field, String value) {
        for (boolean ok = rset.first(); ok; ok = rset.next()) {
            if (value.equals(rset.getStringValueByName(field))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prints a header of field names, then one line per row; fields dTagName and dTagType give
     * "ResultSet Tags [dTagName, dTagType]" followed by rows like "  alpha | MANUAL".
     */
    static void print(String name, ResultSet rset) {
        StringBuilder sb = new StringBuilder("ResultSet " + name + " [");
        for (int i = 0; i < rset.getNumFields(); i++) {
            sb.append(i == 0 ? "" : ", ").append(rset.getFieldName(i));
        }
        System.out.println(sb.append(']'));
        for (boolean ok = rset.first(); ok; ok = rset.next()) {
            sb = new StringBuilder("  ");
            for (int i = 0; i < rset.getNumFields(); i++) {
                sb.append(i == 0 ? "" : " | ").append(rset.getStringValue(i));
            }
            System.out.println(sb);
        }
    }
}
