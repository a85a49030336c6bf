/*
 * Presents an Ensemble server connection as the root of a read-only ADF catalog tree whose
 * children are pagelet libraries fetched over REST. The constructor resolves the connection from
 * the environment's repository reference and connection manager, and it builds the catalog's own
 * Identifier, Title, Description and Type attributes. A call to listBindings on the empty name
 * fills the shared bindings table with one EnsembleLibraryContext per library. After that, lookup,
 * getAttributes and non-empty listBindings route a name's first segment to that library context.
 * Search only tests the catalog's own attributes, and every binding, renaming or attribute change
 * is refused.
 */
package com.oracle.ensemble.interop.adf;

import com.oracle.ensemble.interop.rest.EnsembleLibraryInfo;
import com.oracle.ensemble.interop.rest.EnsembleRestClient;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.Icon;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.attribute.AttributeConstants;
import oracle.adf.rc.attribute.AttributeDescriptor;
import oracle.adf.rc.catalog.DynamicFolder;
import oracle.adf.rc.catalog.Folder;
import oracle.adf.rc.connection.ConnectionManager;
import oracle.adf.rc.connection.ConnectionNotFoundException;
import oracle.adf.rc.core.CatalogContext;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.Control;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.exception.CatalogException;
import oracle.adf.rc.query.Predicate;
import oracle.adf.rc.query.QueryParser;
import oracle.adf.rc.resource.Resource;
import oracle.adf.rc.util.CatalogUtils;
import oracle.adf.share.logging.ADFLogger;
import oracle.javatools.icons.OracleIcons;

import org.xml.sax.SAXException;

/** catalog context representing an Ensemble server connection, providing access to pagelet libraries as EnsembleLibraryContext bindings */
public class EnsembleCatalogContext implements CatalogContext {
  
  /**
   * Enumerates binding names as NameClassPair objects, resolving each name against the outer
   * context's bindings table at the moment next is called rather than when the enumeration is
   * built.
   */
  protected class ListOfNames implements NamingEnumeration {

    /**
     * Keys of the outer bindings table; ListOfBindings reads the same field, so both enumerations
     * walk the table's keys in the table's own order, not in the order the libraries were added.
     */
    protected Enumeration names;

    ListOfNames(Enumeration names) {
      this.names = names;
    }

    /**
     * Adapts the checked hasMore to the plain Enumeration contract; a NamingException is logged
     * and treated as the end of the list.
     */
    public boolean hasMoreElements() {
      try {
        return hasMore();
      } catch (NamingException e) {
        LOGGER.warning(e);
        return false;
      }
    }

    public boolean hasMore() throws NamingException {
      return names.hasMoreElements();
    }

    /**
     * The class name is taken from the live bound object, so a name removed from the bindings
     * table after the enumeration was created fails here.
     */
    public Object next() throws NamingException {
      String name = (String)names.nextElement();
      String className = bindings.get(name).getClass().getName();
      return new NameClassPair(name, className);
    }

    /**
     * Wraps a NamingException in NoSuchElementException, because Enumeration.nextElement cannot
     * throw checked exceptions.
     */
    public Object nextElement() {
      try {
        return next();
      } catch (NamingException e) {
        throw new NoSuchElementException(e.toString());
      }
    }

    public void close() {
    }

  } // end ListOfNames

  /**
   * Reuses the name walk of ListOfNames but yields full Binding objects, which is what
   * listBindings returns to callers.
   */
  protected class ListOfBindings extends ListOfNames {

    public ListOfBindings(Enumeration names) {
      super(names);
    }

    /**
     * The Binding carries the name relative to this context together with the bound library
     * context object.
     */
    public Object next() throws NamingException {
      String name = (String) names.nextElement();
      return new Binding(name, bindings.get(name));
    }

  } // end ListOfBindings

  /**
   * Index-based enumeration over a prepared list of search results; it never changes the list, it
   * only moves the cursor.
   */
  protected class SearchResultEnumeration implements NamingEnumeration {

    private List<SearchResult> searchResults;
    /**
     * Position of the next result; hasMore is true while it is below the list size.
     */
    private int curIdx;

