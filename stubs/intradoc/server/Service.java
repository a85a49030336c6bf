/* Stands in for the intradoc host's service request: workspace, binder, user and cached objects. */
package intradoc.server;

import intradoc.common.ExecutionContext;
import intradoc.common.ServiceException;
import intradoc.data.DataBinder;
import intradoc.data.Workspace;
import intradoc.shared.UserData;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class Service implements ExecutionContext {
    protected Workspace m_workspace;
    protected DataBinder m_binder;
    protected ServiceData m_serviceData;
    protected UserData m_userData;
    private final Map<String, Object> m_cachedObjects = new HashMap<>();

    public void init(Workspace ws, OutputStream output, DataBinder binder, ServiceData serviceData) {
        m_workspace = ws;
        m_binder = binder;
        m_serviceData = serviceData;
    }

    /** The stand-in's services delegate to no other objects. */
    public void initDelegatedObjects() {
    }

    public void setUserData(UserData userData) {
        m_userData = userData;
    }

    public DataBinder getBinder() {
        return m_binder;
    }

    public void createServiceException(Throwable t, String msg) throws ServiceException {
        throw new ServiceException(msg, t);
    }

    public Object getCachedObject(String name) {
        return m_cachedObjects.get(name);
    }

    public void setCachedObject(String name, Object value) {
        m_cachedObjects.put(name, value);
    }
}
