package com.oracle.documents.tags;

import intradoc.common.LocaleUtils;
import intradoc.common.Report;
import intradoc.common.ServiceException;
import intradoc.data.DataBinder;
import intradoc.data.DataException;
import intradoc.data.DataResultSet;
import intradoc.data.ResultSet;
import intradoc.data.Workspace;
import intradoc.server.Service;
import intradoc.server.ServiceData;
import intradoc.server.ServiceHandler;
import intradoc.shared.SecurityUtils;
import intradoc.shared.UserData;

import java.util.Arrays;
import java.util.Vector;

/**
 * Implements methods exposing various functionalities of the module via service call.
 * Following methods are exposed:
 * 1) getTags: get all the tags stored in the database for the passed dID
 * 2) updateTags: update the manual tags. 
 */
public class TagHandler extends ServiceHandler {
    
    /**
     * Gets all the matching tags stored in database for the passed dID.
     * @throws DataException
     * @throws ServiceException
     */
  public void getTags() throws DataException, ServiceException {
    try {
    Service service = new Service();
    service.init(m_workspace, null, new DataBinder(), new ServiceData());
    service.initDelegatedObjects();
    UserData userData = SecurityUtils.createDefaultAdminUserData();
    service.setUserData(userData);
    DataBinder fileBinder = service.getBinder();
    
    String dID = m_binder.getLocal(Constants.PARAMETER_DID);
    if (dID == null || dID.trim().length() == 0) {
        String msg = LocaleUtils.encodeMessage(Constants.ERROR_PARAMETER_MISSING, null, Constants.PARAMETER_DID);
        service.createServiceException(null, msg);
    }

    fileBinder.putLocal(Constants.PARAMETER_DID, dID);
    ResultSet rset = m_workspace.createResultSet("QDocTags", fileBinder);
   
    DataResultSet drset = new DataResultSet();
    if (rset != null && !rset.isEmpty()) {
        drset.copy(rset);
        m_binder.addResultSet("Tags", drset);
    } else {
        m_binder.addResultSet("Tags", new DataResultSet());
    }
   } catch(Exception e) {
       Report.error(Constants.LOG_DOCUMENT_TAGGING, "Exception", e);
       throw e;
   }
}
  
  /**
   * See documentation in static function.
   * @throws DataException
   * @throws ServiceException
   */
  public void updateTags() throws DataException, ServiceException {
      updateTags(m_workspace, m_service, m_binder);
  }
  
  /**
   * The delete command from user is executed using this function.
   * It also executes the add command from user.
   * The add command is executed only after delete operation is complete,
   * so that if someone deletes and adds the same tag, it is not deleted.
   * The metadata for the document update is done in this function itself so that
   * the user doesn't have to do it separately. 
   * @param m_workspace
   * @param service
   * @param m_binder
   * @throws DataException
   * @throws ServiceException
   */
    public static void  updateTags(Workspace m_workspace, Service service, DataBinder m_binder) throws DataException, ServiceException {
        String dID = m_binder.getLocal(Constants.PARAMETER_DID);
        if (dID == null || dID.trim().length() == 0) {
            String msg = LocaleUtils.encodeMessage(Constants.ERROR_PARAMETER_MISSING, null, Constants.PARAMETER_DID);
            service.createServiceException(null, msg);
        }

        String dDocName = m_binder.getLocal(Constants.PARAMETER_DDOCNAME);
        if (dDocName == null || dDocName.trim().length() == 0) {
            String msg = LocaleUtils.encodeMessage(Constants.ERROR_PARAMETER_MISSING, null, Constants.PARAMETER_DDOCNAME);
            service.createServiceException(null, msg);
        }

        // Delete the Tag
        String delString = m_binder.getLocal("deleteTags");
        if (null != delString && delString.trim().length() > 0) {
            String[] splitArray = delString.split(",");
            Vector<String> deleteTags = new Vector<String>(Arrays.asList(splitArray));
            if (null != deleteTags && deleteTags.size() > 0) {
                deleteTags(m_workspace, dID, deleteTags);
            }
        }

        // Add the tag
        String addString = m_binder.getLocal("addTags");
        if (null != addString && addString.trim().length() > 0) {
            String[] splitArray = addString.split(",");
            Vector<String> addTags = new Vector<String>(Arrays.asList(splitArray));
            addTags.replaceAll(String::trim);
            addTags.removeIf(String::isEmpty);

            if (null != addTags && addTags.size() > 0) {
                validateTagLength(service, addTags);
                validateNumberOfTags(m_workspace, service, dID, addTags);
                deleteTags(m_workspace, dID, addTags); // Remove existing tags if any
                saveTag(m_workspace, dID, dDocName, addTags);
            }
        }

        // Update the Metadata and re-index
        updateMetadata(m_workspace, m_binder, dID);
    }

