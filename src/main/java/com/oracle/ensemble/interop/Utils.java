/*
 * Static helpers for the pagelet integration: building EL literals, joining parameters into query
 * strings, assembling the task-flow parameter map for one pagelet, loading icons, making instance
 * ids, deriving the web application's base URL from the current Faces request, and splitting text
 * around EL expressions. getPageletTaskflowParams chains stripTrailingSlash, getParamsAsQS,
 * generatePageletInstanceId and the two EL builders into one map. No state is kept between calls.
 */
package com.oracle.ensemble.interop;

import com.oracle.ensemble.interop.rest.EnsemblePageletInfo;
import com.oracle.ensemble.interop.rest.PageletParameterInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.swing.Icon;

import oracle.ide.util.GraphicsUtils;

public class Utils {
    public static final String ENSEMBLE_JDEV_ICON = "com/oracle/ensemble/interop/images/ensemble_jdev_icon.gif";
    public static final String PAGELET_JDEV_ICON = "com/oracle/ensemble/interop/images/pagelet_jdev_icon.gif";

    public static final String RESOURCE_BUNDLE = "com.oracle.ensemble.interop.i18n.strings";

    public static final String UTF8_ENCODING = "UTF-8";
    /**
     * Reluctant match, so each #{ ends at the nearest }: in "#{a}x#{b}" it finds "#{a}" and "#{b}"
     * rather than one span covering both.
     */
    public static final String EL_EXPRESSION_PATTERN = "#\\{.*?\\}";
    /**
     * Matches only the quoted literal form that makeStaticEL produces, such as #{'abc'}.
     */
    public static final String STATIC_EL_EXPRESSION_PATTERN = "#\\{'.*?'\\}";

    /**
     * Wraps the text as a quoted EL literal, escaping backslashes and quotes: "abc" becomes
     * #{'abc'}, "it's" becomes #{'it\'s'}.
     */
    public static String makeStaticEL(String string) {
        return "#{'"+String.valueOf(string).replace("\\", "\\\\").replace("'", "\\'")+"'}";
    }

    /**
     * The object's toString result becomes the expression body, so true becomes #{true}.
     */
    public static String makeDynamicEL(Object object) {
        return "#{"+object+"}";
    }

    /**
     * Joins entries as name=value pairs separated by &, in the map's key iteration order; nothing
     * is encoded, and an empty map gives an empty string.
     */
    public static String getParamsAsQS(Map<String, String> params) {
        StringBuffer paramsBuf = new StringBuffer();
        for(String paramName: params.keySet()) {
            if(paramsBuf.length() != 0) paramsBuf.append("&");
            paramsBuf.append(paramName+"="+params.get(paramName));
        }

        return paramsBuf.toString();
    }

    /**
     * Writes only the names, each with an empty value: names a and b give "a=&b=".
     */
    public static String getParamsAsQS(List<PageletParameterInfo> params) {
        StringBuffer paramsBuf = new StringBuffer();
        for(PageletParameterInfo paramInfo: params) {
            if(paramsBuf.length() != 0) paramsBuf.append("&");
            paramsBuf.append(paramInfo.getName()+"=");
        }

        return paramsBuf.toString();
    }

