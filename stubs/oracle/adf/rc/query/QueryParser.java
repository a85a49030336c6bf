/* Stand-in for the resource catalog's query parser: filter strings and attribute sets become Predicates (filter work by UnboundID's Filter). */
package oracle.adf.rc.query;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPException;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InvalidSearchFilterException;

public class QueryParser {
    /** An LDAP-style filter such as (&(Title=a*)(Description=b)). */
    public static Predicate parse(String filterExpr) throws NamingException {
        try {
            return new Predicate(Filter.create(filterExpr));
        } catch (LDAPException e) {
            throw (NamingException) new InvalidSearchFilterException(e.getMessage()).initCause(e);
        }
    }

    /** All attributes must match: each value must be present, a valueless attribute must exist. */
    public static Predicate parse(Attributes matchingAttributes) throws NamingException {
        List<Filter> parts = new ArrayList<>();
        if (matchingAttributes != null) {
            for (NamingEnumeration<? extends Attribute> e = matchingAttributes.getAll(); e.hasMore();) {
                Attribute attr = e.next();
                if (attr.size() == 0) {
                    parts.add(Filter.createPresenceFilter(attr.getID()));
                }
                for (int i = 0; i < attr.size(); i++) {
                    parts.add(Filter.createEqualityFilter(attr.getID(), String.valueOf(attr.get(i))));
                }
            }
        }
        return new Predicate(Filter.createANDFilter(parts));
    }
}
