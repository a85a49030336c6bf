/*
 * Stand-in for the resource catalog's base of in-memory catalog contexts: objects are cached by
 * name, the cache being filled by loadCache() on first use. lookup, list, listBindings, bind,
 * getAttributes (own through getLocalAttributes, a child's through the child) and getSchema
 * (getLocalSchema) work; other changes and operations throw OperationNotSupportedException.
 */
package oracle.adf.rc.spi.jndi;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.Icon;

import oracle.adf.rc.catalog.DynamicFolder;
import oracle.adf.rc.catalog.Folder;
import oracle.adf.rc.core.CatalogContext;
import oracle.adf.rc.core.CatalogReference;
import oracle.adf.rc.core.Control;
import oracle.adf.rc.core.RepositoryReference;
import oracle.adf.rc.resource.Resource;

public class InMemoryContext implements CatalogContext {
    private final CatalogContext parent;
    private CatalogReference catalogRef;
    private final Hashtable env;
    private final Map<String, Object> cache = new LinkedHashMap<>();
    private boolean loaded;
    private Control[] controls;

    public InMemoryContext(CatalogContext parent, CatalogReference catalogRef, Hashtable env) {
        this.parent = parent;
        this.catalogRef = catalogRef;
        this.env = env;
    }

    /** Fills the cache through cacheObject; called once, on first use. */
    protected void loadCache() throws NamingException {
    }

    protected void cacheObject(String name, Object obj, Attributes attrs) {
        cache.put(name, obj);
    }

    protected Attributes getLocalAttributes(String[] attrIds) throws NamingException {
        return new BasicAttributes();
    }

    protected DirContext getLocalSchema() throws NamingException {
        throw new OperationNotSupportedException();
    }

    protected String getCtxName() {
        return catalogRef == null ? "" : catalogRef.getName();
    }

    private Map<String, Object> cache() throws NamingException {
        if (!loaded) {
            loaded = true;
            loadCache();
        }
        return cache;
    }

    private Object child(Name name) throws NamingException {
        Object obj = cache().get(name.get(0));
        if (obj == null) {
            throw new NameNotFoundException(name + " not found in " + getCtxName());
        }
        return obj;
    }

    private Context subContext(Name name) throws NamingException {
        Object obj = child(name);
        if (!(obj instanceof Context)) {
            throw new NotContextException(name.get(0) + " is not a context");
        }
        return (Context) obj;
    }

    public Object lookup(Name name) throws NamingException {
        // An empty name gives back this same context object; the JNDI Context contract has lookup
        // of an empty name return a new instance of the context, whose environment can then change
        // on its own.
        if (name.isEmpty()) return this;
        return name.size() == 1 ? child(name) : subContext(name).lookup(name.getSuffix(1));
    }

    public Object lookup(String name) throws NamingException { return lookup(new CompositeName(name)); }

    /**
     * A name that is already bound is silently replaced here; the JNDI Context contract has bind
     * throw NameAlreadyBoundException and leaves replacing to rebind, which this stub does not
     * support.
     */
    public void bind(Name name, Object obj) throws NamingException {
        if (name.size() > 1) {
            subContext(name).bind(name.getSuffix(1), obj);
        } else {
            cache().put(name.get(0), obj);
        }
    }

