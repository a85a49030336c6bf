package intradoc.shared;

/** Stands in for the intradoc host's user record. */
public class UserData {
    public final String m_name;

    public UserData(String name) {
        m_name = name;
    }
}