    public SearchResultEnumeration(List<SearchResult> searchResults) {
      this.searchResults = searchResults;
      curIdx = 0;
    }

    public Object next() throws NamingException {
      return searchResults.get(curIdx++);
    }

    public boolean hasMore() {
      return searchResults.size() > curIdx;
    }

    /**
     * Closing rewinds the cursor to the start instead of releasing anything, so the same
     * enumeration can be read again.
     */
    public void close() {
      curIdx = 0;
    }

    public boolean hasMoreElements() {
      return hasMore();
    }

    public Object nextElement() {
      try {
        return next();
      } catch (NamingException e) {
        throw new NoSuchElementException(e.toString());
      }
    }
  }

  private static final ADFLogger LOGGER = ADFLogger.createADFLogger(EnsembleCatalogContext.class);

  /** catalog parameters */ 
  protected Hashtable environment;

  /** Ensemble connection parameters */
  protected EnsembleConnection connectionInfo;

  /** Ensemble REST access client */
  protected EnsembleRestClient restClient;

  /** catalog nodes */
  protected Hashtable bindings;
  
  /** catalog attributes */
  protected Attributes myAttributes;
    
  /** Creates top-level catalog context for enumerating Ensemble libraries */
  public EnsembleCatalogContext(final Hashtable<?, ?> env)
      throws ConnectionNotFoundException, CatalogException {
    // The environment table is kept by reference, so addToEnvironment-style writes made later
    // through setCatalogReference and removeFromEnvironment show up in the caller's Hashtable.
    LOGGER.warning("new CatalogContext " + this);
    this.environment = env;
    // The repository reference and connection manager must both be present under these keys, since
    // each result is dereferenced at once.
    RepositoryReference reposRef = (RepositoryReference) env.get("oracle.adf.rc.repositoryReference");
    String reposId = reposRef.getRepositoryId();
    ConnectionManager mgr = (ConnectionManager)env.get("oracle.adf.rc.connectionManager");
    // The connection registered under the repository id must be an EnsembleConnection for this
    // cast to succeed; the REST client built on the next line depends on it.
    connectionInfo = (EnsembleConnection) mgr.lookup(reposId);
    restClient = new EnsembleRestClient(connectionInfo);
    // Starts empty; only listBindings on the empty name fills it, so library lookups fail until
    // the root has been listed at least once.
    this.bindings = new Hashtable();
    myAttributes = new BasicAttributes();
    // The catalog describes itself with its repository URI as Identifier, its repository id as
    // Title and the server URL as Description; search predicates are evaluated against exactly
    // these values.
    myAttributes.put("Identifier", reposRef.toURI().toString());
    myAttributes.put("Title", reposId);
    myAttributes.put("Description", connectionInfo.getUrl());
    myAttributes.put("Type", null);
  }

  /** Creates a copy of the catalog context that shares the given library bindings */
  private EnsembleCatalogContext(Hashtable env, Hashtable<String,EnsembleLibraryContext> bindings) 
    throws ConnectionNotFoundException, CatalogException {
    // Runs the full public constructor first, which resolves the connection again and creates a
    // new REST client, and only then swaps in the shared table.
    this(env);
    LOGGER.warning("new pagelet catalog context " + this + " with existing bindings");
    // The new context shares the caller's Hashtable, so a later listBindings on either context
    // clears and refills the libraries both of them see.
    this.bindings = bindings;
  }
  
  // CatalogContext implementation;
  
  public void clearRequestControls() {
    LOGGER.warning("clearing request controls");
  }

  /**
   * The context is its own root folder, so callers that navigate from the folder get back this
   * same instance.
   */
  public Folder getCatalogFolder() {
    LOGGER.warning("returning itself as root folder");
    return this;
  }

  public DynamicFolder getDynamicFolder() {
    LOGGER.warning(getClass().getName() + ".getDynamicFolder()");
    return null;
  }

  public Control[] getRequestControls() throws NamingException {
    LOGGER.warning(getClass().getName() + ".getRequestControls()");
    return null;
  }


  public void invalidateCache() throws NamingException {
    LOGGER.warning(getClass().getName() + ".invalidateCache()");
  }

  public boolean isCatalogFolder() {
    return true;
  }