    /**
     * The tags stored for the dID are combined into a comma-separated list and the
     * metadata field xDocumentTags is updated with the combined list.
     * The method updates the metadata and submits the document for re-index.
     * @param m_workspace
     * @param m_binder
     * @param dID
     * @throws DataException
     */
    public static void updateMetadata(Workspace m_workspace, DataBinder m_binder, String dID) throws DataException {
        DataBinder fileBinder = new DataBinder();
        fileBinder.putLocal(Constants.PARAMETER_DID, dID);
        ResultSet rset = m_workspace.createResultSet("QDocTags", fileBinder);
    
        StringBuilder sb = new StringBuilder();
        if (rset != null && !rset.isEmpty()) {
            rset.first();
            while (rset.isRowPresent()) {
                if (sb.length() == 0) {
                    sb.append(rset.getStringValue(0));
                } else {
                    sb.append(",").append(rset.getStringValue(0));
                }
                rset.next();
            }
        }
        DataBinder metadataBinder = new DataBinder();
        metadataBinder.putLocal(Constants.DB_COLUMN_X_DOCUMENT_TAGS, sb.toString());
        metadataBinder.putLocal(Constants.PARAMETER_DID, dID);
        m_workspace.execute("UDocMetaSetDocTagInfo", metadataBinder);
        m_binder.putLocal(Constants.DB_COLUMN_X_DOCUMENT_TAGS, sb.toString());
        TagUtilities.reIndex(m_workspace, dID);
        Report.trace(Constants.LOG_DOCUMENT_TAGGING, "UPDATED METADATA: " + sb.toString(), null);
    }
   
    private static void deleteTags(Workspace m_workspace, String dId, Vector<String> tagNames) {
        try {
            for (int i = 0; i < tagNames.size(); i++) {
                String tagName = tagNames.get(i);
                DataBinder binder = new DataBinder();
                binder.putLocal(Constants.PARAMETER_DID, dId);
                binder.putLocal(Constants.DB_COLUMN_TAGNAME, tagName.trim().toUpperCase());
                m_workspace.execute("DDocTagOnly", binder);
                Report.info(Constants.LOG_DOCUMENT_TAGGING, "Delete the tag:" + tagName, null);
            }
        } catch (DataException e) {
            Report.error(Constants.LOG_DOCUMENT_TAGGING, "Exception deleting tags for dID " + dId, e);
        }
    }
    
    private static void saveTag(Workspace m_workspace, String dId, String dDocName, Vector<String> tagNames) {
        try {
            for (int i = 0; i < tagNames.size(); i++) {
                try {
                    String tagName = tagNames.get(i);
                    DataBinder binder = new DataBinder();
                    binder.putLocal(Constants.PARAMETER_DID, dId);
                    binder.putLocal(Constants.PARAMETER_DDOCNAME, dDocName);
                    binder.putLocal(Constants.DB_COLUMN_TAGID, tagName);
                    binder.putLocal(Constants.DB_COLUMN_TAGNAME, tagName);
                    binder.putLocal(Constants.DB_COLUMN_PROBABILITY, "1");
                    binder.putLocal(Constants.DB_COLUMN_ADAPTER, Constants.MANUAL);
                    binder.putLocal(Constants.DB_COLUMN_TAGTYPE, Constants.MANUAL);
                    m_workspace.execute("IDocTags", binder);
                } catch (DataException e) {
                    Report.error(Constants.LOG_DOCUMENT_TAGGING, "DataException to save Tags", e);
                }
            }

        } catch (Exception e) {
            Report.error(Constants.LOG_DOCUMENT_TAGGING, "Exception in saveTag", e);
        }
    }
    
    private static void validateTagLength(Service service, Vector<String> tags) throws ServiceException {
        for (String tag : tags) {
            if (tag.length() > 50) {
                String errorMsg = LocaleUtils.encodeMessage(Constants.ERROR_MAX_MANUAL_TAG_LENGTH, null);
                service.createServiceException(null, errorMsg);
            }
        }
    }
    
    private static void validateNumberOfTags(Workspace m_workspace, Service service, String dID, Vector<String> tags)
            throws DataException, ServiceException {
        int existingTagCount = TagUtilities.getManualTagCount(m_workspace, dID);
        if (existingTagCount + tags.size() > 10) {
            String errorMsg = LocaleUtils.encodeMessage(Constants.ERROR_MAX_MANUAL_TAGS, null);
            service.createServiceException(null, errorMsg);
        }
    }
    
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172887 $";
    }
}
