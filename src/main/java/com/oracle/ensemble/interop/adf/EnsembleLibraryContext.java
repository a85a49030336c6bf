/*
 * Naming context for one pagelet library, built on EnsembleCatalogContext, whose environment,
 * bindings, attributes and REST client it uses. The public constructor only records the library;
 * lookup with an empty name returns a copy made by the private constructor, which shares the same
 * bindings table and fills in display attributes. Catalog and repository references and the labels
 * all come from the library's toString value.
 */
package com.oracle.ensemble.interop.adf;

import com.oracle.ensemble.interop.rest.EnsembleLibraryInfo;
import com.oracle.ensemble.interop.rest.EnsemblePageletInfo;

import java.io.IOException;
import java.util.Hashtable;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.directory.BasicAttributes;
import javax.swing.Icon;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.rc.connection.ConnectionNotFoundException;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.exception.CatalogException;
import oracle.adf.rc.resource.Resource;
import oracle.adf.share.logging.ADFLogger;
import oracle.javatools.icons.OracleIcons;

import org.xml.sax.SAXException;

public class EnsembleLibraryContext extends EnsembleCatalogContext {
    private static final ADFLogger LOGGER = ADFLogger.createADFLogger(EnsembleLibraryContext.class);
    
    private EnsembleLibraryInfo pageletLibrary;

    public EnsembleLibraryContext(Hashtable<?, ?> env, EnsembleLibraryInfo pageletLibraryInfo) throws ConnectionNotFoundException, CatalogException {
        super(env);
        this.pageletLibrary = pageletLibraryInfo;
    }

    private EnsembleLibraryContext(Hashtable env, EnsembleLibraryInfo libInfo, Hashtable<String, Resource> bindings)
        throws ConnectionNotFoundException, CatalogException, NamingException {

        // Must run first: getRepositoryReference below reads pageletLibrary, which this call sets.
        this(env, libInfo);

        // Shares the caller's table rather than copying it, so changes through either context are
        // visible to both.
        this.bindings = bindings;
        
        this.myAttributes = new BasicAttributes();
        myAttributes.put("Identifier", getRepositoryReference().toURI().toString());
        myAttributes.put("Title", libInfo.toString());
        myAttributes.put("Description", "" );
        myAttributes.put("Type", null );
    }



    public void close() throws NamingException {
        // Clears the shared table, which also empties it for any copy returned by lookup.
        bindings.clear();
        super.close();
        pageletLibrary = null;
    }
    
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        LOGGER.warning( getClass().getName() + ".listBindings(" + name + ")");
        // Only the context itself can be listed; any non-empty name raises NotContextException.
        if (name.isEmpty() ) {
            ListOfBindings bindingList = null;
            try {
                EnsemblePageletInfo[] pagelets = restClient.getPagelets(pageletLibrary.toString());
                // Emptied after each fetch, so a listing holds nothing left from an earlier call.
                bindings.clear();
                for(EnsemblePageletInfo info : pagelets) {
                    // Each pagelet is bound by name as a resource whose catalog reference is a
                    // child of this library's, as PageletLibraryContext makes them.
                    Hashtable clonedEnv = (Hashtable)environment.clone();
                    clonedEnv.put("oracle.adf.rc.catalogReference", new CatalogReference(getCatalogReference(), info.getName()));
                    bindings.put(info.getName(), new PageletResource(clonedEnv, info));
                }
            
                bindingList = new ListOfBindings(bindings.keys());
            } catch (IOException | ParserConfigurationException | SAXException e) {
                NamingException ne = new NamingException("Error fetching pagelets of " + pageletLibrary);
                ne.setRootCause(e);
                throw ne;
            }
            return bindingList;
        }
        throw new NotContextException(name + " cannot be listed");
    }

    public CatalogReference getCatalogReference() throws NamingException {
        CatalogReference catRef = (CatalogReference)environment.get("oracle.adf.rc.catalogReference");
        // Child of the environment's catalog reference, named after the library.
        CatalogReference myRef = new CatalogReference(catRef, pageletLibrary.toString());
        LOGGER.warning( getClass().getName() + ".getCatalogReference():"+myRef);
        return myRef;
    }

    public RepositoryReference getRepositoryReference() throws NamingException {
        RepositoryReference repoRef = (RepositoryReference)environment.get("oracle.adf.rc.repositoryReference");
        RepositoryReference myRef = new RepositoryReference(repoRef, pageletLibrary.toString());
        LOGGER.warning( "pagelet library context returning repository reference " + myRef );
        return myRef;
    }


    
    public Object lookup(Name name) throws NamingException {
        LOGGER.warning( "looking up '"+name+"' in pagelet library " + pageletLibrary );
        // An empty name returns a fresh copy with a cloned environment; any other name yields
        // the pagelet bound under it by the last listing.
        if (name.isEmpty()) 
            return new EnsembleLibraryContext((Hashtable)environment.clone(), pageletLibrary, bindings);

        Object pagelet = bindings.get(name.get(0));
        if (pagelet == null) {
            throw new NameNotFoundException(name + " not found");
        }
        return pagelet;
    }

    public String getShortLabel() {
        return pageletLibrary.toString();
    }

    public String getToolTipText() {
        return pageletLibrary.toString();
    }
    
    public Icon getIcon() {
        return OracleIcons.getIcon("folder.png");
    }
    
}
