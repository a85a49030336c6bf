/*
 * The task-flow host's part for PageletBean: starts the pagelet REST server stand-in on a data file,
 * reads one pagelet with EnsembleRestClient, fills the page-flow scope from the task-flow parameters
 * that Utils builds for it, and prints what the bean writes into the page.
 * Run: java -cp "$CP" examples/PageletBeanExample.java stubs/pagelets.xml samples CalendarWidget
 */
import static org.mockito.Mockito.*;

import com.oracle.ensemble.interop.Utils;
import com.oracle.ensemble.interop.rest.EnsembleRestClient;
import com.oracle.ensemble.taskflow.PageletBean;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import oracle.adf.controller.v2.context.LifecycleContext;

import org.apache.myfaces.trinidad.context.RequestContext;

import pageletserver.PageletServer;

public class PageletBeanExample {
    abstract static class Faces extends FacesContext {
        static void makeCurrent(FacesContext context) {
            setCurrentInstance(context);
        }
    }

    public static void main(String[] args) throws Exception {
        Logger.getLogger("").setLevel(Level.WARNING);
        HttpServer server = PageletServer.start(0, new File(args[0]));
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> params = Utils.getPageletTaskflowParams(
                    new EnsembleRestClient(url).getPagelet(args[1], args[2]));

            // The request for a page of the web application /portal, as the runtime has it.
            HttpServletRequest request = mock(HttpServletRequest.class);
            when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost:7101/portal/faces/home.jspx"));
            when(request.getContextPath()).thenReturn("/portal");
            ExternalContext external = mock(ExternalContext.class);
            when(external.getRequest()).thenReturn(request);
            UIViewRoot root = mock(UIViewRoot.class);
            when(root.getLocale()).thenReturn(Locale.ENGLISH);
            FacesContext faces = mock(FacesContext.class);
            when(faces.getExternalContext()).thenReturn(external);
            when(faces.getViewRoot()).thenReturn(root);
            Faces.makeCurrent(faces);

            // The task flow's input parameters, each EL value evaluated, in the page-flow scope.
            Map<String, Object> scope = new HashMap<>();
            params.forEach((k, v) -> scope.put(k, v.startsWith("#{'")
                    ? v.substring(3, v.length() - 2).replaceAll("\\\\(.)", "$1") : Boolean.valueOf(v.substring(2, v.length() - 1))));
            RequestContext rc = mock(RequestContext.class);
            when(rc.getPageFlowScope()).thenReturn(scope);
            doCallRealMethod().when(rc).attach();
            rc.attach();
            LifecycleContext.setCurrentInstance(new LifecycleContext());

            PageletBean bean = new PageletBean();
            System.out.println("csapi loader:   " + bean.getCsapiLoader());
            System.out.println("inject script:  " + bean.getInjectScript());
            // As the page fragment: the editor only for a customizable or personalizable pagelet.
            if (bean.isCustomizable() || bean.isPersonalizable()) {
                System.out.println("editor script:  " + (bean.isCustomizable() ? bean.getInjectAdminEditorJs()
                        : bean.getInjectPageletEditorJs()));
            } else {
                System.out.println("no editor (neither customizable nor personalizable)");
            }
        } finally {
            server.stop(0);
        }
    }
}
