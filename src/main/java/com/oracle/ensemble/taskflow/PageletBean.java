/*
 * Builds the script and URLs that place a pagelet, or its preferences editor, into a JSF page,
 * reading every input from the Trinidad pageFlowScope. The producer base URL is resolved lazily
 * and cached in transient fields. It comes either from the connection parameter parsed directly as
 * a URL or from a named connection looked up in the resource catalog's JNDI context. Each script
 * getter then takes one of two paths. In iframe mode it formats a REST URL and emits a function
 * that builds an iframe once the OpenSocial container script has loaded. In inline mode it formats
 * a call to a client-side injector that falls back to a localized error message. Values bound for
 * URLs go through urlEncode, values placed inside JavaScript string literals go through jsEscape,
 * and the constructor loads the resource bundle that inline mode needs.
 */
package com.oracle.ensemble.taskflow;

import com.oracle.ensemble.interop.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.naming.NamingException;

import oracle.adf.controller.v2.context.LifecycleContext;
import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.config.ConfigurationException;
import oracle.adf.rc.core.RCInstance;
import oracle.adf.rc.exception.CatalogException;
import oracle.adf.share.ADFContext;
import oracle.adf.share.jndi.AdfJndiContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.share.security.SecurityContext;
import oracle.adf.share.security.authorization.RegionPermission;

import org.apache.myfaces.trinidad.context.RequestContext;

/**
 * The bean is Serializable, but the resolved URL, its flag and the bundle are transient, so after
 * deserialization the flag reads false and the URL is resolved again on first use.
 */
public class PageletBean implements Serializable {
    public static final String BEAN_NAME = "pageletBean";
    public static final String PAGELET_TASKFLOW_ID = "pagelet-taskflow";
    public static final String PAGELET_TASKFLOW_DISPLAY_NAME =
        "Pagelet Taskflow";
    /**
     * Key of the pageFlowScope entry holding either an absolute producer URL or the name of a
     * connection to look up; initializeEnsembleUrl tries both in that order.
     */
    public static final String PAGELET_TASKFLOW_PARAM_CONNECTION_NAME =
        "connectionName";

    public static final String PAGELET_TASKFLOW_PARAM_PAGELET_NAME =
        "pageletName";
    public static final String PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY =
        "pageletLibrary";
    public static final String PAGELET_TASKFLOW_PARAM_INSTANCE_GUID =
        "pageletInstanceGuid";

