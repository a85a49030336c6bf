/* Stand-in for the resource catalog's schema entry describing one attribute. */
package oracle.adf.rc.attribute;

import java.io.Serializable;

public class AttributeDescriptor implements Cloneable, Serializable {
    private final String id;
    private boolean searchable;

    public AttributeDescriptor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
