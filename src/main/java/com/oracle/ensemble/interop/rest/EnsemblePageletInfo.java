/*
 * Holds what the pagelet REST API reports about one pagelet: its library and name, which together
 * form its identity, plus an optional description, availability flag, dates, editor flags and
 * parameter list. Callers fill the optional fields through setters after construction, and the
 * String date setters convert JSON values through parseDate. toString gives the library:name key,
 * and compareTo orders pagelets by that key without regard to case. getAbstract combines the
 * description and the parameters into one localized sentence.
 */
package com.oracle.ensemble.interop.rest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import oracle.adf.share.logging.ADFLogger;

/**
 * Information returned by the Ensemble REST API about a pagelet. 
 *
 */
public class EnsemblePageletInfo implements Comparable {
    protected static final ADFLogger LOGGER = ADFLogger.createADFLogger(EnsemblePageletInfo.class);
	
	private String m_ensembleUrl;
	private String m_id;
	private String m_library;
	private String m_name;
	private String m_description;
	private boolean m_available;
	private Date m_created;
	private Date m_lastModified;
	private String m_lastModifiedBy;
	/**
	 * Kept in the order the parameters were added, and getAbstract lists them in that order.
	 */
	private ArrayList<PageletParameterInfo> m_params; //list of pagelet parameters
    private String m_externalUrl;
    private boolean m_hasAdminPrefEditor;
    private boolean m_hasCommunityPrefEditor;
    private boolean m_hasPageletPrefEditor;

    private String m_parentName; //eg. if prefEditor (Admin, Community, Pagelet)
	
	public EnsemblePageletInfo(String ensembleUrl, String library, String name) {
		m_ensembleUrl = ensembleUrl;
		m_library = library;
		m_name = name;
		m_params = new ArrayList<PageletParameterInfo>();
	}
	
	public EnsemblePageletInfo(String library, String name) {
		// Leaves the producer URL null, so getEnsembleUrl returns null for pagelets built this
		// way.
		this(null, library, name);
	}
	
	/** ID (library:name of parent, if any + library:name - only if set, installed pagelets) */
	public void setId(String id) {
		m_id = id;
	}
	
	public String getId() {
		return m_id;
	}
	
	/** Library of the pagelet */
	public String getLibrary() {
		return m_library;
	}
	
	/** Name of the pagelet */
	public String getName() {
		return m_name;
	}

	/** Plain text description of a pagelet (from OPML libraries, not required, installed pagelets only) */
	public void setDescription(String description) {
		m_description = description;
	}
	
	public String getDescription() {
		return m_description;
	}

	/** whether a pagelet is available for inclusion */
	public void setAvailable(boolean available) {
		m_available = available;
	}
	
	public boolean isAvailable() {
		return m_available;
	}
	
	/** Resource ID of the pagelet */
	@Override
	public String toString() {
		return m_library + ":" + m_name;
	}
	
	@Override
	public int compareTo(Object o) {
		// Compares the lower-cased library:name strings of both objects; the argument can be any
		// object, since only its toString is used, and a null argument throws.
		return toString().toLowerCase().compareTo(o.toString().toLowerCase());
	}

	public String getEnsembleUrl() {
		return m_ensembleUrl;
	}

	/** Add a parameter for the pagelet */
	public void addParam(PageletParameterInfo param) {
		m_params.add(param);
	}
	
	/** Whether pagelet supports properties (if false, there are no properties) */
	public boolean supportsParams() {
		// True as soon as one parameter has been added.
		return m_params.size() > 0;
	}
	
	/** Returns a copy of the params array */
	public List<PageletParameterInfo> getParams() {
		// ArrayList.clone copies only the list, so changes to the returned list do not affect this
		// pagelet, but the parameter objects themselves are shared.
		return (List<PageletParameterInfo>) m_params.clone();
	}

	/** Sets the created date of a pagelet in the library (installed pagelets only) */
	public void setCreated(Date created) {
		m_created = created;
	}
	
	/** Gets the created date of a pagelet in the library (installed pagelets only) */
	public Date getCreated() {
		return m_created;
	}

	/** username of the user who last modified a pagelet (installed pagelets only) */
	public void setLastModifiedBy(String lastModifiedBy) {
		m_lastModifiedBy = lastModifiedBy;
	}
	
	public String getLastModifiedBy() {
		return m_lastModifiedBy;
	}

	/** last modified time of a pagelet (installed pagelets only) */
	public void setLastModified(Date lastModified) {
		m_lastModified = lastModified;
	}
	
	public Date getLastModified() {
		return m_lastModified;
	}
	
	/** 
	 * Pagelet Producer referenceable URL (only if a valid URL was provided to REST API, 
	 * not included otherwise): 
	 */
	public void setExternalUrl(String externalUrl) {
		m_externalUrl = externalUrl;
	}
	
	public String getExternalUrl() {
		return m_externalUrl;
	}
	
	/** straing version of the date as retrieved from the JSON */
	public void setCreated(String created) {
		// A null or empty string, or one that cannot be parsed, becomes the epoch date rather than
		// null.
		m_created = parseDate(created);
	}

	/** straing version of the date as retrieved from the JSON */
	public void setLastModified(String lastModified) {
		m_lastModified = parseDate(lastModified);
	}


