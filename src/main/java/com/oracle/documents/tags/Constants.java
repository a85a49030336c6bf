/*
 * String keys shared by the tagging code: a log section name, request parameter names, binder keys
 * for tag rows and metadata, the MANUAL marker used as both adapter and tag type for user-added
 * tags, and message keys for the errors raised when a tag is too long, too many manual tags exist,
 * or a required parameter is missing.
 */
package com.oracle.documents.tags;

/**
 * Holds the string constants used throughout the module.
 */
public class Constants {

    public static final String LOG_DOCUMENT_TAGGING = "documenttagging";

    public static final String PARAMETER_DID = "dID";
    public static final String PARAMETER_DDOCNAME = "dDocName";

    public static final String DB_COLUMN_OLD_DID = "oldDID";
    public static final String DB_COLUMN_NEW_DID = "newDID";
    public static final String DB_COLUMN_DID = "dID";
    public static final String DB_COLUMN_TAGNAME = "dTagName";
    public static final String DB_COLUMN_DDOCNAME = "dDocName";
    public static final String DB_COLUMN_TAGID = "dTagId";
    public static final String DB_COLUMN_PROBABILITY = "dProbability";
    public static final String DB_COLUMN_ADAPTER = "dAdapter";
    public static final String DB_COLUMN_TAGTYPE = "dTagType";
    public static final String DB_COLUMN_X_DOCUMENT_TAGS = "xDocumentTags";
    public static final String MANUAL = "MANUAL";
    public static final String ERROR_MAX_MANUAL_TAG_LENGTH = "csMaxManualTagLength";
    public static final String ERROR_MAX_MANUAL_TAGS = "csMaxManualTagsReached";
    public static final String ERROR_PARAMETER_MISSING = "csDocumentTaggingRequiredParamMissing";

    /**
     * Ignores its argument and always returns the same fixed release string.
     */
    public static Object idcVersionInfo(Object object) {
        return "releaseInfo=dev,releaseRevision=$Rev: 172419 $";
    }

}