    public void bind(String name, Object obj) throws NamingException { bind(new CompositeName(name), obj); }

    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        if (!name.isEmpty()) return subContext(name).listBindings(name.getSuffix(1));
        List<Binding> list = new ArrayList<>();
        cache().forEach((n, o) -> list.add(new Binding(n, o)));
        return new Enumeration<>(list);
    }

    public NamingEnumeration<Binding> listBindings(String name) throws NamingException { return listBindings(new CompositeName(name)); }

    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        if (!name.isEmpty()) return subContext(name).list(name.getSuffix(1));
        List<NameClassPair> list = new ArrayList<>();
        cache().forEach((n, o) -> list.add(new NameClassPair(n, o.getClass().getName())));
        return new Enumeration<>(list);
    }

    public NamingEnumeration<NameClassPair> list(String name) throws NamingException { return list(new CompositeName(name)); }

    public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
        if (name.isEmpty()) return getLocalAttributes(attrIds);
        if (name.size() > 1) return ((DirContext) subContext(name)).getAttributes(name.getSuffix(1), attrIds);
        Object obj = child(name);
        if (obj instanceof DirContext) return ((DirContext) obj).getAttributes("", attrIds);
        if (obj instanceof Resource) return ((Resource) obj).getAttributes();
        return new BasicAttributes();
    }

    public Attributes getAttributes(Name name) throws NamingException { return getAttributes(name, null); }
    public Attributes getAttributes(String name) throws NamingException { return getAttributes(new CompositeName(name), null); }
    public Attributes getAttributes(String name, String[] ids) throws NamingException { return getAttributes(new CompositeName(name), ids); }

    public DirContext getSchema(Name name) throws NamingException {
        return name.isEmpty() ? getLocalSchema() : ((DirContext) lookup(name)).getSchema("");
    }

    public DirContext getSchema(String name) throws NamingException { return getSchema(new CompositeName(name)); }

    public Hashtable<?, ?> getEnvironment() throws NamingException { return env; }
    public CatalogReference getCatalogReference() { return catalogRef; }
    public void setCatalogReference(CatalogReference catRef) { catalogRef = catRef; }
    public RepositoryReference getRepositoryReference() throws NamingException { return parent == null ? null : parent.getRepositoryReference(); }
    public String getNameInNamespace() { return String.valueOf(catalogRef); }
    public String getShortLabel() { return getCtxName(); }
    public String getLongLabel() { return getCtxName(); }
    public String getToolTipText() { return getCtxName(); }
    public Icon getIcon() { return null; }
    public boolean isCatalogFolder() { return true; }
    public Folder getCatalogFolder() { return this; }
    public boolean isDynamicFolder() { return false; }
    public DynamicFolder getDynamicFolder() { return null; }
    public void invalidateCache() { cache.clear(); loaded = false; }
    public Control[] getRequestControls() { return controls; }
    public void setRequestControls(Control[] controls) { this.controls = controls; }
    public void clearRequestControls() { controls = null; }
    public void close() { }

    private static NamingException unsupported() { return new OperationNotSupportedException(); }
    public void rebind(Name n, Object o) throws NamingException { throw unsupported(); }
    public void rebind(String n, Object o) throws NamingException { throw unsupported(); }
    public void unbind(Name n) throws NamingException { throw unsupported(); }
    public void unbind(String n) throws NamingException { throw unsupported(); }
    public void rename(Name o, Name n) throws NamingException { throw unsupported(); }
    public void rename(String o, String n) throws NamingException { throw unsupported(); }
    public void destroySubcontext(Name n) throws NamingException { throw unsupported(); }
    public void destroySubcontext(String n) throws NamingException { throw unsupported(); }
    public Context createSubcontext(Name n) throws NamingException { throw unsupported(); }
    public Context createSubcontext(String n) throws NamingException { throw unsupported(); }
    public Object lookupLink(Name n) throws NamingException { throw unsupported(); }
    public Object lookupLink(String n) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(Name n) throws NamingException { throw unsupported(); }
    public NameParser getNameParser(String n) throws NamingException { throw unsupported(); }
    public Name composeName(Name n, Name p) throws NamingException { throw unsupported(); }
    public String composeName(String n, String p) throws NamingException { throw unsupported(); }
    public Object addToEnvironment(String p, Object v) throws NamingException { throw unsupported(); }
    public Object removeFromEnvironment(String p) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name n, int op, Attributes a) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String n, int op, Attributes a) throws NamingException { throw unsupported(); }
    public void modifyAttributes(Name n, ModificationItem[] m) throws NamingException { throw unsupported(); }
    public void modifyAttributes(String n, ModificationItem[] m) throws NamingException { throw unsupported(); }
    public void bind(Name n, Object o, Attributes a) throws NamingException { throw unsupported(); }
    public void bind(String n, Object o, Attributes a) throws NamingException { throw unsupported(); }
    public void rebind(Name n, Object o, Attributes a) throws NamingException { throw unsupported(); }
    public void rebind(String n, Object o, Attributes a) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(Name n, Attributes a) throws NamingException { throw unsupported(); }
    public DirContext createSubcontext(String n, Attributes a) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(Name n) throws NamingException { throw unsupported(); }
    public DirContext getSchemaClassDefinition(String n) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(Name n, Attributes m, String[] r) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(String n, Attributes m, String[] r) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(Name n, Attributes m) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(String n, Attributes m) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(Name n, String f, SearchControls c) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(String n, String f, SearchControls c) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(Name n, String f, Object[] a, SearchControls c) throws NamingException { throw unsupported(); }
    public NamingEnumeration<SearchResult> search(String n, String f, Object[] a, SearchControls c) throws NamingException { throw unsupported(); }

    private static class Enumeration<T> implements NamingEnumeration<T> {
        private final java.util.Iterator<T> it;
        Enumeration(List<T> list) { it = list.iterator(); }
        public T next() { return it.next(); }
        public boolean hasMore() { return it.hasNext(); }
        public T nextElement() { return it.next(); }
        public boolean hasMoreElements() { return it.hasNext(); }
        public void close() { }
    }
}