  public boolean isDynamicFolder() {
    LOGGER.warning(getClass().getName() + ".isDynamicFolder()");
    return false;
  }

  public void setRequestControls(Control[] controls) throws NamingException {
    LOGGER.warning(getClass().getName() + ".setRequestControls(" + controls + ")");
  }

  // DirContext implementation
  
  public Attributes getAttributes(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getAttributes(" + aName + ")");
    return getAttributes(aName,null);
  }

  public Attributes getAttributes(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getAttributes(" + aName + ")");
    return getAttributes(new CompositeName(aName));
  }

  /**
   * An empty name describes this catalog; any other name is resolved through lookup and the
   * attributes of whatever object it reaches are returned.
   */
  public Attributes getAttributes(Name aName, String[] attrIds) throws NamingException {
    LOGGER.warning("looking up attributes for '" + aName + "' attrIds: " + attrIds);
    if(aName.isEmpty()) {
      LOGGER.warning("returning attributes " + myAttributes);
      // A clone is returned so that changes a caller makes cannot alter the attributes that search
      // compares against.
      return (BasicAttributes) myAttributes.clone();
    }
    else {
      Object target = lookup(aName);
      if(target instanceof DirContext) {
        // The empty name asks the library context for its own attributes, with the requested ids
        // passed through.
        return ((DirContext) target).getAttributes("", attrIds);
      } 
      if (target instanceof Resource) {
        return ((Resource) target).getAttributes();
      } 
      // Reached when the resolved object is neither a directory context nor a catalog resource.
      throw new NameNotFoundException(aName + " not found");  
    } 
  }

