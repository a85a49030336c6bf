/*
 * Catalog context for one pagelet library under a PageletCatalogContext. It reuses the parent
 * class's connection and REST client, set up from the same environment, and adds the library info;
 * loadCache fetches the library's pagelets and caches one PageletResource for each available
 * pagelet. Its repository reference, attributes and labels all come from the library name.
 */
package com.oracle.ensemble.interop.adf;

import com.oracle.ensemble.interop.rest.EnsembleLibraryInfo;
import com.oracle.ensemble.interop.rest.EnsemblePageletInfo;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.swing.Icon;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.rc.core.CatalogContext;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.share.logging.ADFLogger;
import oracle.javatools.icons.OracleIcons;

import org.xml.sax.SAXException;

public class PageletLibraryContext extends PageletCatalogContext {
  protected static final ADFLogger LOGGER = ADFLogger.createADFLogger(PageletLibraryContext.class);
  protected EnsembleLibraryInfo m_libInfo;
  /**
   * Kept apart from the parent class's private cache, so this context holds the attributes from
   * its own generateAttributes.
   */
  private Attributes m_attributes;

    public PageletLibraryContext(CatalogContext parentContext, Hashtable env,
                         CatalogReference catalogRef,
                         EnsembleLibraryInfo libraryInfo) throws NamingException {
    super(parentContext, catalogRef, env);
      LOGGER.finer( "catalogRef=" + catalogRef );
      LOGGER.finer( "env.catalogReference=" + env.get("oracle.adf.rc.catalogReference") );
      // Set only after the parent constructor returns, so the library info is unavailable while
      // that constructor runs.
      m_libInfo = libraryInfo;
  }

    
    protected Attributes getLocalAttributes(String[] attrIds) throws NamingException {
        if (m_attributes == null) {
            m_attributes = generateAttributes();
        }
        if (attrIds == null) {
            return m_attributes;
        }
        BasicAttributes filteredAttributes = new BasicAttributes();
        for (String attrId : attrIds) {
            Attribute attr = m_attributes.get(attrId);
            if (attr != null) {
                filteredAttributes.put(attr);
            }
        }
        return filteredAttributes;
    }



      
    protected void loadCache() throws NamingException {
        try {
            // Uses the client built by the parent constructor; pagelets are requested by library
            // name.
            EnsemblePageletInfo[] pagelets = m_restClient.getPagelets(m_libInfo.getName());
            for(EnsemblePageletInfo pagelet : pagelets) {
                // Unavailable pagelets are never cached.
                if(pagelet.isAvailable()) {
                    Hashtable clonedEnv = (Hashtable)getEnvironment().clone();
                    // Each pagelet gets its own environment copy whose catalog reference is a
                    // child named after the pagelet, so resources do not share one table.
                    clonedEnv.put("oracle.adf.rc.catalogReference", new CatalogReference(getCatalogReference(), pagelet.getName()));
                    PageletResource pageletResource = createPageletResource(clonedEnv, pagelet);
                    cacheObject(pagelet.getName(), pageletResource, null);
                }
            }
        } catch (IOException e) {
            // Errors print a stack trace and keep the pagelets cached before the failure.
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
    

    public RepositoryReference getRepositoryReference() throws NamingException {
        LOGGER.finer( "catalogRef=" + getCatalogReference() );
        LOGGER.finer( "env.catalogReference=" + getEnvironment().get("oracle.adf.rc.catalogReference") );
      RepositoryReference repoRef =
          (RepositoryReference)getEnvironment().get("oracle.adf.rc.repositoryReference");
      // Child of the environment's repository reference named after the library: for library news,
      // a reference one level below the producer's.
      RepositoryReference myRef = new RepositoryReference(repoRef, m_libInfo.getName());
      LOGGER.finer( "returning repository reference " + myRef );
      return myRef;
    }

    public String getShortLabel() {
        return m_libInfo.getName();
    }

    public String getLongLabel() {
        return m_libInfo.getName() + " pagelet library";
    }

    public String getToolTipText() {
        return m_libInfo.getName() + " pagelet library";
    }
    
    public Icon getIcon() {
        return OracleIcons.getIcon("folder.png");
    }
    protected String getCtxName() {
        LOGGER.finer(  "catalogRef=" + getCatalogReference() );
        // A failure reading the environment is ignored so logging never stops the name lookup.
        try {
            LOGGER.finer(  "env.catalogReference=" + getEnvironment().get("oracle.adf.rc.catalogReference") );
        } catch (NamingException e) {
        }
        String ctxName = super.getCtxName();
        LOGGER.finer(  "returning ctxName: " + ctxName );
        return ctxName;
    }
    
  protected Attributes generateAttributes() throws NamingException {
    BasicAttributes attributes = new BasicAttributes();
    // Identifier is the URI string of the library's repository reference; title and description
    // both carry the library name.
    attributes.put("Identifier", getRepositoryReference().toURI().toString());
    attributes.put("Title", m_libInfo.getName());
    attributes.put("Description", m_libInfo.getName());
    attributes.put("Type", null);
    attributes.put("IconURI",
                   "/adf/pp/img/pagelet_libraries_sm.png");
    attributes.put("LargeIconURI",
                   "/adf/pp/img/pagelet_libraries.png");
    return attributes;
  }


    /**
     * Overridable factory, letting a subclass supply another resource type for each cached
     * pagelet.
     */
    public PageletResource createPageletResource(Hashtable clonedEnv,
                                                 EnsemblePageletInfo pagelet) throws NamingException {
        return new PageletResource(clonedEnv, pagelet);
    }

}
