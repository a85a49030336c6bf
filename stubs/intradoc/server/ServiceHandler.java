/* Stands in for the intradoc host's service handler base: the request's service, workspace and binder. */
package intradoc.server;

import intradoc.data.DataBinder;
import intradoc.data.Workspace;

public class ServiceHandler {
    protected Workspace m_workspace;
    protected DataBinder m_binder;
    protected Service m_service;

    public void init(Service service) {
        m_service = service;
        m_workspace = service.m_workspace;
        m_binder = service.m_binder;
    }
}