    public static String stripTrailingSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length()-1) : s;
    }

    public static Map<String, String> getPageletTaskflowParams(EnsemblePageletInfo pageletInfo) {
        Map<String, String> taskflowParams = new HashMap<String, String>();
        String ensembleUrl = stripTrailingSlash(pageletInfo.getEnsembleUrl().toString());
        taskflowParams.put("connectionName", makeStaticEL(ensembleUrl));
        taskflowParams.put("pageletLibrary", makeStaticEL(pageletInfo.getLibrary()));
        taskflowParams.put("pageletName", makeStaticEL(pageletInfo.getName()));
        taskflowParams.put("pageletInstanceGuid", makeStaticEL(generatePageletInstanceId()));
        taskflowParams.put("pageletDescription", makeStaticEL(pageletInfo.getDescription()));
        taskflowParams.put("pageletParams", makeStaticEL(getParamsAsQS(pageletInfo.getParams())));
        taskflowParams.put("pageletPayload", makeStaticEL(""));
        taskflowParams.put("useIFrame", makeDynamicEL(true));
        String iframeHeight = "200px";
        // Names starting with kd in any case, such as KDSearch, get a 400px frame; all others get
        // 200px.
        if(pageletInfo.getName().toLowerCase().startsWith("kd")) {
            iframeHeight = "400px";
        }
        taskflowParams.put("iFrameHeight", makeStaticEL(iframeHeight));
        taskflowParams.put("isPersonalizable", makeDynamicEL(pageletInfo.isPageletPrefEditorSet()));
        // Customizable when either an admin or a community preference editor is set;
        // personalization depends only on the pagelet preference editor.
        if(pageletInfo.isAdminPrefEditorSet() || pageletInfo.isCommunityPrefEditorSet()) {
            taskflowParams.put("isCustomizable", makeDynamicEL(true));
        } else {
            taskflowParams.put("isCustomizable", makeDynamicEL(false));
        }
        taskflowParams.put("isPrivate", makeDynamicEL(false));
        return taskflowParams;
    }


    public static Icon getIcon(String path) {

        ClassLoader ldr = Thread.currentThread().getContextClassLoader();
        URL sourceUrl = ldr.getResource(path);
        if (null != sourceUrl) {
            return GraphicsUtils.createImageIcon(sourceUrl);
        } else {
            // a missing icon will mean that no icon is shown in the navigator
            return null;
        }
}

    /**
     * Drops the first four digits of the millisecond time, then any leading zeros: 1234056789012
     * gives 056789012, then 56789012.
     */
    public static String generatePageletInstanceId() {
        long curTime = new Date().getTime();
        String id = String.valueOf(curTime).substring(4);
        while(id.startsWith("0")) {
            id = id.substring(1);
        }

        return id;
    }

    public static String getContextUrl() {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Object request = facesContext.getExternalContext().getRequest();
        String contextUrl = "";
        if (request instanceof HttpServletRequest) {
          HttpServletRequest servletRequest = (HttpServletRequest)request;
          String pageUrl = servletRequest.getRequestURL().toString();
          String contextPath = servletRequest.getContextPath();
          // end of the scheme://host:port part, so the context path is not matched inside the host name
          int hostEnd = pageUrl.indexOf('/', pageUrl.indexOf("//") + 2);
          if (hostEnd < 0) {
              hostEnd = pageUrl.length();
          }
          contextUrl = pageUrl.substring(0, hostEnd) + contextPath;
      }
        return contextUrl;
    }

    /**
     * Splits text into literal and EL pieces in order, dropping nothing: "a#{x}b" yields "a",
     * "#{x}", "b". DOTALL lets an expression span line breaks.
     */
    public static String[] tokenizeEL(String el) {
        ArrayList<String> elemList = new ArrayList<String>();
        Pattern elPattern = Pattern.compile(EL_EXPRESSION_PATTERN, Pattern.DOTALL);
        Matcher elMatcher = elPattern.matcher(el);
        int start = 0;
        while(elMatcher.find(start)) {
            String elExpr = elMatcher.group();
            int prevStart = start;
            start = elMatcher.start(0);
            // Skips empty literals, so a leading expression or two adjacent expressions add no
            // blank entries.
            if(prevStart < start) {
                elemList.add(el.substring(prevStart, start));
            }
            elemList.add(elExpr);
            start += elExpr.length();
        }
        // Adds text after the last expression; input with no expression comes back whole as one
        // element.
        if(start < el.length()) {
            elemList.add(el.substring(start));
        }
        String[] elemArray = new String[elemList.size()];
        for(int i = 0; i < elemArray.length; i++) {
            elemArray[i] = elemList.get(i);
        }
        return elemArray;
    }

}
