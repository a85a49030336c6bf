/*
 * Static helpers shared by the filter and the handler. One counts a revision's manual tags so the
 * handler can enforce its limit. Another resubmits a revision to the indexer and notifies the
 * "indexerwork" and "documents" subjects. A third copies four workspace properties into a binder
 * so the filter can read the database type.
 */
package com.oracle.documents.tags;

import intradoc.common.Report;
import intradoc.data.DataBinder;
import intradoc.data.DataException;
import intradoc.data.ResultSet;
import intradoc.data.Workspace;
import intradoc.server.SubjectManager;

/**
 * This class implements a bunch of common utility functions used
 * throughout the module.
 */

public class TagUtilities {
    
    /**
     * Parses the first column of CountManualTags as the count and returns 0 when no row comes
     * back.
     */
    public static int getManualTagCount(Workspace ws, String dID) throws DataException {
        DataBinder databinder = new DataBinder();
        databinder.putLocal(Constants.PARAMETER_DID, dID);
        ResultSet rset = ws.createResultSet("CountManualTags", databinder);
        if (rset != null && !rset.isEmpty()) {
            String countOfResults = rset.getStringValue(0);
            return Integer.parseInt(countOfResults);
        }
        return 0;
    }

    public static void reIndex(Workspace m_workspace, String dID) throws DataException {
        DataBinder fileBinder = new DataBinder();
        fileBinder.putLocal(Constants.PARAMETER_DID, dID);
        long updatedRows = m_workspace.execute("DocTagsResubmitIndexer", fileBinder);

        // The trace is written only when rows changed, but the notifications below are sent either
        // way.
        if (updatedRows > 0) {
            Report.trace(Constants.LOG_DOCUMENT_TAGGING, "Submitted dID:" + dID + " to reindex. Updated " + updatedRows +
                    " number of rows", null);
        }

        SubjectManager.notifyChanged("indexerwork");
        SubjectManager.notifyChanged("documents");
    }
    
    public static void loadDatabaseInfo(Workspace workspace, DataBinder binder) {
        if (workspace != null) {
            // With a null workspace the binder is left untouched. Otherwise every key gets a
            // value, and a missing property becomes an empty string rather than being absent.
            String[] propKeys = {"DatabaseType", "DatabaseVersion", "JdbcDriverName", "JdbcDriverVersion"};
            for (int i = 0; i < propKeys.length; i++) {
                String value = workspace.getProperty(propKeys[i]);
                if (value == null) {
                    value = "";
                }
                binder.putLocal(propKeys[i], value);
            }
        }
    }
    
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172736 $";
    }
}
