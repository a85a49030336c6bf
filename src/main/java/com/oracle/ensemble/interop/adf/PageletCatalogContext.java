/*
 * Root catalog context for a pagelet producer connection in the ADF resource catalog. The
 * constructor resolves the producer connection through the repository reference and connection
 * manager in the environment and, if found, builds the REST client; loadCache then asks that
 * client for pagelet libraries and caches one child library context per library. Schema and
 * attributes are built lazily on first request and kept for the life of the object. Subclasses
 * reuse the connection and client fields and can change the child context type through
 * createLibraryContext.
 */
package com.oracle.ensemble.interop.adf;

import com.oracle.ensemble.interop.Utils;
import com.oracle.ensemble.interop.rest.EnsembleLibraryInfo;
import com.oracle.ensemble.interop.rest.EnsembleRestClient;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.swing.Icon;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.attribute.AttributeConstants;
import oracle.adf.rc.attribute.AttributeDescriptor;
import oracle.adf.rc.connection.ConnectionManager;
import oracle.adf.rc.core.CatalogContext;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.spi.jndi.InMemoryContext;
import oracle.adf.rc.util.CatalogUtils;
import oracle.adf.share.logging.ADFLogger;

import org.xml.sax.SAXException;

public class PageletCatalogContext extends InMemoryContext {
  protected static final ADFLogger LOGGER = ADFLogger.createADFLogger(PageletCatalogContext.class);
  /**
   * Null when the environment has no repository reference or the lookup failed; loadCache and
   * generateAttributes test it before use.
   */
  protected EnsembleConnection m_connectionInfo;
  protected EnsembleRestClient m_restClient;
  protected DirContext m_schema;
  private Attributes m_attributes;

    public PageletCatalogContext(CatalogContext parentContext, CatalogReference catalogRef,
                                 Hashtable env) throws NamingException {
        super(parentContext, catalogRef, env);
        LOGGER.finer("catalogRef=" + catalogRef);
        LOGGER.finer("env.catalogReference=" + env.get("oracle.adf.rc.catalogReference"));
        RepositoryReference reposRef =
            (RepositoryReference)env.get("oracle.adf.rc.repositoryReference");
        if (reposRef != null) {
            String reposId = reposRef.getRepositoryId();
            ConnectionManager mgr =
                (ConnectionManager)env.get("oracle.adf.rc.connectionManager");
            try {
                // Any failure, including a missing connection manager or a connection of another
                // type, is only logged, leaving the context without a connection or client.
                m_connectionInfo = (EnsembleConnection)mgr.lookup(reposId);
            } catch (Exception e) {
                LOGGER.warning("Couldn't find connection " + reposId,  e);
            }
            if (m_connectionInfo != null) {
                m_restClient = new EnsembleRestClient(m_connectionInfo);
            }
        }
    }

    /**
     * Built on the first call; later calls return the same schema.
     */
    protected DirContext getLocalSchema() throws NamingException {
        if (m_schema == null) {
            m_schema = generateSchema();
        }
        return m_schema;
    }

    /**
     * A null id array returns the whole cached set; otherwise only ids present in it are copied,
     * and unknown ids are dropped.
     */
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
        // Without a connection or client the cache stays empty instead of failing.
        if (m_connectionInfo == null || m_restClient == null) {
            return;
        }
        try {
            EnsembleLibraryInfo[] pageletLibraries = m_restClient.getPageletLibraries(false);
            for(EnsembleLibraryInfo library : pageletLibraries) {
                // Each library gets a catalog reference nested under this context's and its own
                // copy of the environment, and is cached under the library name.
                CatalogReference libCatRef = new CatalogReference(getCatalogReference(), library.getName());
                PageletLibraryContext libContext =
                  createLibraryContext(this, (Hashtable)getEnvironment().clone(), libCatRef, library);
                cacheObject(library.getName(), libContext, null);
            }
        } catch (IOException e) {
            // Errors are logged and leave whatever libraries were cached before the failure.
            LOGGER.warning("Error fetching pagelet catalog", e);
        } catch (ParserConfigurationException e) {
            LOGGER.warning("Error fetching pagelet catalog", e);
        } catch (SAXException e) {
            LOGGER.warning("Error fetching pagelet catalog", e);
        }
    }

  public RepositoryReference getRepositoryReference() throws NamingException {
      LOGGER.finer( "catalogRef=" + getCatalogReference() );
      LOGGER.finer( "env.catalogReference=" + getEnvironment().get("oracle.adf.rc.catalogReference") );
      // Returns the environment's reference unchanged; library contexts return a child reference
      // named after their library.
      return (RepositoryReference)getEnvironment().get("oracle.adf.rc.repositoryReference");
    }

    public Icon getIcon() {
        return Utils.getIcon( Utils.ENSEMBLE_JDEV_ICON );
    }

    private DirContext generateSchema() throws NamingException {
    DirContext mySchemaRoot = CatalogUtils.getSchemaContext( getEnvironment() );
    // Descriptors are cloned so the setSearchable calls below do not alter the shared constants in
    // AttributeConstants.
    AttributeDescriptor idDescriptor =
      (AttributeDescriptor)AttributeConstants.IDENTIFIER_DESCRIPTOR.clone();
    AttributeDescriptor titleDescriptor =
      (AttributeDescriptor)AttributeConstants.TITLE_DESCRIPTOR.clone();
    AttributeDescriptor descDescriptor =
      (AttributeDescriptor)AttributeConstants.DESCRIPTION_DESCRIPTOR.clone();
    AttributeDescriptor typeDescriptor =
      (AttributeDescriptor)AttributeConstants.TYPE_DESCRIPTOR.clone();

    idDescriptor.setSearchable(false);
    // Only title and description are searchable.
    titleDescriptor.setSearchable(true);
    descDescriptor.setSearchable(true);
    typeDescriptor.setSearchable(false);

    // Each descriptor is bound under attributes/ plus its id in the schema context from
    // CatalogUtils.
    mySchemaRoot.bind("attributes/" + idDescriptor.getId(), idDescriptor);
    mySchemaRoot.bind("attributes/" + titleDescriptor.getId(), titleDescriptor);
    mySchemaRoot.bind("attributes/" + descDescriptor.getId(), descDescriptor);
    mySchemaRoot.bind("attributes/" + typeDescriptor.getId(), typeDescriptor);
    return mySchemaRoot;
  }

  protected Attributes generateAttributes() throws NamingException {
    if (m_connectionInfo == null) {
        // Fails rather than return partial attributes when no producer connection was resolved.
        throw new NamingException("Pagelet Producer info not found: " + getRepositoryReference());
    }

    BasicAttributes myAttributes = new BasicAttributes();
    // The identifier is the reference object itself, the title its repository id and the
    // description the producer URL.
    myAttributes.put("Identifier", getRepositoryReference());
    myAttributes.put("Title", getRepositoryReference().getRepositoryId());
    myAttributes.put("Description", m_connectionInfo.getUrl());
    myAttributes.put("Type", null);
    myAttributes.put("IconURI", "/adf/pp/img/host_ena.png");
    myAttributes.put("LargeIconURI", "/adf/pp/img/server.png");

    return myAttributes;
  }


  /**
   * Overridable factory, so a subclass can supply its own library context type while loadCache
   * stays the same.
   */
  public PageletLibraryContext createLibraryContext(PageletCatalogContext parentContext, Hashtable env,
          CatalogReference catalogRef, EnsembleLibraryInfo libraryInfo) throws NamingException {
      return new PageletLibraryContext(parentContext, env, catalogRef, libraryInfo);
  }



}