	/**
	 * Return the pagelet description and params. 
	 * @return the description followed by the list of parameters
	 */
	public String getAbstract(ResourceBundle resourceBundle) {
		StringBuffer buf;
		
		// A null or empty description gives an empty start, so an abstract that has parameters
		// then begins with a space.
		if ((m_description != null) && (! m_description.isEmpty())) {
			buf = new StringBuffer(m_description);
			//ensure last character is a .
			if (!m_description.endsWith(".")) {
				buf.append('.');
			}
		} else {
			buf = new StringBuffer();
		}
		
		if (supportsParams()) {
			buf.append(' ');
			// The bundle must not be null whenever there are parameters, because these lookups use
			// it directly.
			buf.append(resourceBundle.getString("PAGELET_PARAMETERS_COLON"));
			buf.append(' ');
			for (PageletParameterInfo paramInfo: m_params) {
				// The position from indexOf decides the separator: every parameter after the first
				// is preceded by ", ".
				if (m_params.indexOf(paramInfo) > 0) {
					buf.append(", ");
				}
				buf.append(paramInfo.getName());
				String desc = paramInfo.getDescription();
				if ((desc != null) && (! desc.isEmpty())) {
					buf.append(" - " + paramInfo.getDescription());
				}
				
				// Each parameter ends with a bracket holding the localized required or optional
				// word and, when present, its type; for example, mandatory "tz" of type string
				// with description "zone" becomes "tz - zone (<REQUIRED> string)".
				String req = paramInfo.isMandatory()?resourceBundle.getString("REQUIRED"):resourceBundle.getString("OPTIONAL");
				buf.append(" (" + req);
				
				String type = paramInfo.getType();
				if ((type != null) && (! type.isEmpty())) {
					buf.append(' ' + type);
				}
				buf.append(')');
				
				// Only the last parameter in the list is followed by a period, which closes the
				// sentence.
				if ((m_params.indexOf(paramInfo) == m_params.size() - 1)) {
					buf.append(".");
				}
			}
		}
		
		return buf.toString();
	}
	
	private Date parseDate(String date) {
		// The epoch date is the fallback result for empty input and for a string that fails both
		// parsing attempts.
		Date defaultDate = new Date(0);

		if ((date == null) || (date.isEmpty())) {
			return defaultDate;
		} else {
			Date converted = defaultDate;
			
			//date in seconds
			try {
				// The first attempt reads the value as whole seconds; Long.decode also accepts a
				// sign and hex or octal prefixes.
				long seconds = Long.decode(date);
				final int MS_MULTIPLIER = 1000;
				// Converts seconds to milliseconds, for example 1500 becomes 1500000 ms since the
				// epoch.
				return new Date(seconds * MS_MULTIPLIER);
			} catch (NumberFormatException e) {
				//Could not parse long
				LOGGER.info("Could not parse numeric value from lastModified " + date + " for " + m_name, e);
				
				//Example: {"id":"Oracle Sample Pagelets:CalendarWidget", "library":"Oracle Sample Pagelets", "name":"CalendarWidget", "available":true, "hasAdminPrefEditor":false, "hasCommunityPrefEditor":false, "hasPageletPrefEditor":false, "ensembleUrl":"http:\/\/pagelets.example:9550\/ensemble", "lastModified":"2012-02-02T01:38:28.318","lastModifiedBy":"?\/?\/Ensemble Super User"}
	            // 2012-02-02T01:48:28.872+00:00  -->  2012-02-02T01:48:28.872+0000 (colon removed from the zone offset)
				
				try {
					// When the string ends in an offset written with a colon, such as +00:00, the
					// colon is removed (giving +0000) so that the Z pattern below can read it.
					if (date.lastIndexOf(":") == date.length() - 3) {
						date = date.substring(0, date.length() - 3) + date.substring(date.length() - 2);
					}
					// A timestamp that ends at the milliseconds (23 characters), as in the example
					// above, has no zone offset and is read in the local time zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat(date.length() > 23
							? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ss.SSS");
					converted = dateFormat.parse(date);
				} catch (Exception e1) {
					LOGGER.warning("Error parsing date from pagelet REST API", e1);
				}
				
				// Holds either the parsed date or, after a logged failure, the epoch default; it
				// is never null.
				return converted;
			}
		}
	}
	
	/**
	 * Informs the manager whether or not this pagelet has an administrator preference editor.
	 * 
	 * @param hasAdminPrefEditor whether the pagelet has an adminstrator preference editor
	 */
	public void hasAdminPrefEditor(boolean hasAdminPrefEditor) {
		m_hasAdminPrefEditor = hasAdminPrefEditor;
	}
	
	/**
	 * Indicates whether this pagelet has an administrator preference editor.
	 * 
	 * @return true if this pagelet has an administrator preference editor
	 */
	public boolean isAdminPrefEditorSet() {
		return m_hasAdminPrefEditor;
	}
	
	/**
	 * Informs the manager whether or not this pagelet has a community preference editor.
	 * 
	 * @param hasCommunityPrefEditor whether the pagelet has an community preference editor
	 */
	public void hasCommunityPrefEditor(boolean hasCommunityPrefEditor) {
		m_hasCommunityPrefEditor = hasCommunityPrefEditor;
	}
	
	/**
	 * Indicates whether this pagelet has a community preference editor.
	 * 
	 * @return true if this pagelet has a community preference editor
	 */
	public boolean isCommunityPrefEditorSet() {
		return m_hasCommunityPrefEditor;
	}
	
	/**
	 * Informs the manager whether or not this pagelet has a pagelet preference editor.
	 * 
	 * @param hasPageletPrefEditor whether the pagelet has a pagelet preference editor
	 */
	public void hasPageletPrefEditor(boolean hasPageletPrefEditor) {
		m_hasPageletPrefEditor = hasPageletPrefEditor;
	}
	
	/**
	 * Indicates whether this pagelet has a pagelet preference editor.
	 * 
	 * @return true if this pagelet has a pagelet preference editor
	 */
	public boolean isPageletPrefEditorSet() {
		return m_hasPageletPrefEditor;
	}
    
    public String getParentName() {
        return m_parentName;
    }
    
    public void setParentName(String parentName) {
        this.m_parentName = parentName;
    }

}