  public Attributes getAttributes(String aName, String[] attrIds) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getAttributes(" + aName + "," + attrIds + ")");
    return getAttributes(new CompositeName(aName), attrIds);
  }

  /**
   * Builds the schema from the environment's schema context and registers descriptors for the four
   * attributes this catalog sets on itself.
   */
  public DirContext getSchema(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getSchema(" + aName + ")");

    DirContext mySchemaRoot = CatalogUtils.getSchemaContext(environment);

    // The shared descriptor constants are cloned before setSearchable is called, so the searchable
    // flag set here does not change the constants for other catalogs.
    AttributeDescriptor idDescriptor = (AttributeDescriptor) AttributeConstants.IDENTIFIER_DESCRIPTOR.clone();
    idDescriptor.setSearchable(false);
    
    AttributeDescriptor titleDescriptor = (AttributeDescriptor) AttributeConstants.TITLE_DESCRIPTOR.clone();
    // Only Title and Description are marked searchable; Identifier and Type are exposed but cannot
    // be used in queries.
    titleDescriptor.setSearchable(true);

    AttributeDescriptor descDescriptor = (AttributeDescriptor) AttributeConstants.DESCRIPTION_DESCRIPTOR.clone();
    descDescriptor.setSearchable(true);

    AttributeDescriptor typeDescriptor = (AttributeDescriptor) AttributeConstants.TYPE_DESCRIPTOR.clone();
    typeDescriptor.setSearchable(false);
                                             
    // Each descriptor is bound under "attributes/" plus its id inside the schema context that is
    // returned.
    mySchemaRoot.bind("attributes/" + idDescriptor.getId(), idDescriptor);
    mySchemaRoot.bind("attributes/" + titleDescriptor.getId(), titleDescriptor);
    mySchemaRoot.bind("attributes/" + descDescriptor.getId(), descDescriptor);
    mySchemaRoot.bind("attributes/" + typeDescriptor.getId(), typeDescriptor);
    return mySchemaRoot;
  }


  public DirContext getSchema(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getSchema(" + aName + ")");
    return getSchema(new CompositeName(aName));
  }

  public DirContext getSchemaClassDefinition(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getSchemaClassDefinition(" + aName + ")");
    return null;
  }

  public DirContext getSchemaClassDefinition(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getSchema(" + aName + ")");
    return getSchemaClassDefinition(new CompositeName(aName));
  }

  public NamingEnumeration<SearchResult> search(Name aName, Attributes matchingAttributes) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + aName + "," + matchingAttributes + ")");
    return search(aName,matchingAttributes,null);
  }

  public NamingEnumeration<SearchResult> search(String aName, Attributes matchingAttributes) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + aName + "," + matchingAttributes + ")");
    return search(new CompositeName(aName), matchingAttributes);
  }

  public NamingEnumeration<SearchResult> search(Name aName, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + aName + "," + matchingAttributes + "," + attributesToReturn + ")");
    // The attribute set is turned into a predicate and tested against this catalog's attributes
    // alone, so libraries never appear in results; the name and the list of attributes to return
    // do not affect matching.
    Predicate predicate = QueryParser.parse(matchingAttributes);
    boolean matchedCatalog = predicate.evaluate(myAttributes);
    Vector<SearchResult> results = new Vector<SearchResult>();
    if(matchedCatalog) {
      // A match is reported under the empty relative name, meaning this context itself.
      SearchResult catResult = new SearchResult("",this,myAttributes);
      results.add(catResult);
    }
    return new SearchResultEnumeration(results);
  }

  public NamingEnumeration<SearchResult> search(String aName, Attributes matchingAttributes, String[] attributesToReturn) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + aName + "," + matchingAttributes + "," + attributesToReturn + ")");
    return search(new CompositeName(aName),matchingAttributes, attributesToReturn);
  }

  public NamingEnumeration<SearchResult> search(Name name, String filterExpr, SearchControls cons) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + name + "," + filterExpr + "," + cons + ")");
    // Same single-candidate matching as the attribute-based search, but the predicate comes from a
    // filter string; the search controls are only logged.
    Predicate predicate = QueryParser.parse(filterExpr);
    boolean matchedCatalog = predicate.evaluate(myAttributes);
    Vector<SearchResult> results = new Vector<SearchResult>();
    if(matchedCatalog) {
      SearchResult catResult = new SearchResult("",this,myAttributes);
      results.add(catResult);
    }
    LOGGER.warning("returning results " + results);
    return new SearchResultEnumeration(results);
  }

  public NamingEnumeration<SearchResult> search(String name, String filterExpr, SearchControls cons) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search(" + name + "," + filterExpr + "," + cons + ")");
    return search(new CompositeName(name), filterExpr, cons);
  }

  public NamingEnumeration<SearchResult> search(Name name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search('" + name + "'," + filterExpr + "," + filterArgs+ "," + cons + ")");
    // Placeholders such as {0} are replaced with escaped argument values before parsing, so
    // argument text is read as literal data rather than as filter syntax.
    String filter = format(filterExpr, filterArgs);
    return search(name,filter,cons);
  }
  public NamingEnumeration<SearchResult> search(String name, String filterExpr, Object[] filterArgs, SearchControls cons) throws NamingException {
    LOGGER.warning(getClass().getName() + ".search('" + name + "'," + filterExpr + "," + filterArgs+ "," + cons + ")");
    return search(new CompositeName(name), filterExpr,filterArgs, cons);
  }
  // Context implementation

  public Object addToEnvironment(String propName, Object propValue) throws NamingException {
    LOGGER.warning(getClass().getName() + ".addToEnvironment(" + propName + "," + propValue + ")");
    return environment.get(propName);
  }

  public void bind(Name aName, Object obj) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void bind(String aName, Object obj) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void rebind(Name aName, Object obj) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void rebind(String aName, Object obj) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void bind(Name aName, Object obj, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void bind(String aName, Object obj, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void rebind(Name aName, Object obj, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void rebind(String aName, Object obj, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  /**
   * After close the fields are null, so any further call that reads the environment, bindings or
   * REST client fails with a NullPointerException.
   */
  public void close() throws NamingException {
    LOGGER.warning(getClass().getName() + ".close()");
    environment = null;
    connectionInfo = null;
    bindings = null;
    restClient = null;
  }

  public DirContext createSubcontext(Name aName, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public DirContext createSubcontext(String aName, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Context createSubcontext(Name aName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Context createSubcontext(String aName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    LOGGER.warning(getClass().getName() + ".composeName(" + name + "," + prefix + ")");
    return ((Name) prefix.clone()).addAll(name);
  }

  public String composeName(String name, String prefix) throws NamingException {
    LOGGER.warning(getClass().getName() + ".composeName(" + name + "," + prefix + ")");
    return composeName(new CompositeName(name),new CompositeName(prefix)).toString();
  }

  public void destroySubcontext(Name aName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void destroySubcontext(String aName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public Hashtable<?, ?> getEnvironment() throws NamingException {
    LOGGER.warning("returning environment copy " + environment);
    // Hashtable.clone is shallow: the caller gets its own table, but the reference objects inside
    // it are shared.
    return (Hashtable) environment.clone();
  }

  public String getNameInNamespace() throws NamingException {
    LOGGER.warning(getClass().getName() + ".NameInNamespace()");
    return null;
  }

  public NameParser getNameParser(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getNameParser(" + aName + ")");
    return null;
  }

  public NameParser getNameParser(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".getNameParser(" + aName + ")");
    return getNameParser(new CompositeName(aName));
  }

  public NamingEnumeration<NameClassPair> list(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".list(" + aName + ")");
    return null;
  }

  public NamingEnumeration<NameClassPair> list(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".list(" + aName + ")");
    return list(new CompositeName(aName));
  }

  /**
   * With an empty name this refreshes the library list from the server on every call; with any
   * other name it delegates listing to the subcontext that the name resolves to.
   */
  public NamingEnumeration<Binding> listBindings(Name aName) throws NamingException {
    LOGGER.warning("listing bindings for pagelet catalog root");
    if (aName.isEmpty()) {
      ListOfBindings bindingList = null;
      try {
        // Each library becomes a child context with its own copy of the environment and is keyed
        // by its toString value, which is also the name that lookup matches against.
        EnsembleLibraryInfo[] pageletLibraries = restClient.getPageletLibraries(true);
        // Clearing after a successful fetch drops libraries that no longer exist on the server;
        // because copies made by lookup share this table, they are refreshed too.
        bindings.clear();
        for (EnsembleLibraryInfo library: pageletLibraries) {
          EnsembleLibraryContext libraryContext = new EnsembleLibraryContext((Hashtable)environment.clone(),library);
          bindings.put(library.toString(), libraryContext);

        }
        // The enumeration walks this table's key set at read time, and each element is resolved
        // through ListOfBindings.next.
        bindingList = new ListOfBindings(bindings.keys());        
      } 
      catch (IOException | ParserConfigurationException | SAXException e) {
        NamingException ne = new NamingException("Error fetching pagelet libraries");
        ne.setRootCause(e);
        throw ne;
      }
      return bindingList;
    } else { // non-empty name, assume there is a subcontext that we can query for bindings
      // Only a Context target can be listed; its listing is taken relative to itself with the
      // empty name.
      Object target = lookup(aName);
      if (target instanceof Context) {
        // The looked-up context stays open: its enumeration reads its bindings as it goes.
        return ((Context) target).listBindings(""); 
      }
      else {
        throw new NotContextException(aName + " cannot be listed");  
      }
    }    
  }

  public NamingEnumeration<Binding> listBindings(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".listBindings(" + aName + ")");
    return listBindings(new CompositeName(aName));
  }

  /**
   * Resolves names of the form library[/rest]: the first segment picks a library context from the
   * bindings and any remaining segments are passed on to it.
   */
  public Object lookup(Name aName) throws NamingException {
    LOGGER.info("looking up '" + aName + "' in pagelet catalog");
    if(aName.isEmpty()) {
      // An empty name yields a new root context with a cloned environment that shares this
      // context's bindings, so libraries listed earlier stay visible through it.
      return new EnsembleCatalogContext((Hashtable) this.environment.clone(), this.bindings);
    }
    else {
      // non-empty name, query for library segment first
      String libraryName = aName.get(0);
      // For example, "LibA/pagelet1" selects the binding "LibA" and then asks it to look up
      // "pagelet1"; "LibA" alone asks the library for its empty name.
      EnsembleLibraryContext libContext = (EnsembleLibraryContext) bindings.get(libraryName);
      if(libContext == null) {
        // Also thrown for every library name when the root has not been listed yet, because the
        // bindings table starts empty.
        throw new NameNotFoundException(aName + " not found");
      }
      else {
        if(aName.size() == 1) {
          // lookup in the library context itself
          return libContext.lookup("");
        }
        else {
          // lookup any remaining segments in the matching library context
          return libContext.lookup(aName.getSuffix(1));
        }
      }
    }    
  }

  public Object lookup(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".lookup(" + aName + ")");
    return lookup(new CompositeName(aName));
  }

  public Object lookupLink(Name aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".lookupLink(" + aName + ")");
    return null;
  }

  public Object lookupLink(String aName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".lookupLink(" + aName + ")");
    return lookupLink(new CompositeName(aName));
  }

  public void modifyAttributes(Name aName, ModificationItem[] mods) throws NamingException {
    throw new OperationNotSupportedException();
  }


  public void modifyAttributes(String aName, ModificationItem[] mods) throws NamingException {
    throw new OperationNotSupportedException();
  }
  
  public void modifyAttributes(Name aName, int modOp, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void modifyAttributes(String aName, int modOp, Attributes attributes) throws NamingException {
    throw new OperationNotSupportedException();
  }


  public Object removeFromEnvironment(String propName) throws NamingException {
    LOGGER.warning(getClass().getName() + ".removeFromEnvironment(" + propName + ")");
    Object propValue = environment.get(propName);
    // This removes the property from the environment table itself, which for a context made by the
    // public constructor is the caller's own Hashtable.
    environment.remove(propName);
    return propValue;
  }

  public void rename(Name aName, Name newName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void rename(String aName, String newName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void unbind(Name aName) throws NamingException {
    throw new OperationNotSupportedException();
  }

  public void unbind(String aName) throws NamingException {
    throw new OperationNotSupportedException();
  }
  
  // CatalogContext

  /**
   * @return Returns the catalogReference.
   */
  public CatalogReference getCatalogReference() throws NamingException {
    // Returns whatever setCatalogReference last stored, or the value supplied in the original
    // environment.
    CatalogReference catRef = (CatalogReference) environment.get("oracle.adf.rc.catalogReference");
    LOGGER.warning("returning catalog reference " + catRef);
    return catRef;
  }

  /**
   * The label will be used to display connection if user decides to create shortcut to it.
   * 
   * @return Returns the connection label.
   */
  public String getShortLabel() {
    return null;
  }

  /**
   * The label will be used to display connection if user decides to create shortcut to it and short label can not be used.
   *
   * @return Returns the full connection label.
   */
  public String getLongLabel() {
    // Delegates to getShortLabel, so the long and short labels are always the same value.
    return getShortLabel();
  }

  /**
   * The provided tool tip text will be used to display connection in the Catalog Navigator and other UI components.
   * 
   * @return Returns the connection tool tip text.
   */
  public String getToolTipText() {
    return "Ensemble Server Connection";
  }
  /**
   * The provided icon will be used to display connection in the Catalog Navigator.
   *
   * @return Returns the connection icon.
   */
  public Icon getIcon() {
    return OracleIcons.getIcon("apps_conn.png");
  }

  /**
   * @return Returns repository reference
   */
  public RepositoryReference getRepositoryReference() throws NamingException {
    RepositoryReference repoRef = (RepositoryReference) environment.get("oracle.adf.rc.repositoryReference");
    LOGGER.warning("returning repository reference" + repoRef);
    return repoRef;
  }

  /**
   * Stores the catalog reference in the context environment.
   * 
   * @param catRef Catalog reference.
   * @throws NamingException
   */
  public void setCatalogReference(CatalogReference catRef) throws NamingException {
    LOGGER.warning(getClass().getName() + ".setCatalogReference(" + catRef + ")");
    // Stored in the environment table, so copies that lookup later makes clone this value along
    // with it.
    environment.put("oracle.adf.rc.catalogReference",catRef);
  }


  // LDAP-style search filter formatting helpers
  private static String format(String expr, Object[] args)
    throws InvalidSearchFilterException, NamingException {
    // Scans for unescaped '{' placeholders, copies the literal text between them, and appends the
    // encoded argument in place of each placeholder.
    int where = 0, start = 0;
    StringBuffer answer = new StringBuffer(expr.length());
    // For example, expr "(Title={0})" with args {"a*b"} finds '{' at 7 and '}' at 9, appends
    // "(Title=" plus "a\2ab", sets start to 10, and then appends ")".
    while ((where = findUnescaped('{', expr, start)) >= 0) {
      int pstart = where + 1;
      // The closing brace is searched for without regard to escapes, and a '{' with no later '}'
      // is rejected.
      int pend = expr.indexOf('}', pstart);
      if (pend < 0) {
        throw new InvalidSearchFilterException("unbalanced {: " + expr);
      }
      int param;
      try {
        // Only a decimal index is accepted between the braces; text such as "{x}" or "{}" produces
        // InvalidSearchFilterException.
        param = Integer.parseInt(expr.substring(pstart, pend));
      } catch (NumberFormatException e) {
        throw new InvalidSearchFilterException(
        "integer expected inside {}: " + expr);
      }
      // The index must be below the number of arguments; a negative number passes this check but
      // then fails on the array access.
      if (param >= args.length) {
        throw new InvalidSearchFilterException(
        "number exceeds argument list: " + param);
      }

      answer.append(expr.substring(start, where))
              .append(getEncodedStringRep(args[param]));
      // Scanning resumes just after the '}', so literal text that follows the placeholder is kept.
      start = pend + 1;
    }

    // Appends the literal tail after the last placeholder, or the whole expression when it has
    // none.
    if (start < expr.length()) {
      answer.append(expr.substring(start));
    }
    return answer.toString();
  }

  /**
   * Returns the index of the first ch at or after start that is not directly preceded by a
   * backslash, or -1 when there is none.
   */
  private static int findUnescaped(char ch, String val, int start) {
    int len = val.length();
    while (start < len) {
      int where = val.indexOf(ch, start);
      // A match exactly at the scan position is accepted without checking the character before it.
      if (where == start) {
        return where;
      } else if (where == -1 || val.charAt(where-1) != '\\') {
        return where;
      }
      // An escaped occurrence such as "\{" is skipped and the search goes on from the following
      // character.
      start = where+1;
    }
    return -1;
  }
  /**
   * Renders a filter argument as literal filter text: byte arrays become one escaped hex pair per
   * byte, and anything else is converted with toString and has its special characters escaped.
   */
  private static String getEncodedStringRep(Object obj)
      throws NamingException {
    if (obj == null) {
      return null;
    }

      if (obj instanceof byte[]) {
        byte[] bytes = (byte[])obj;
        // Each byte takes three characters: a backslash and two hex digits.
        StringBuffer b1 = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
          b1.append('\\');
          hexDigit(b1, bytes[i]);
        }
        return b1.toString();
      }
    String str = obj.toString();

    int len = str.length();
    StringBuffer buf = new StringBuffer(len);

    char ch;
    // The characters *, (, ), backslash and NUL are each replaced by an escape sequence, and all
    // other characters are copied unchanged, so a value like "a(b)" becomes "a\28b\29".
    for (int i = 0; i < len; i++) {
      switch (ch = str.charAt(i)) {
        case '*':
          buf.append("\\2a");
          break;

        case '(':
          buf.append("\\28");
          break;

        case ')':
          buf.append("\\29");
          break;

        case '\\':
          buf.append("\\5c");
          break;

        case 0:
          buf.append("\\00");
          break;
        default:
          buf.append(ch);
      }
    }
    return buf.toString();
  }

  /**
   * Appends the two uppercase hex digits of one byte, high nibble first.
   */
  private static void hexDigit(StringBuffer buf, byte x) {
    char c;

    // Masking with 0xf discards the sign bits that the shift brings in, so a negative byte still
    // gives a digit from 0 to 15; (byte)0xA5 gives 10, which becomes 'A'.
    c = (char)((x >> 4) & 0xf);
    if (c > 9) {
      c = (char)((c-10) + 'A');
    } else {
      c = (char)(c + '0');
    }
    buf.append(c);
    // The low nibble is converted the same way, so the byte 0xA5 ends with '5' and 0x3F is written
    // as "3F".
    c = (char)(x & 0xf);
    if (c > 9) {
      c = (char)((c-10) + 'A');
    } else {
      c = (char)(c + '0');
    }
    buf.append(c);
  }
}
