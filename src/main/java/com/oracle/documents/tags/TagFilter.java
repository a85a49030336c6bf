/*
 * Reacts to server filter events and picks its work from the context's cached "filterParameter"
 * value. On "initSubjects" it checks, on Oracle databases only, whether the TagsExist query
 * returns a count of zero, and if so runs UpdateDocTagsProbabilityColumn. On "postDocHistoryInfo"
 * it branches on the binder's dAction. Update reapplies tag edits through TagHandler.updateTags.
 * Checkin first copies manual tags from the previous revision to the new dID and then applies the
 * edits. Delete Revision and Delete Document remove tag rows per dID. doFilter fills the fields
 * that the other methods read, so it must run first.
 */
package com.oracle.documents.tags;

import intradoc.common.ExecutionContext;
import intradoc.common.Report;
import intradoc.common.ServiceException;
import intradoc.data.DataBinder;
import intradoc.data.DataException;
import intradoc.data.ResultSet;
import intradoc.data.Workspace;
import intradoc.server.Service;
import intradoc.shared.FilterImplementor;

/**
 * This class implements the custom logic for filters that we are exposing.
 * 1) Filter corresponding to "initSubjects" is used to update the Probability column of DocTags table
 * 2) Filter corresponding to "postDocHistoryInfo" is used to update the tags during check in update and
 * delete operations
 */
public class TagFilter implements FilterImplementor {
    
    /**
     * Overwritten on every doFilter call, so the instance holds only the state of the latest
     * filter invocation.
     */
    private Workspace m_ws;
    private DataBinder m_binder; 
    private Service m_service;
    private ExecutionContext m_cxt = null;

    /**
     * This method will get the action performed conveyed by the filter parameter.
     * It will call the method to perform the action.
     */
    @Override
    public int doFilter(Workspace ws, DataBinder binder, ExecutionContext cxt) throws DataException,
    ServiceException {
        m_ws = ws;
        m_binder = binder;
        m_cxt = cxt;
        // TagHandler.updateTags uses this Service to raise its errors, so a fresh Service stands
        // in when the context is not one.
        if (cxt instanceof Service) {
            m_service = (Service) cxt;
        } else {
            m_service = new Service();
        }
        
        int returnCode = 0;
        String parameter = (String) cxt.getCachedObject("filterParameter");
        // A missing parameter returns 0 before any work; an unrecognised parameter also falls
        // through and returns 0.
        if (parameter == null) {
            return returnCode;
        }
        
        if (parameter.equals("initSubjects")) {
            returnCode = updateProbabilityColumnIfNeeded();
        } else if (parameter.equals("postDocHistoryInfo")) {
          returnCode =  postDocHistoryInfo();
        }
        
        return returnCode;
    }

    public int postDocHistoryInfo() throws DataException, ServiceException {
        String dAction = m_binder.getLocal("dAction");
        // Actions are matched case-insensitively; any other dAction does nothing and still returns
        // 0.
        if ("Update".equalsIgnoreCase(dAction)) {
            TagHandler.updateTags(m_ws, m_service, m_binder);
        } else if ("Checkin".equalsIgnoreCase(dAction)) {
            String newDID = m_binder.getLocal(Constants.DB_COLUMN_DID);
            String oldDID = m_binder.getLocal("prevID");

            // The copy is skipped when prevID is absent or blank. Running it before updateTags
            // means the limit of 10 manual tags checked there also counts the tags carried over
            // from the previous revision.
            if (null != oldDID && oldDID.trim().length() != 0) {
                DataBinder databinder = new DataBinder();
                databinder.putLocal(Constants.DB_COLUMN_OLD_DID, oldDID);
                databinder.putLocal(Constants.DB_COLUMN_NEW_DID, newDID);
                m_ws.execute("CopyManualTags", databinder);
            }

            // updateTags also needs dDocName in the binder and raises a missing-parameter error
            // when it is blank.
            TagHandler.updateTags(m_ws, m_service, m_binder);

        } else if ("Delete Revision".equalsIgnoreCase(dAction)) {
            String dID = m_binder.getLocal(Constants.PARAMETER_DID);
            deleteTags(dID);
        } else if ("Delete Document".equalsIgnoreCase(dAction)) {
            // Get all the rows from resultset
            ResultSet revisionsRset = m_binder.getResultSet("REVISIONS");

            // A missing or empty REVISIONS set deletes nothing. Otherwise tags are removed for the
            // dID of every row.
            if (revisionsRset != null && !revisionsRset.isEmpty()) {
                revisionsRset.first();
                while (revisionsRset.isRowPresent()) {
                String dID = revisionsRset.getStringValueByName(Constants.PARAMETER_DID); // get associated dID for all the Rows
                deleteTags(dID);
                revisionsRset.next();
                }
              // Rewinds the shared result set so later readers of REVISIONS start at the first row
              // again.
              revisionsRset.first();
            }
        }
        
        return 0;
    }

    /**
     * The DatabaseType comparison ignores case. Any DataException is logged rather than thrown, so
     * a failure here never aborts the filter chain.
     */
    private int updateProbabilityColumnIfNeeded() {
        DataBinder binder = new DataBinder();
        TagUtilities.loadDatabaseInfo(m_ws, binder);
        String databaseType = binder.getLocal("DatabaseType");
        if (databaseType != null && !databaseType.isEmpty()) {
            if (databaseType.equalsIgnoreCase("oracle")) {
                try {
                    DataBinder databinder = new DataBinder();
                    ResultSet rset = m_ws.createResultSet("TagsExist", databinder);

                    if (rset != null && !rset.isEmpty()) {
                        String countOfResults = rset.getStringValue(0);
                        // The first column is read as an integer. For example, "0" triggers the
                        // column update and an info log, while "3" only writes a trace saying the
                        // update was skipped.
                        if (Integer.parseInt(countOfResults) == 0) {
                            m_ws.execute("UpdateDocTagsProbabilityColumn", new DataBinder());
                            Report.info(Constants.LOG_DOCUMENT_TAGGING,
                                    "Executed update of the Probability column of DocTags table", null);
                        } else {
                            Report.trace(Constants.LOG_DOCUMENT_TAGGING,
                                    "Skipping update of the Probability column of DocTags table as data exists", null);
                        }
                    }

                } catch (DataException e) {
                    Report.error(Constants.LOG_DOCUMENT_TAGGING, "Exception", e);
                }
            }
        }
        return 0;
    }

    /**
     * Runs DDocTags with only dID bound, and the trace is written after the statement returns
     * without an exception.
     */
    private void deleteTags(String dID) throws DataException {
        DataBinder databinder = new DataBinder();
        databinder.putLocal(Constants.DB_COLUMN_DID, dID);
        m_ws.execute("DDocTags", databinder);
        Report.trace(Constants.LOG_DOCUMENT_TAGGING, "deleted the tags for dID " + dID, null);
    }
    
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172887 $";
    }
}
