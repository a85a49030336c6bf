/*
 * Wraps one pagelet, described by an EnsemblePageletInfo, as an entry in the resource catalog. The
 * constructor builds a fixed attribute set once, using the repository reference found in the
 * supplied environment table, and getAttributes hands out copies of it. Labels, tool tip and
 * abstract all come from the pagelet info, with the localized words taken from the i18n bundle for
 * the current Faces view locale. getTransferable pairs this resource with the environment's
 * repository reference so it can be dragged or copied.
 */
package com.oracle.ensemble.interop.adf;

import com.oracle.ensemble.interop.Utils;
import com.oracle.ensemble.interop.rest.EnsemblePageletInfo;

import java.awt.datatransfer.Transferable;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.swing.Icon;

import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.exception.CatalogException;
import oracle.adf.rc.resource.Resource;
import oracle.adf.rc.resource.ResourceType;
import oracle.adf.share.logging.ADFLogger;

/**
 * Implementation of a Pagelet Producer Resource.
 */
@SuppressWarnings("serial")
public class PageletResource implements Resource {
	protected static final ADFLogger LOGGER = ADFLogger.createADFLogger(PageletResource.class);
	
	public static final String PAGELET_JDEV_ICON = "com/oracle/ensemble/interop/images/pagelet_jdev_icon.gif";
	/**
	 * Environment table given by the caller, read by fixed keys in getRepositoryReference,
	 * getCatalogReference and getTransferable.
	 */
	private Hashtable<?,?> m_environment;
	private EnsemblePageletInfo m_pageletInfo;
	/**
	 * Filled only in the constructor; it is protected, so subclasses can reach it directly, while
	 * outside callers only ever get copies from getAttributes.
	 */
	protected BasicAttributes m_attributes;
	
	public PageletResource(Hashtable<?, ?> env, EnsemblePageletInfo pageletInfo) throws NamingException {
		LOGGER.fine("env=" + env);
		// May be null when the bundle cannot be found, and it is passed on to getAbstract as it
		// is.
		ResourceBundle bundle = getResourceBundle();
		
		// The environment has to be stored before the Identifier line below, because
		// getRepositoryReference reads it from this field.
		m_environment = env;
		m_pageletInfo = pageletInfo;
		
		m_attributes = new BasicAttributes();
		// The identifier is the URI of the catalog, library and pagelet-name reference chain built
		// by getRepositoryReference.
		m_attributes.put("Identifier", getRepositoryReference().toURI().toString());
		m_attributes.put("Title", pageletInfo.getName());
		m_attributes.put("Type", null);
		// Description and Abstract hold the same text, the pagelet description followed by its
		// parameter list.
		m_attributes.put("Description", pageletInfo.getAbstract(bundle));
		m_attributes.put("Abstract", pageletInfo.getAbstract(bundle));
		m_attributes.put("IconURI", "/adf/pp/img/pages_ena.png");
		m_attributes.put("LargeIconURI", "/adf/pp/img/pages_lg_qualifier.png");
	}

	@Override
	public Attributes getAttributes() throws CatalogException {
		LOGGER.fine("returning attributes " + m_attributes);
		// Returns a clone, so callers can add or remove attributes on the result without changing
		// the set this resource keeps.
		return (BasicAttributes) m_attributes.clone();
	}

	/**
	 * Return a name for the resource. 
	 */
	public String getName() throws CatalogException {
		LOGGER.fine("");
		return m_pageletInfo.getName();
	}

	public Transferable getTransferable() throws CatalogException {
		// The transferable carries the catalog-level reference from the environment, not the
		// per-pagelet reference that getRepositoryReference builds.
		return new PageletTransferable(this, (RepositoryReference)m_environment.get("oracle.adf.rc.repositoryReference"));
	}

	public ResourceType getType() throws CatalogException {
		LOGGER.fine(getClass().getName() + ".getType()");
		return null;
	}

	public CatalogReference getCatalogReference() throws NamingException
	{
	    // Returns whatever the environment holds under this key, so the result is null when the
	    // key is absent.
	    CatalogReference myCatRef = (CatalogReference)m_environment.get("oracle.adf.rc.catalogReference");
	    LOGGER.fine("EnsemblePageletResource.getCatalogReference():" + myCatRef);
	    return(myCatRef);
	  }

	public Icon getIcon() {
		return Utils.getIcon(PAGELET_JDEV_ICON);
	}

	public String getLongLabel() {
		LOGGER.fine("returning pagelet description " + m_pageletInfo.getDescription());
		return m_pageletInfo.getDescription();
	}

	public RepositoryReference getRepositoryReference() throws NamingException {
	    RepositoryReference catalogRef = (RepositoryReference)m_environment.get("oracle.adf.rc.repositoryReference");
	    // The pagelet reference is nested two levels under the catalog reference: for library
	    // "Lib" and name "Cal" the chain is catalog, then Lib, then Cal.
	    RepositoryReference libraryRef = new RepositoryReference(catalogRef, m_pageletInfo.getLibrary());
	    RepositoryReference resourceReference = new RepositoryReference(libraryRef, m_pageletInfo.getName());
	    LOGGER.fine(getClass().getName() + ".getRepositoryReference():" + resourceReference);
		return resourceReference;
	}

	public String getShortLabel() {
		LOGGER.fine("returning pagelet name " + m_pageletInfo.getName());
		return m_pageletInfo.getName();
	}

	public String getToolTipText() {
		ResourceBundle bundle = getResourceBundle();
		
		// A missing bundle gives an empty tool tip, so getAbstract is never called from here with
		// a null bundle.
		if (bundle == null) {
			return "";
		} else {
			LOGGER.fine("returning pagelet abstract " + m_pageletInfo.getAbstract(bundle));
			return m_pageletInfo.getAbstract(bundle);
		}
	}

	public void setCatalogReference(CatalogReference catRef) throws NamingException
	{
	    LOGGER.fine("setCatalogReference(" + catRef + ")");
	}

	public EnsemblePageletInfo getPageletInfo() {
		return m_pageletInfo;
	}

	/**
	 * Get the resourceBundle for the current locale 
	 * 
	 * @return the bundle, or null if it could not be read
	 */
	public ResourceBundle getResourceBundle() {
		try {
			FacesContext facesContext = FacesContext.getCurrentInstance();
			
			// Outside a Faces request there is no view locale, so the bundle is looked up for the
			// JVM default locale instead.
			if (facesContext != null) {
				return ResourceBundle.getBundle(Utils.RESOURCE_BUNDLE, facesContext.getViewRoot().getLocale());
			} else {
				return ResourceBundle.getBundle(Utils.RESOURCE_BUNDLE);
			}
		} catch (MissingResourceException e) {
			// A missing bundle is logged and turned into null rather than thrown, so callers must
			// check for null.
			LOGGER.warning("Could not read Pagelet Producer Runtime resource bundle", e);
			return null;
		}
	}
}
