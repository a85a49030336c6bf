/* Stand-in for the resource catalog's query predicate: an LDAP-style filter evaluated against JNDI attributes. */
package oracle.adf.rc.query;

import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidSearchFilterException;

public class Predicate {
    private final Filter filter;

    Predicate(Filter filter) {
        this.filter = filter;
    }

    /** Whether the attributes match; values are compared as strings, null values are left out. */
    public boolean evaluate(Attributes attributes) throws NamingException {
        Entry entry = new Entry("");
        for (NamingEnumeration<? extends Attribute> e = attributes.getAll(); e.hasMore();) {
            Attribute attr = e.next();
            for (int i = 0; i < attr.size(); i++) {
                if (attr.get(i) != null) {
                    entry.addAttribute(attr.getID(), String.valueOf(attr.get(i)));
                }
            }
        }
        try {
            return filter.matchesEntry(entry);
        } catch (LDAPException e) {
            throw (NamingException) new InvalidSearchFilterException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public String toString() {
        return filter.toString();
    }
}
