/*
 * Runs the document tagging component through TagHandler's getTags and updateTags and through
 * TagFilter's doFilter, each on a Service initialised over a fresh in-memory H2 workspace seeded
 * with three checked-in revisions: dIDs 1 and 2 of DOC1 and 3 of DOC2. Helpers build binders from
 * key=value strings, run a service or filter and return its binder, and read tag names or a
 * DOC_INFO field back. Assertions cover adding, deleting and limits on tags, refusal message keys,
 * how each postDocHistoryInfo action moves tags, and the probability column change made by
 * initSubjects.
 */
package com.oracle.documents.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import intradoc.common.ServiceException;
import intradoc.data.DataBinder;
import intradoc.data.ResultSet;
import intradoc.data.Workspace;
import intradoc.server.Service;
import intradoc.server.ServiceData;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The component as the host runs it: services through TagHandler, filters through TagFilter, on H2. */
class TagComponentTest {
    /**
     * H2 options for the direct JDBC connection in probabilityScale; DATABASE_TO_UPPER=FALSE keeps
     * identifier case as written, so 'dProbability' matches.
     */
    private static final String SETTINGS = ";MODE=Oracle;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    /**
     * Static because JUnit makes a new instance per test; each test gets its own database name,
     * tags1, tags2 and so on, so no rows carry over.
     */
    private static int databases;
    private String url;
    private Workspace ws;

    @BeforeEach
    void checkedInRevisions() throws Exception {
        // The pre-increment means the first test uses tags1.
        url = "jdbc:h2:mem:tags" + ++databases;
        Properties settings = new Properties();
        settings.setProperty("DatabaseType", "oracle");
        ws = new Workspace(url, settings);
        ws.loadComponent("DocumentTagging/DocumentTagging.hda");
        for (String[] rev : new String[][] {{"1", "DOC1"}, {"2", "DOC1"}, {"3", "DOC2"}}) {
            DataBinder b = binder("dID=" + rev[0], "dDocName=" + rev[1]);
            ws.execute("IRevision", b);
            ws.execute("IDocMeta", b);
        }
    }

