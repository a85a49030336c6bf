package com.oracle.ensemble.taskflow;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.when;

import com.oracle.ensemble.interop.Utils;
import com.oracle.ensemble.interop.rest.EnsembleRestClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import javax.faces.context.FacesContext;

import oracle.adf.controller.v2.context.LifecycleContext;
import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;
import oracle.adf.rc.core.RCInstance;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pageletserver.PageletServer;

class PageletBeanTest {
    static final String CTX = "http%3A%2F%2Fportal%3A8888%2Fapp%2Ffaces%2F";
    static HttpServer server;
    static String url;
    Map<String, Object> scope;
    String guid;

    @BeforeAll
    static void startServer() throws Exception {
        server = PageletServer.start(0, new File("stubs/pagelets.xml"));
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        RCInstance.getOrCreateInstance().getConnectionContext()
                .bind("producer", new EnsembleConnection(url + "/", "admin", "pw".toCharArray()));
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @BeforeEach
    void taskflowOfCalendarWidget() throws Exception {
        scope = Host.start(Host.request("http://portal:8888/app/faces/home.jspx", "/app"));
        Host.fill(scope, Utils.getPageletTaskflowParams(
                new EnsembleRestClient(url).getPagelet("samples", "CalendarWidget")));
        guid = (String) scope.get("pageletInstanceGuid");
        LifecycleContext.setCurrentInstance(new LifecycleContext());
    }

    @Test
    void iframeScriptsFromServerPagelet() {
        PageletBean bean = new PageletBean();
        assertEquals(url + "/inject/v3/csapi", bean.getCsapiSrc());
        assertEquals("PageletUtils.loadExternalScript('" + url + "/inject/v3/csapi', 'pagelet-csapi');",
                bean.getCsapiLoader());
        String src = url + "/inject/v2/pagelet/samples/CalendarWidget?instanceid=" + guid
                + "&iscommunity=true&resizepage=" + CTX + "iframe-resize.html&elementid=pg" + guid
                + "&context=" + guid + "&content-type=html&jswrap=false&csapi=true&consumepage=true"
                + "&ifheight=200px&tz=&weeks=&pagelet-relay=" + CTX + "pagelet-relay.html";
        String script = bean.getInjectScript();
        assertTrue(script.startsWith("<script type='text/javascript'>function injectPageletIFrame" + guid
                + "() {  var cElm = document.getElementById('pg" + guid + "');"), script);
        assertTrue(script.contains("iframeElement.setAttribute('src', '" + src + "');"), script);
        assertTrue(script.contains("iframeElement.setAttribute('height', '200px');"), script);
        assertTrue(script.endsWith("PageletUtils.loadExternalScript('" + url + "/os/gadgets/js/"
                + "core:rpc:pubsub:ensemble-container.js?c=1&debug=1','opensocialcontainerscript', null, "
                + "injectPageletIFrame" + guid + ", injectPageletIFrame" + guid + ");</script>"), script);
        for (String[] e : new String[][] {{"admin", bean.getInjectAdminEditorJs()},
                {"community", bean.getInjectCommunityEditorJs()}, {"pagelet", bean.getInjectPageletEditorJs()}}) {
            assertTrue(e[1].startsWith("function injectEditorIFrame" + guid
                    + "() {  var cElm = document.getElementById('pe" + guid + "');"), e[1]);
            assertTrue(e[1].contains("'src', '" + url + "/inject/v2/editor/samples/CalendarWidget/" + e[0]
                    + "?instanceid=" + guid + "&resizepage=" + CTX + "iframe-resize.html&elementid=pe" + guid
                    + "&context=" + guid + "&content-type=html&jswrap=false&csapi=true&consumepage=true"
                    + "&pagelet-relay=" + CTX + "pagelet-relay.html');"), e[1]);
        }
        assertTrue(bean.isCustomizable());
        assertTrue(bean.isPersonalizable());
        scope.put("isCustomizable", false);
        assertFalse(bean.isCustomizable());
    }

    @Test
    void inlineScripts() {
        scope.put("useIFrame", false);
        scope.put("isPrivate", true);
        scope.put("chrome", "bare");
        scope.put("pageletPayload", "<a/>");
        PageletBean bean = new PageletBean();
        assertEquals("<script type='text/javascript'>if (typeof(injectpagelet) != 'undefined') "
                + "injectpagelet('samples','CalendarWidget','','\\u003ca/\\u003e','tz=&weeks=','" + guid + "','pg"
                + guid + "','false','bare'); else PageletUtils.printError("
                + "'The pagelet could not be injected inline.','pg" + guid + "');</script>", bean.getInjectScript());
        assertEquals("if (typeof(injecteditor) != 'undefined') injecteditor('samples','CalendarWidget','admin','','"
                + guid + "','pe" + guid + "'); else PageletUtils.printError("
                + "'The pagelet could not be injected inline.','pe" + guid + "');", bean.getInjectAdminEditorJs());
    }

    @Test
    void localizedErrorWithAQuoteIsEscaped() {
        when(FacesContext.getCurrentInstance().getViewRoot().getLocale()).thenReturn(Locale.FRENCH);
        scope.put("useIFrame", false);
        PageletBean bean = new PageletBean();
        String error = "PageletUtils.printError('Le pagelet n\\u0027a pas pu \u00eatre inject\u00e9 en ligne.','p";
        assertTrue(bean.getInjectScript().contains(error + "g" + guid + "');"), bean.getInjectScript());
        assertTrue(bean.getInjectPageletEditorJs().endsWith(error + "e" + guid + "');"), bean.getInjectPageletEditorJs());
    }

    @Test
    void quoteAndLessThanEscaped() {
        scope.put("pageletName", "it's<b>");
        scope.put("pageletParams", "q='x'<%26r=1");
        scope.put("pageletPayload", "<a/>");
        String iframe = new PageletBean().getInjectScript();
        assertTrue(iframe.contains("/inject/v2/pagelet/samples/it%27s%3Cb%3E?"), iframe);
        assertTrue(iframe.contains("&q=\\u0027x\\u0027\\u003c&r=1&payload=%3Ca%2F%3E&pagelet-relay="), iframe);
        scope.put("useIFrame", false);
        String inline = new PageletBean().getInjectScript();
        assertTrue(inline.contains("injectpagelet('samples','it\\u0027s\\u003cb\\u003e','','\\u003ca/\\u003e',"
                + "'q=\\u0027x\\u0027\\u003c%26r=1',"), inline);
    }

    @Test
    void producerUrlFromNamedConnection() {
        scope.put("connectionName", "producer");
        PageletBean bean = new PageletBean();
        assertEquals(url + "/", bean.getEnsembleUrl().toString());
        assertEquals(url + "/inject/v3/csapi", bean.getCsapiSrc());
        assertTrue(bean.getInjectScript().contains("'src', '" + url + "/inject/v2/pagelet/samples/"));
    }

    @Test
    void unknownConnectionGivesNoUrlAndEmptyScripts() {
        scope.put("connectionName", "nowhere");
        PageletBean bean = new PageletBean();
        assertNull(bean.getEnsembleUrl());
        assertEquals("", bean.getCsapiSrc());
        assertEquals("", bean.getInjectScript());
        assertEquals("", bean.getInjectPageletEditorJs());
    }
}
