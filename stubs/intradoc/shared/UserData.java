/* Stands in for the intradoc host's user record. */
package intradoc.shared;

public class UserData {
    public final String m_name;

    public UserData(String name) {
        m_name = name;
    }
}
