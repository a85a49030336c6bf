package com.oracle.ensemble.taskflow;

import static org.mockito.Mockito.*;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.myfaces.trinidad.context.RequestContext;

/** The host's part in tests: a current FacesContext with its request, and an attached RequestContext. */
public abstract class Host extends FacesContext {
    /** Makes the request current; returns the page-flow scope. */
    public static Map<String, Object> start(Object request) {
        ExternalContext external = mock(ExternalContext.class);
        when(external.getRequest()).thenReturn(request);
        UIViewRoot root = mock(UIViewRoot.class);
        when(root.getLocale()).thenReturn(Locale.ENGLISH);
        FacesContext faces = mock(FacesContext.class);
        when(faces.getExternalContext()).thenReturn(external);
        when(faces.getViewRoot()).thenReturn(root);
        setCurrentInstance(faces);
        if (RequestContext.getCurrentInstance() != null) {
            RequestContext.getCurrentInstance().release();
        }
        Map<String, Object> scope = new HashMap<>();
        RequestContext rc = mock(RequestContext.class);
        when(rc.getPageFlowScope()).thenReturn(scope);
        doCallRealMethod().when(rc).attach();
        doCallRealMethod().when(rc).release();
        rc.attach();
        return scope;
    }

    public static HttpServletRequest request(String url, String contextPath) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getRequestURL()).thenReturn(new StringBuffer(url));
        when(request.getContextPath()).thenReturn(contextPath);
        return request;
    }

    /** Puts each task-flow parameter in the scope as its EL value: #{'text'} as text, #{true} as a Boolean. */
    public static void fill(Map<String, Object> scope, Map<String, String> params) {
        params.forEach((k, v) -> scope.put(k, v.startsWith("#{'")
                ? v.substring(3, v.length() - 2).replaceAll("\\\\(.)", "$1") : Boolean.valueOf(v.substring(2, v.length() - 1))));
    }
}