    public static final String PAGELET_TASKFLOW_PARAM_DESCRIPTION =
        "pageletDescription";
    /**
     * Read through getBooleanParam, so a Boolean or the string true in any case turns iframe mode
     * on, and a missing entry means inline mode.
     */
    public static final String PAGELET_TASKFLOW_PARAM_USE_IFRAME = "useIFrame";
    public static final String PAGELET_TASKFLOW_PARAM_IFRAME_HEIGHT =
        "iFrameHeight";
    /**
     * A raw query string appended to the iframe REST URL after %26 sequences are turned back into
     * ampersands; in inline mode it is passed to the injector unchanged apart from JS escaping.
     */
    public static final String PAGELET_TASKFLOW_PARAM_PAGELET_PARAMS =
        "pageletParams";
    public static final String PAGELET_TASKFLOW_PARAM_XML_PAYLOAD =
        "pageletPayload";
    public static final String PAGELET_TASKFLOW_PARAM_CUSTOMIZABLE =
        "isCustomizable";
    public static final String PAGELET_TASKFLOW_PARAM_PERSONALIZABLE =
        "isPersonalizable";
    public static final String PAGELET_TASKFLOW_PARAM_PRIVATE = "isPrivate";
    public static final String PAGELET_TASKFLOW_PARAM_CHROME = "chrome";
    /**
     * Editor types are substituted as the {2} path segment of REST_PREF_EDITOR in iframe mode and
     * as the third injecteditor argument in inline mode.
     */
    public static final String EDITOR_ADMIN = "admin";
    public static final String EDITOR_PAGELET = "pagelet";
    public static final String EDITOR_COMMUNITY = "community";
    public static final String REST_CSAPI = "/inject/v3/csapi";
    /**
     * MessageFormat pattern: {0} library, {1} pagelet name, {2} editor type, {3} instance id, {4}
     * resize page URL, {5} element id, {6} context, {7} content type, {8} to {10} flags, {11}
     * relay page URL.
     */
    public static final String REST_PREF_EDITOR =
        "/inject/v2/editor/{0}/{1}/{2}?instanceid={3}&resizepage={4}&elementid={5}&context={6}&content-type={7}&jswrap={8}&csapi={9}&consumepage={10}&pagelet-relay={11}";
    /**
     * Same layout as the editor pattern but with {3} iscommunity and {11} ifheight; {12} and {13}
     * are either empty or already start with an ampersand, so they sit directly before the relay
     * parameter.
     */
    public static final String REST_PAGELET_INJECT =
        "/inject/v2/pagelet/{0}/{1}?instanceid={2}&iscommunity={3}&resizepage={4}&elementid={5}&context={6}&content-type={7}&jswrap={8}&csapi={9}&consumepage={10}&ifheight={11}{12}{13}&pagelet-relay={14}";
    /**
     * MessageFormat treats a single quote as a quoting character, so each doubled quote produces
     * one literal quote and every {n} lands inside a JS single-quoted literal, which is why its
     * arguments go through jsEscape; {6}, the element id, is reused in the error call.
     */
    public static final String INJECT_PAGELET_JS_FN =
        "if (typeof(injectpagelet) != ''undefined'') injectpagelet(''{0}'',''{1}'',''{2}'',''{3}'',''{4}'',''{5}'',''{6}'',''{7}'',''{8}''); else PageletUtils.printError(''{9}'',''{6}'');";
    public static final String INJECT_PREF_EDIT_JS_FN =
        "if (typeof(injecteditor) != ''undefined'') injecteditor(''{0}'',''{1}'',''{2}'',''{3}'',''{4}'',''{5}''); else PageletUtils.printError(''{6}'',''{5}'');";
    /**
     * Path under the producer base URL from which the OpenSocial container script is loaded.
     */
    public static final String OPENSOCIAL_CONTEXT = "/os";

    /**
     * Appended as the debug query parameter of the container script URL in both iframe branches.
     */
    private static final int DEBUG =
        1;
    private static final ADFLogger LOGGER =
        ADFLogger.createADFLogger(PageletBean.class);
    /**
     * Kept separate from m_ensembleUrl because a null URL is a cached outcome too: after a failed
     * lookup the flag is still set, so the lookup is not repeated on every getter call.
     */
    private transient boolean m_isInitialized = false;
    private transient URL m_ensembleUrl;
    private transient ResourceBundle m_rb;

    /**
     * Loads the bundle in the view root's locale when a FacesContext exists and in the default
     * locale otherwise; a missing bundle is logged and rethrown, so the bean cannot be created
     * without it. A current Trinidad RequestContext is required because the log line dereferences
     * it.
     */
    public PageletBean() {
        FacesContext facesCtx;
        LOGGER.fine("pageFlowScope: " +
                    RequestContext.getCurrentInstance().getPageFlowScope().entrySet());
        try {
            facesCtx = FacesContext.getCurrentInstance();
            if (facesCtx != null) {
                m_rb =
                        ResourceBundle.getBundle(Utils.RESOURCE_BUNDLE,
                                                 facesCtx.getViewRoot().getLocale());
            } else {
                m_rb =
                        ResourceBundle.getBundle(Utils.RESOURCE_BUNDLE);
            }
        } catch (MissingResourceException mre) {
            LOGGER.warning("Could not read Pagelet Producer Runtime resource bundle",
                           mre);
            throw mre;
        }
    }
    
    /**
     * Returns the stored pagelet name as is, without URL or JS encoding.
     */
    public String getName() {
        return
        (String)RequestContext.getCurrentInstance().getPageFlowScope().get(PAGELET_TASKFLOW_PARAM_PAGELET_NAME);
    }
    
    /**
     * Resolves the URL on the first call only; later calls return the cached value even when it is
     * null.
     */
    public URL getEnsembleUrl(){
        if (!m_isInitialized) {
            initializeEnsembleUrl();
        }

        return m_ensembleUrl;
        
    }
    
    /**
     * Strips a trailing slash before appending REST_CSAPI, so a base ending in /base/ yields
     * /base/inject/v3/csapi rather than a double slash. Returns an empty string when no producer
     * URL could be resolved.
     */
    public String getCsapiSrc() {
        if ( getEnsembleUrl() == null) {
            return "";
        }
        String csapiSrc =
            Utils.stripTrailingSlash(m_ensembleUrl.toExternalForm()) +
            REST_CSAPI;
        LOGGER.info("returning csapi src: " + csapiSrc);
        return csapiSrc;

    }
    