    /**
     * Each string is split at its first '=', so "addTags=alpha, beta" gives key addTags and value
     * "alpha, beta".
     */
    static DataBinder binder(String... values) {
        DataBinder b = new DataBinder();
        for (String v : values) {
            b.putLocal(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
        }
        return b;
    }

    /**
     * Any method name other than "getTags" runs updateTags; the binder is returned so tests read
     * what the handler wrote into it.
     */
    DataBinder service(String method, String... values) throws Exception {
        DataBinder b = binder(values);
        Service s = new Service();
        s.init(ws, null, b, new ServiceData());
        TagHandler handler = new TagHandler();
        handler.init(s);
        if (method.equals("getTags")) {
            handler.getTags();
        } else {
            handler.updateTags();
        }
        return b;
    }

    DataBinder filter(Workspace w, String point, DataBinder b) throws Exception {
        Service s = new Service();
        s.init(w, null, b, new ServiceData());
        s.setCachedObject("filterParameter", point);
        // The filter point goes in as the cached filterParameter, and every filter run must return
        // 0.
        assertEquals(0, new TagFilter().doFilter(w, b, s));
        return b;
    }

    List<String> tags(String dID) throws Exception {
        // Names are returned in the Tags result set's order, which is alphabetical: tags added as
        // "beta,alpha" come back as alpha, beta.
        ResultSet rset = service("getTags", "dID=" + dID).getResultSet("Tags");
        List<String> names = new ArrayList<>();
        for (boolean ok = rset.first(); ok; ok = rset.next()) {
            names.add(rset.getStringValueByName("dTagName"));
        }
        return names;
    }

    String docInfo(String dID, String field) throws Exception {
        // Reads the field from the first row QDocInfo returns for the revision.
        return ws.createResultSet("QDocInfo", binder("dID=" + dID)).getStringValueByName(field);
    }

    @Test
    void updateTagsAddsDeletesAndResubmits() throws Exception {
        DataBinder b = service("updateTags", "dID=1", "dDocName=DOC1", "addTags=alpha, beta");
        assertEquals(List.of("alpha", "beta"), tags("1"));
        assertEquals("alpha,beta", b.getLocal("xDocumentTags"));
        assertEquals("alpha,beta", docInfo("1", "xDocumentTags"));
        assertEquals("U", docInfo("1", "dReleaseState"));

        // deletes match any case and run before adds, so a tag deleted and added again stays
        b = service("updateTags", "dID=1", "dDocName=DOC1", "deleteTags=ALPHA, beta", "addTags=beta");
        assertEquals(List.of("beta"), tags("1"));
        assertEquals("beta", docInfo("1", "xDocumentTags"));

        service("updateTags", "dID=1", "dDocName=DOC1", "deleteTags=beta");
        // Deleting the last tag leaves xDocumentTags null rather than an empty string.
        assertEquals(null, docInfo("1", "xDocumentTags"));
    }

    @Test
    void updateTagsRefusals() throws Exception {
        assertRefused(Constants.ERROR_PARAMETER_MISSING, "dDocName=DOC1", "addTags=a");
        assertRefused(Constants.ERROR_PARAMETER_MISSING, "dID=1", "addTags=a");
        // 51 characters exceed the limit, while the 50-character tag below passes.
        assertRefused(Constants.ERROR_MAX_MANUAL_TAG_LENGTH, "dID=1", "dDocName=DOC1", "addTags=" + "x".repeat(51));

        // One 50-character tag plus t1 to t9 makes exactly ten tags, the most allowed; an eleventh
        // is refused and the count stays 10.
        service("updateTags", "dID=1", "dDocName=DOC1", "addTags=" + "x".repeat(50) + ",t1,t2,t3,t4,t5,t6,t7,t8,t9");
        assertEquals(10, tags("1").size());
        assertRefused(Constants.ERROR_MAX_MANUAL_TAGS, "dID=1", "dDocName=DOC1", "addTags=eleventh");
        assertEquals(10, tags("1").size());
    }

    void assertRefused(String key, String... values) {
        ServiceException e = assertThrows(ServiceException.class, () -> service("updateTags", values));
        // A refusal is recognised by the Constants message key appearing in the exception message.
        assertTrue(e.getMessage().contains(key), e.getMessage());
    }

    @Test
    void getTagsListsTheRevisionsTags() throws Exception {
        service("updateTags", "dID=1", "dDocName=DOC1", "addTags=beta,alpha");
        ResultSet rset = service("getTags", "dID=1").getResultSet("Tags");
        assertEquals("dTagName", rset.getFieldName(0));
        assertEquals("MANUAL", rset.getStringValueByName("dTagType"));
        assertEquals(List.of("alpha", "beta"), tags("1"));
        assertTrue(service("getTags", "dID=2").getResultSet("Tags").isEmpty());
        // getTags without dID is refused.
        assertThrows(ServiceException.class, () -> service("getTags"));
    }

    @Test
    void postDocHistoryInfoForEachAction() throws Exception {
        filter(ws, "postDocHistoryInfo", binder("dAction=Update", "dID=1", "dDocName=DOC1", "addTags=alpha, beta"));
        assertEquals(List.of("alpha", "beta"), tags("1"));

        // Checkin with prevID=1 copies revision 1's tags and xDocumentTags to revision 2.
        filter(ws, "postDocHistoryInfo", binder("dAction=Checkin", "dID=2", "dDocName=DOC1", "prevID=1"));
        assertEquals(List.of("alpha", "beta"), tags("2"));
        assertEquals("alpha,beta", docInfo("2", "xDocumentTags"));

        // Delete Revision clears only revision 1, leaving both tags on revision 2.
        filter(ws, "postDocHistoryInfo", binder("dAction=Delete Revision", "dID=1"));
        assertEquals(List.of(), tags("1"));
        assertEquals(2, tags("2").size());

        service("updateTags", "dID=1", "dDocName=DOC1", "addTags=gamma");
        service("updateTags", "dID=3", "dDocName=DOC2", "addTags=delta");
        DataBinder b = binder("dAction=Delete Document", "dDocName=DOC1");
        // The host supplies REVISIONS before the filter runs; deleting DOC1 clears both its
        // revisions while DOC2's delta tag stays.
        b.addResultSet("REVISIONS", ws.createResultSet("QRevisions", b));
        filter(ws, "postDocHistoryInfo", b);
        assertEquals(List.of(), tags("1"));
        assertEquals(List.of(), tags("2"));
        assertEquals(List.of("delta"), tags("3"));
    }

    @Test
    void initSubjectsChangesProbabilityColumnOnlyOnEmptyOracleTable() throws Exception {
        service("updateTags", "dID=1", "dDocName=DOC1", "addTags=alpha");
        // With a tag row present the scale stays 0; after the last tag is deleted the table is
        // empty and the filter changes the scale to 8.
        filter(ws, "initSubjects", new DataBinder());
        assertEquals(0, probabilityScale());

        service("updateTags", "dID=1", "dDocName=DOC1", "deleteTags=alpha");
        filter(ws, "initSubjects", new DataBinder());
        assertEquals(8, probabilityScale());

        Workspace other = mock(Workspace.class);
        when(other.getProperty("DatabaseType")).thenReturn("sqlserver");
        filter(other, "initSubjects", new DataBinder());
        // A non-Oracle DatabaseType makes the filter run no query or statement at all.
        verify(other, never()).createResultSet(any(), any());
        verify(other, never()).execute(any(), any());
    }

    int probabilityScale() throws Exception {
        try (Connection c = DriverManager.getConnection(url + SETTINGS); java.sql.ResultSet rs = c.createStatement()
                .executeQuery("SELECT NUMERIC_SCALE FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_NAME = 'dProbability'")) {
            // The query matches the one dProbability column; rs.next() moves onto that row before
            // its scale is read from column 1.
            rs.next();
            return rs.getInt(1);
        }
    }
}
