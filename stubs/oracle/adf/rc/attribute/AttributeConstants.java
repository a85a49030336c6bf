/* Stand-in for the resource catalog's standard attribute descriptors. */
package oracle.adf.rc.attribute;

public interface AttributeConstants {
    AttributeDescriptor IDENTIFIER_DESCRIPTOR = new AttributeDescriptor("Identifier");
    AttributeDescriptor TITLE_DESCRIPTOR = new AttributeDescriptor("Title");
    AttributeDescriptor DESCRIPTION_DESCRIPTOR = new AttributeDescriptor("Description");
    AttributeDescriptor TYPE_DESCRIPTOR = new AttributeDescriptor("Type");
}