    /**
     * The source is escaped because it is placed inside a single-quoted JS literal; with no
     * producer URL the loader is given an empty source.
     */
    public String getCsapiLoader(){
        return "PageletUtils.loadExternalScript('" + jsEscape(getCsapiSrc()) +
         "', 'pagelet-csapi');";
    }

    /**
     * Wraps the inline or iframe injection code in a script element; with no producer URL nothing
     * is appended, so the result is empty and no tag is emitted.
     */
    public String getInjectScript() {
        StringBuffer script = new StringBuffer();
        if (getEnsembleUrl() != null) {
            script.append("<script type='text/javascript'>");
            script.append(this.getInjectPageletJs());
            script.append("</script>");
        }
        LOGGER.info("returning inject script: " + script);
        return script.toString();
    }

    /**
     * Returns empty when no producer URL is resolved; otherwise useIFrame chooses between the
     * iframe function and the inline injector call.
     */
    public String getInjectPageletJs() {

        if ( getEnsembleUrl() == null) {
            return "";
        }

        Map pageFlowScope =
            RequestContext.getCurrentInstance().getPageFlowScope();
        boolean useIFrame =
            getBooleanParam(PAGELET_TASKFLOW_PARAM_USE_IFRAME);
        String iFrameParam = "";
        String iFrameHeight = "";

        StringBuilder injectJS = new StringBuilder();

        String pageletParams =
            (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_PARAMS);
        pageletParams = pageletParams == null ? "" : pageletParams;

        // turn encoded ampersands (%26) back into & before passing the parameters on
        pageletParams = pageletParams.replaceAll("%26", "&");

        // The payload is URL-encoded once here and appended as a payload parameter, so a payload
        // of <a/> becomes &payload=%3Ca%2F%3E, while the other pagelet parameters are passed
        // without encoding.
        String payload =
            getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_XML_PAYLOAD);
        String chrome =
            (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_CHROME);
        if (payload != null && !payload.isEmpty()) {
            pageletParams += "&payload=" + payload;
        }

        // Iframe path: builds the REST URL, a per-instance function that inserts the iframe, and a
        // loader call that runs that function after the container script.
        if (useIFrame) {
            // The height is used as is in both the ifheight query value and the iframe height
            // attribute; a missing entry is rendered by MessageFormat and string concatenation as
            // the text null.
            iFrameHeight =
                    (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_IFRAME_HEIGHT);
            // In the suffix below, the element id is pg plus the GUID, matching the element the
            // generated function looks up. The resize and relay pages are absolute URLs under this
            // web application, URL-encoded because they are query values.
            String instanceId =
                (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID);
            // if private, set iscommunity to false 
            String suffix =
                MessageFormat.format(REST_PAGELET_INJECT,
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY),
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_NAME),
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     !getBooleanParam(PAGELET_TASKFLOW_PARAM_PRIVATE), 
                                     urlEncode(Utils.getContextUrl() +
                                               "/faces/iframe-resize.html"),
                                     "pg" +
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     "html", "false", "true", "true", iFrameHeight,
                                     chrome != null ? "&chrome=" + chrome : "",
                                     pageletParams.equals("") ? "" :
                                     "&" + pageletParams,
                                     urlEncode(Utils.getContextUrl() +
                                               "/faces/pagelet-relay.html"));

            // Only the iframe source strips the trailing slash; the container script URL is built
            // from toString of the same URL.
            URL connUrl = getEnsembleUrl();
            String iFrameSrc =
                Utils.stripTrailingSlash(connUrl.toExternalForm()) + suffix;
            String osContainerJsUrl =
                connUrl.toString() + OPENSOCIAL_CONTEXT +
                "/gadgets/js/core:rpc:pubsub:ensemble-container.js" +
                "?c=1&debug=" + DEBUG;
            // jsIdentifierPart turns the GUID into a legal function-name suffix, so a GUID
            // a1-b2.c3 gives injectPageletIFramea1_b2_c3 and several pagelets on one page each get
            // their own function.
            String injectIFrameFn =
                "injectPageletIFrame" + jsIdentifierPart(instanceId);
            // Escaped once and reused for every literal that embeds the GUID in the generated
            // script.
            String jsInstanceId = jsEscape(instanceId);

            // The generated function does nothing if the pg element is absent; otherwise it
            // appends an iframe whose id and name are pt-pagelet-iframe plus the GUID. Its name is
            // passed as both of the final arguments of PageletUtils.loadExternalScript, together
            // with the container script URL and the script id opensocialcontainerscript.
            injectJS.append("function " + injectIFrameFn + "() {" +

                            "  var cElm = document.getElementById('pg" +
                            jsInstanceId + "');" +

                            "   if( cElm != undefined ) {" +

                            "     var iframeElement = document.createElement('iframe');" +

                            "     iframeElement.setAttribute('id', 'pt-pagelet-iframe-" +
                            jsInstanceId + "');" +

                            "     iframeElement.setAttribute('name', 'pt-pagelet-iframe-" +
                            jsInstanceId + "');" +

                            "     iframeElement.setAttribute('src', '" +
                            jsEscape(iFrameSrc) + "');" +

                            "     iframeElement.setAttribute('width', '100%');" +

                            "     iframeElement.setAttribute('scrolling', 'auto');" +

                            "     iframeElement.setAttribute('frameborder', '0');" +

                            "     iframeElement.setAttribute('height', '" +
                            jsEscape(iFrameHeight) + "');" +

                            "     cElm.appendChild(iframeElement);" +

                            "   }" +
                            "  var rpcToken = (0x7FFFFFFF * Math.random()) | 0;" +
                            "}" +

                            "PageletUtils.loadExternalScript('" +
                            jsEscape(osContainerJsUrl) +
                            "','opensocialcontainerscript', null, " +
                            injectIFrameFn + ", " + injectIFrameFn + ");");

        } else {
            // Inline path arguments: {0} library, {1} name, {2} the empty iframe parameter, {3}
            // raw payload, {4} raw parameters, {5} GUID, {6} pg plus GUID, {7} negated isPrivate,
            // {8} chrome or the text null, and {9} the localized error shown when injectpagelet is
            // undefined.
            injectJS.append(MessageFormat.format(INJECT_PAGELET_JS_FN,
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY)),
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_NAME)),
                                                 iFrameParam,
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_XML_PAYLOAD)),
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_PARAMS)),
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID)),
                                                 "pg" +
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID)),
                                                 !getBooleanParam(PAGELET_TASKFLOW_PARAM_PRIVATE), 
                                                 chrome != null ? jsEscape(chrome) :
                                                 "null",
                                                 jsEscape(m_rb.getString("ERROR_INLINE_INJECTION"))));
        }
        LOGGER.info("returning inject js: " + injectJS);
        return injectJS.toString();
    }
    
    /**
     * The three wrappers below differ only in the editor type constant, which becomes a path
     * segment and an injecteditor argument.
     */
    public String getInjectCommunityEditorJs() {
        return getInjectEditorJs(PageletBean.EDITOR_COMMUNITY);
    }
    
    
    public String getInjectAdminEditorJs() {
        return getInjectEditorJs(PageletBean.EDITOR_ADMIN);
    }
    
    public String getInjectPageletEditorJs() {
        return getInjectEditorJs(PageletBean.EDITOR_PAGELET);
    }
    
    /**
     * Mirrors getInjectPageletJs but targets the pe element prefix and the editor REST pattern.
     * Returns empty when no producer URL is resolved.
     */
    public String getInjectEditorJs(String editorType) {

        if ( getEnsembleUrl() == null) {
            return "";
        }

        Map pageFlowScope =
            RequestContext.getCurrentInstance().getPageFlowScope();
        boolean useIFrame =
            getBooleanParam(PAGELET_TASKFLOW_PARAM_USE_IFRAME);
        String iFrameParam = "";


        StringBuilder injectJS = new StringBuilder();
        
        if (useIFrame) {
            String iFrameHeight =
                    (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_IFRAME_HEIGHT);
            String instanceId =
                (String)pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID);
            // Unlike the pagelet URL, this one carries no height, chrome, private flag or pagelet
            // parameters; the editorType value goes into the path without URL encoding.
            String suffix =
                MessageFormat.format(REST_PREF_EDITOR,
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY),
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_NAME),
                                     editorType,
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     urlEncode(Utils.getContextUrl() +
                                               "/faces/iframe-resize.html"),
                                     "pe" +
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID),
                                     "html", "false", "true", "true",
                                     urlEncode(Utils.getContextUrl() +
                                               "/faces/pagelet-relay.html"));

            URL connUrl = getEnsembleUrl();
            String iFrameSrc =
                Utils.stripTrailingSlash(connUrl.toExternalForm()) + suffix;
            String osContainerJsUrl =
                connUrl.toString() + OPENSOCIAL_CONTEXT +
                "/gadgets/js/core:rpc:pubsub:ensemble-container.js" +
                "?c=1&debug=" + DEBUG;
            // The injectEditorIFrame prefix keeps this function distinct from the pagelet's
            // injector when both are rendered for the same GUID, although both create an iframe
            // with the same id.
            String injectIFrameFn =
                "injectEditorIFrame" + jsIdentifierPart(instanceId);
            String jsInstanceId = jsEscape(instanceId);
            
            injectJS.append("function " + injectIFrameFn + "() {" +

                            "  var cElm = document.getElementById('pe" +
                            jsInstanceId + "');" +

                            "   if( cElm != undefined ) {" +

                            "     var iframeElement = document.createElement('iframe');" +

                            "     iframeElement.setAttribute('id', 'pt-pagelet-iframe-" +
                            jsInstanceId + "');" +

                            "     iframeElement.setAttribute('name', 'pt-pagelet-iframe-" +
                            jsInstanceId + "');" +

                            "     iframeElement.setAttribute('src', '" +
                            jsEscape(iFrameSrc) + "');" +

                            "     iframeElement.setAttribute('width', '100%');" +

                            "     iframeElement.setAttribute('scrolling', 'auto');" +

                            "     iframeElement.setAttribute('frameborder', '0');" +

                            "     iframeElement.setAttribute('height', '" +
                            jsEscape(iFrameHeight) + "');" +

                            "     cElm.appendChild(iframeElement);" +

                            "   }" +
                            "  var rpcToken = (0x7FFFFFFF * Math.random()) | 0;" +
                            "}" +
                            "PageletUtils.loadExternalScript('" +
                            jsEscape(osContainerJsUrl) +
                            "','opensocialcontainerscript', null, " +
                            injectIFrameFn + ", " + injectIFrameFn + ");");

        } else {
            // Inline editor arguments: {0} library, {1} name, {2} editor type, {3} the empty
            // iframe parameter, {4} GUID, {5} pe plus GUID, used as both the injector's target and
            // printError's target, and {6} the localized error.
            injectJS.append(MessageFormat.format(INJECT_PREF_EDIT_JS_FN,
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY)),
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_PAGELET_NAME)),
                                                 jsEscape(editorType),
                                                 iFrameParam,
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID)),
                                                 "pe" +
                                                 jsEscape(pageFlowScope.get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID)),
                                                 jsEscape(m_rb.getString("ERROR_INLINE_INJECTION"))));
        }
        LOGGER.info("returning inject js: " + injectJS);
        return injectJS.toString();
    }

    /**
     * The returned value comes only from the isCustomizable pageFlowScope flag through
     * getBooleanParam. Current ADF and lifecycle contexts are required, since both are
     * dereferenced before the flag is read.
     */
    public boolean isCustomizable() {

        FacesContext facesCtx = FacesContext.getCurrentInstance();
        ADFContext adfCtx = ADFContext.getCurrent();
        SecurityContext secCtx = adfCtx.getSecurityContext();

        LifecycleContext lifecycleContext =
            LifecycleContext.getCurrentInstance();
        lifecycleContext.getBindingContainer();
        secCtx.getUserRoles();

        String taskflow =
            "/WEB-INF/pagelet-taskflow.xml#pagelet-taskflow";
        RegionPermission tfCustPermission =
            new RegionPermission(taskflow, "customize");
        RegionPermission tfEditPermission =
            new RegionPermission(taskflow, "edit");

        boolean hasCustPermission =
            secCtx.hasPermission(tfCustPermission);
        boolean hasEditPermission =
            secCtx.hasPermission(tfEditPermission);
        
        return getBooleanParam(PAGELET_TASKFLOW_PARAM_CUSTOMIZABLE);


    }

    /**
     * Returns the isPersonalizable flag with the same Boolean or string rules as getBooleanParam.
     */
    public boolean isPersonalizable () {
        return getBooleanParam(PAGELET_TASKFLOW_PARAM_PERSONALIZABLE);
    }

    /**
     * Returns the stored GUID without encoding; callers that embed it in URLs or script must
     * encode it themselves.
     */
    public String getInstanceGuid() {
        return
        (String)RequestContext.getCurrentInstance().getPageFlowScope().get(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID);
    }
    
    /**
     * First tries the connection parameter as a literal URL; a MalformedURLException leaves
     * connUrl null and falls through to a named connection lookup. Lookup and URL errors are
     * logged and leave the result null, but the flag is still set, so a failure is cached. An
     * exception not caught here, such as a failed cast, leaves the flag false.
     */
    private void initializeEnsembleUrl() {
        String connString =
            (String)RequestContext.getCurrentInstance().getPageFlowScope().get(PAGELET_TASKFLOW_PARAM_CONNECTION_NAME);
        URL connUrl = null;
        try {
            connUrl = new URL(connString);
        } catch (MalformedURLException mue) {}
        if (connUrl == null) {
            try {

                RCInstance rc = RCInstance.getOrCreateInstance();
                AdfJndiContext adfJndiContext = rc.getConnectionContext();
                EnsembleConnection connInfo =
                    (EnsembleConnection)adfJndiContext.lookup(connString);
                connUrl = new URL(connInfo.getUrl());
            } catch (ConfigurationException ce) {
                LOGGER.warning("Couldn't find Pagelet Priducer " + connString,
                               ce);
            } catch (CatalogException ce) {
                LOGGER.warning("Couldn't find Pagelet Priducer " + connString,
                               ce);
            } catch (NamingException ne) {
                LOGGER.warning("Couldn't find Pagelet Priducer " + connString,
                               ne);
            } catch (MalformedURLException mue) {
                LOGGER.warning("Pagelet Producer [" + connString +
                               "] doesn't contain a valid URL");
            }
        }
        m_ensembleUrl = connUrl;
        m_isInitialized = true;
    }
    
    /**
     * Formats the given pattern with library, name and GUID as {0} to {2} and prefixes the
     * producer URL without its trailing slash; it requires a resolved URL.
     */
    private String getPrefsUrl(String editorApiSuffix) {
        String suffix =
            MessageFormat.format(editorApiSuffix,
                                 getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_LIBRARY),
                                 getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_PAGELET_NAME),
                                 getUrlEncodedParam(PAGELET_TASKFLOW_PARAM_INSTANCE_GUID));

        URL connUrl = getEnsembleUrl();
        return Utils.stripTrailingSlash(connUrl.toExternalForm()) + suffix;
    }

    /**
     * Returns null when the parameter is absent, because urlEncode passes null through.
     */
    private String getUrlEncodedParam(String paramName) {
        return urlEncode((String)RequestContext.getCurrentInstance().getPageFlowScope().get(paramName));
    }

    /**
     * A Boolean is used directly and a String is parsed, so TRUE gives true while yes gives false;
     * a missing value or any other type gives false.
     */
    private boolean getBooleanParam(String paramName) {
        boolean bool = false;
        Object obj =
            RequestContext.getCurrentInstance().getPageFlowScope().get(paramName);
        if (obj instanceof Boolean) {
            bool = (Boolean)obj;
        } else if (obj instanceof String) {
            bool = Boolean.parseBoolean((String)obj);
        }
        return bool;
    }
    
    private static String jsEscape(Object value) {
        if (value == null) {
            return null;
        }
        String s = value.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' ||
                c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int)c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Every character outside ASCII letters, digits, underscore and dollar becomes an underscore;
     * null returns null, which would be concatenated as the text null.
     */
    private static String jsIdentifierPart(String s) {
        return s == null ? null : s.replaceAll("[^A-Za-z0-9_$]", "_");
    }

    /**
     * Form-encodes in UTF-8, so a space becomes a plus sign; UTF-8 is a charset every Java
     * platform must support, so the catch branch returns null only in theory, and null input also
     * returns null.
     */
    private String urlEncode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, Utils.UTF8_ENCODING);
        } catch (UnsupportedEncodingException uee) {
            return null;
        }
    }
}
