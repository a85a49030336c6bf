/*
 * Queries a WebCenter Ensemble REST service over HTTP and turns its XML replies into sorted arrays
 * of EnsemblePageletInfo or EnsembleLibraryInfo. Each public query fills one of the pattern
 * constants into a URL suffix and joins it to the stored base URL in constructRestUrl.
 * setupConnection then opens the request and getResponseAsDocument parses the body into a DOM.
 * getPagelets(Document) finds the pagelet elements, and getPageletInfo reads each one's child
 * elements by tag name through getUniqueChildText. The only state is the base URL, fixed at
 * construction, so one instance can serve any number of queries.
 */
package com.oracle.ensemble.interop.rest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.adf.mbean.share.connection.webcenter.ensemble.EnsembleConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class acts as a client to the WebCenter Ensemble REST API allowing the
 * query of pagelet information
 * <p>
 * The query methods will throw some combination of MalformedURLException,
 * IOException, ParserConfigurationException or SAXException.
 * @see MalformedURLException
 * @see IOException
 * @see ParserConfigurationException
 * @see SAXException
 */
public class EnsembleRestClient {
    /**
     * The pattern appended to an WebCenter Ensemble connection URL to form the
     * URL to retrieve a list of all pagelets.
     */
    public static final String GET_ALL_PAGELETS = "api/v2/ensemble/pagelets";
    /**
     * The pattern appended to an WebCenter Ensemble connection URL to form the
     * URL to retrieve a list of all pagelets in a particular library.
     */
    public static final String GET_LIBRARY_PAGELETS = "api/v2/ensemble/pagelet/{0}";
    /**
     * The pattern appended to an WebCenter Ensemble connection URL to form the
     * URL to retrieve pagelet information for a particular pagelet id.
     */
    public static final String GET_PAGELET_BY_ID = "api/v2/ensemble/pagelets?id={0}";
    /**
     * The pattern appended to an WebCenter Ensemble connection URL to form the
     * URL to retrieve pagelet information for a particular Library/Name combination
     */
    public static final String GET_PAGELET_BY_NAME = "api/v2/ensemble/pagelet/{0}/{1}";

    // Element and attribute names and constants
    private static final String ENSEMBLE_NAMESPACE = "ns2";
    /**
     * Tag names looked up in each reply; lookups search all descendants, so the pagelet-level and
     * parameter-level name and desc constants resolve to the same tags.
     */
    private static final String ELEM_PAGELET_LIST = "PageletList";
    private static final String ELEM_PAGELET = "Pagelet";
    private static final String ELEM_NAME = "name";
    private static final String ELEM_DESCRIPTION = "desc";
    private static final String ELEM_ID = "id";
    private static final String ELEM_AVAILABLE = "available";
    private static final String ELEM_LAST_MODIFIED   = "lastModified";
    private static final String ELEM_LAST_MODIFIED_BY = "lastModifiedBy";
    private static final String ELEM_CREATED = "created";
    private static final String ELEM_LIBRARY_NAME = "m_strLibraryName";
    private static final String ELEM_PARENT_NAME = "parent_resource_name";
    private static final String ELEM_PARENT_DESC = "parent_resource_desc";
    private static final String ELEM_PARENT_ID = "parent_resource_id";
    private static final String ELEM_PARENT_EXT_URL_LIST = "parent_resource_external_url_list";
    private static final String ELEM_CODE_SAMPLE = "m_strCodeSample";
    private static final String ELEM_PUBLISH_DOCS = "m_bPublishDocs";
    private static final String ELEM_INLINE_REFRESH = "m_addInlineRefreshToAllUrls";
    private static final String ELEM_REFRESH_INTERVAL = "m_refreshInterval";
    private static final String ELEM_URL_SUFFIX = "url_suffix";
    private static final String ELEM_EXTERNAL_URL = "pagelet_external_url";
    private static final String ELEM_SCHEMA_URL = "m_strSchemaURL";
    private static final String ELEM_PARAM_TRANSPORT = "parametersTransport";
    private static final String ELEM_ALLOW_ALL_CONSUMERS = "m_bAllowAll";
    private static final String ELEM_PARAMS = "m_Parameters";
    private static final String ELEM_PAGELET_PARAM = "PageletParam";
    private static final String ELEM_PARAM_NAME = "name";
    private static final String ELEM_PARAM_DESC = "desc";
    private static final String ELEM_PARAM_TYPE = "type";
    private static final String ELEM_PARAM_ISMANDATORY = "isMandatory";
    private static final String ELEM_ADMIN_PREF_EDITOR = "m_bHasAdminPrefEditor";
    private static final String ELEM_COMM_PREF_EDITOR = "m_bHasCommunityPrefEditor";
    private static final String ELEM_PAGELET_PREF_EDITOR = "m_bHasPageletPrefEditor";

    /**
     * The base url of the WebCenter Ensemble REST service that is being queried.
     */
    private final String m_url;

    /**
     * EnsembleRestClient constructor.
     * @param connInfo  The Ensemble connection URL/credentials to be utilised
     */
    public EnsembleRestClient(EnsembleConnection connInfo) {
        // Only the URL is taken from the connection; no request made here sends its credentials.
        m_url = connInfo.getUrl();
    }

    /**
     * EnsembleRestClient constructor.
     * @param url  The Ensemble connection URL
     */
    public EnsembleRestClient(String url) {
        // The URL may end with or without a slash, because constructRestUrl adds one only when it
        // is missing.
        m_url = url;
    }

    /**
     * Attempts to connect to the current Ensemble REST server so that the caller
     * can determine whether REST calls are likely to fail.
     *
     * @return The HTTP result code of the attempt to connect
     * @throws MalformedURLException
     * @throws IOException
     */
    public int testConnection() throws MalformedURLException, IOException {
        // The all-pagelets listing serves as the probe, so the code returned reflects whether that
        // endpoint is reachable.
        URL restUrl = constructRestUrl(GET_ALL_PAGELETS);
        HttpURLConnection urlConnection = setupConnection(restUrl);
        // The status is read without consuming the body; an IOException is thrown if no connection
        // can be made at all.
        try {
            return urlConnection.getResponseCode();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Returns an array of all available pagelets.
     * @return An array of EnsemblePageletInfo objects describing all the
     * available pagelets from the current Ensemble environment.
     */
    public EnsemblePageletInfo[] getAllPagelets() throws IOException,
    ParserConfigurationException, SAXException {
        Document responseDoc = getResponseAsDocument(constructRestUrl(GET_ALL_PAGELETS));
        return getPagelets(responseDoc);
    }

    /**
     * Returns a list of all libraries
     * @param showUnavailable Flag to specify whether to include libraries
     * from unavailable pagelets
     * @return An array of EnsembleLibraryInfo objects for all the available
     * pagelet libraries
     */
    public EnsembleLibraryInfo[] getPageletLibraries(boolean showUnavailable)
        throws IOException, ParserConfigurationException, SAXException {
        EnsemblePageletInfo[] pagelets = getAllPagelets();
        // The set drops libraries that EnsembleLibraryInfo treats as equal, so a library shared by
        // many pagelets appears once.
        HashSet<EnsembleLibraryInfo> librarySet = new HashSet<EnsembleLibraryInfo>();
        for (EnsemblePageletInfo pagelet : pagelets) {
            // With showUnavailable false, a library is listed only if at least one of its pagelets
            // is available.
            if (showUnavailable || pagelet.isAvailable()) {
                librarySet.add(new EnsembleLibraryInfo(pagelet.getLibrary()));
            }
        }
        EnsembleLibraryInfo[] libraryArray =
            librarySet.toArray(new EnsembleLibraryInfo[] {});
        // Sorting by the natural ordering of EnsembleLibraryInfo gives a stable order that the
        // hash set alone does not.
        Arrays.sort(libraryArray);
        return libraryArray;
    }

    /**
     * Retrieves an array of all pagelets in a specified library.
     *
     * @param library The name of library of pagelets to return, or all pagelets if null or empty string
     * @return An array of EnsemblePageletInfo objects for all the available
     * pagelets is the specified library
     */
    public EnsemblePageletInfo[] getPagelets(String library) throws IOException,
        ParserConfigurationException, SAXException {
        // A null or empty library name falls back to the full listing rather than building a URL
        // with an empty path segment.
        if (library == null || library.equals( ""))
            return getAllPagelets();
        // Form encoding is applied to the library name, so "my lib" becomes "my+lib" before it is
        // placed in the {0} slot of the path.
        String suffix =
            MessageFormat.format(GET_LIBRARY_PAGELETS, URLEncoder.encode(library,
                "UTF-8"));
        URL url = constructRestUrl(suffix);
        Document responseDoc = getResponseAsDocument(url);
        return getPagelets(responseDoc);
    }

    /**
     * Retrieves a pagelet with the specified pagelet id
     * @param id The id of the pagelet
     * @return An EnsemblePageletInfo for the pagelet with the specified id or
     * null if no pagelet with the specified id exists.
     */
    public EnsemblePageletInfo getPagelet(int id) throws MalformedURLException,
        IOException, ParserConfigurationException, SAXException {
        // The id is turned into a string first, because MessageFormat would format an Integer with
        // locale grouping, for example 12345 as "12,345", and break the query string.
        String suffix = MessageFormat.format(GET_PAGELET_BY_ID, String.valueOf(id));
        URL url = constructRestUrl(suffix);
        Document responseDoc = getResponseAsDocument(url);
        Element pageletElement = responseDoc.getDocumentElement();
        // A reply without a root element yields null rather than an empty pagelet.
        if (pageletElement == null)
            return null;
        // A list reply holds the pagelet, if there is one, as a child element.
        if (pageletElement.getNodeName().endsWith(ELEM_PAGELET_LIST)) {
            EnsemblePageletInfo[] pagelets = getPagelets(responseDoc);
            return pagelets.length == 0 ? null : pagelets[0];
        }
        return getPageletInfo(pageletElement);
    }

    /**
     * Retrieves the latest pagelets in a specified library, newest first.
     * @param library The name of library of pagelets to return, or all pagelets if null or empty string
     * @param maxCount The maximum number of pagelets to include
     * @return A list of at most maxCount EnsemblePageletInfo objects, ordered
     * by last modified time, newest first
     */
    public List<EnsemblePageletInfo> getPagelets(String library, int maxCount)
        throws IOException, ParserConfigurationException, SAXException {
        List<EnsemblePageletInfo> pagelets =
            new ArrayList<EnsemblePageletInfo>(Arrays.asList(getPagelets(library)));
        // The sort is stable, so pagelets modified at the same time keep their name order.
        pagelets.sort(Comparator.comparing(EnsemblePageletInfo::getLastModified).reversed());
        return pagelets.subList(0, Math.min(maxCount, pagelets.size()));
    }

    /**
     * Retrieves a pagelet with the specified name from the specified library
     * @param library The name of the library in which to search for the pagelet
     * @param name The name of the pagelet
     * @return An EnsemblePageletInfo object describing the pagelet with the
     * specified name and library, or null if the pagelet is not found
     */
    public EnsemblePageletInfo getPagelet(String library, String name)
        throws MalformedURLException, UnsupportedEncodingException, IOException,
        ParserConfigurationException, SAXException {
        // The library fills {0} and the name fills {1}, form encoded like the library in
        // getPagelets, so library samples and name my clock give
        // api/v2/ensemble/pagelet/samples/my+clock.
        String suffix = MessageFormat.format(GET_PAGELET_BY_NAME, URLEncoder.encode(library, "UTF-8"),
            URLEncoder.encode(name, "UTF-8"));
        URL url = constructRestUrl(suffix);
        Document responseDoc = getResponseAsDocument(url);
        // The root element itself is read as the pagelet; no search for nested pagelet elements is
        // done here.
        Element pageletElement = responseDoc.getDocumentElement();
        if (pageletElement == null)
            return null;
        return getPageletInfo(pageletElement);
    }

    private URL constructRestUrl(String urlSuffix) throws MalformedURLException,
        UnsupportedEncodingException {
        String prefix = m_url;
        prefix = (prefix.endsWith("/") ? prefix : prefix + "/");
        return new URL(prefix + urlSuffix);
    }

    private HttpURLConnection setupConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // No request method is set, so the connection uses the HttpURLConnection default of GET.
        urlConnection.connect();
        return urlConnection;
    }

    private Document getResponseAsDocument(URL url) throws IOException,
        ParserConfigurationException, SAXException {
        HttpURLConnection urlConnection = setupConnection(url);
        DocumentBuilderFactory docBuilderFactory =
            DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs from the server response
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        docBuilderFactory.setXIncludeAware(false);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        // For an error status, getInputStream throws an IOException instead of returning a body,
        // so HTTP failures surface as exceptions to the caller.
        return docBuilder.parse(urlConnection.getInputStream());
    }

    private EnsemblePageletInfo[] getPagelets(Document doc) {
        Element docElement = doc.getDocumentElement();
        ArrayList<EnsemblePageletInfo> pageletList =
            new ArrayList<EnsemblePageletInfo>();
        // A reply whose root is itself a prefixed Pagelet element holds a single pagelet, so it is
        // read directly.
        if (docElement.getNodeName().equals(ENSEMBLE_NAMESPACE + ":" + ELEM_PAGELET)) {
            pageletList.add(getPageletInfo(docElement));
        } else {
            // The list replies are searched first by the unprefixed tag name. If nothing matches,
            // the prefixed tag name is tried, as the parser is not namespace aware.
            NodeList pageletNodeList = docElement.getElementsByTagName(ELEM_PAGELET);
            if (pageletNodeList.getLength() == 0) {
                pageletNodeList = docElement.getElementsByTagName(ENSEMBLE_NAMESPACE + ":" + ELEM_PAGELET);
            }

            for (int i = 0; i < pageletNodeList.getLength(); i++) {
                // The cast holds because tag-name lookups return only element nodes.
                Element pageletElem = (Element) pageletNodeList.item(i);
                pageletList.add(getPageletInfo(pageletElem));
            }
        }
        EnsemblePageletInfo[] pageletArray =
            pageletList.toArray(new EnsemblePageletInfo[] {});
        // Pagelets are returned in the natural ordering of EnsemblePageletInfo, not in the order
        // the server sent them.
        Arrays.sort(pageletArray);
        return pageletArray;
    }

    /**
     * Builds one EnsemblePageletInfo from a pagelet element, reading each field as the text of the
     * first matching descendant. Absent fields arrive as null.
     */
    private EnsemblePageletInfo getPageletInfo(Element pageletElem) {
        String libName = getUniqueChildText(pageletElem, ELEM_LIBRARY_NAME);
        String pageletName = getUniqueChildText(pageletElem, ELEM_NAME);
        // The client base URL is handed to every pagelet, so all pagelets from one client share
        // the same server origin.
        EnsemblePageletInfo pageletInfo =
            new EnsemblePageletInfo(m_url, libName, pageletName);
        String desc = getUniqueChildText(pageletElem, ELEM_DESCRIPTION);
        pageletInfo.setDescription(desc);

        String externalUrl = getUniqueChildText(pageletElem, ELEM_EXTERNAL_URL);
        pageletInfo.setExternalUrl(externalUrl);

        // A missing available element counts as available. When it is present, Boolean.valueOf
        // gives true only for "true" in any case, so "yes" reads as false.
        String availStr = getUniqueChildText(pageletElem, ELEM_AVAILABLE);
        if (availStr == null)
            pageletInfo.setAvailable(true);
        else
            pageletInfo.setAvailable(Boolean.valueOf(availStr));

        String created = getUniqueChildText(pageletElem, ELEM_CREATED);
        pageletInfo.setCreated(created);

        String lastModified = getUniqueChildText(pageletElem, ELEM_LAST_MODIFIED);
        pageletInfo.setLastModified(lastModified);

        String lastModifiedBy = getUniqueChildText(pageletElem, ELEM_LAST_MODIFIED_BY);
        pageletInfo.setLastModifiedBy(lastModifiedBy);

        String hasAdminPrefEditor = getUniqueChildText(pageletElem, ELEM_ADMIN_PREF_EDITOR);
        // Each editor flag is set only when its element exists, so absent elements leave the
        // pagelet's own value untouched.
        if (hasAdminPrefEditor != null)
            pageletInfo.hasAdminPrefEditor(Boolean.parseBoolean(hasAdminPrefEditor));
        String hasCommunityPrefEditor = getUniqueChildText(pageletElem, ELEM_COMM_PREF_EDITOR);
        if (hasCommunityPrefEditor != null)
            pageletInfo.hasCommunityPrefEditor(Boolean.parseBoolean(hasCommunityPrefEditor));
        String hasPageletPrefEditor = getUniqueChildText(pageletElem, ELEM_PAGELET_PREF_EDITOR);
        if (hasPageletPrefEditor != null)
            pageletInfo.hasPageletPrefEditor(Boolean.parseBoolean(hasPageletPrefEditor));

        Element paramsElement = getUniqueChildElement(pageletElem, ELEM_PARAMS);
        // A missing or empty parameters element adds no parameters rather than failing.
        if (paramsElement != null && paramsElement.hasChildNodes()) {
            NodeList paramNodes = paramsElement.getChildNodes();
            for (int i = 0; i < paramNodes.getLength(); i++) {
                Node paramNode = paramNodes.item(i);
                // Only element children are treated as parameters, so whitespace text nodes
                // between them are skipped.
                if (paramNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element paramElement = (Element) paramNode;
                    String paramName = getUniqueChildText(paramElement, ELEM_PARAM_NAME);
                    String paramDesc = getUniqueChildText(paramElement, ELEM_PARAM_DESC);
                    String paramType = getUniqueChildText(paramElement, ELEM_PARAM_TYPE);
                    String mandatoryText = getUniqueChildText(paramElement, ELEM_PARAM_ISMANDATORY);
                    // Any value starting with t or T counts as mandatory, so "True" and "t" give
                    // true, while "yes" or a missing element give false.
                    boolean isMandatory = mandatoryText != null
                        && mandatoryText.toLowerCase().startsWith("t");
                    PageletParameterInfo paramInfo =
                        new PageletParameterInfo(paramName, paramDesc, paramType,
                            isMandatory);
                    pageletInfo.addParam(paramInfo);

                }
            }
        }
        String parentName = getUniqueChildText(pageletElem, ELEM_PARENT_NAME);
        pageletInfo.setParentName(parentName);

        return pageletInfo;
    }

    /**
     * The search covers all descendants, not only direct children. It returns the first match in
     * document order, or null when item(0) finds an empty list.
     */
    private Element getUniqueChildElement(Element parent, String childName) {
        NodeList children = parent.getElementsByTagName(childName);
        return (Element) children.item(0);
    }

    private String getUniqueChildText(Element parent, String childName) {
        Element elem = getUniqueChildElement(parent, childName);
        // getTextContent joins the text of all nested nodes, so an element with child markup
        // yields its combined text.
        if (elem != null)
            return elem.getTextContent();
        return null;
    }

    /**
     * Runs each public query in turn against the server whose URL is the first argument (the
     * given address when there is none) and prints the results to standard
     * output: all pagelets with their parameters, all libraries including unavailable ones, one
     * library's pagelets, and one pagelet by id.
     */
    public static void main(String[] args) throws MalformedURLException,
        IOException, ParserConfigurationException, SAXException {
        EnsembleConnection connInfo = new EnsembleConnection(args.length > 0 ? args[0] : "http://10.221.51.204:20050", "administrator", "pass".toCharArray());
        EnsembleRestClient restClient = new EnsembleRestClient(connInfo);

        EnsemblePageletInfo[] pagelets = restClient.getAllPagelets();
        System.out.println("\n=== LIST OF ALL PAGELETS ===");
        for (EnsemblePageletInfo pagelet : pagelets) {
            System.out.print("\n" + pagelet);
            // Parameters are printed in parentheses by PageletParameterInfo.toString, which shows
            // only each parameter's name.
            if (pagelet.supportsParams() == true) {
                System.out.print("( ");
                List<PageletParameterInfo> params = pagelet.getParams();
                for (PageletParameterInfo param : params) {
                    System.out.print(param + " ");
                }
                System.out.print(")");
            }
        }

        EnsembleLibraryInfo[] libraries = restClient.getPageletLibraries(true);
        System.out.println("\n=== LIST OF ALL LIBRARIES ===");
        for (EnsembleLibraryInfo library : libraries)
            System.out.println(library);

        EnsemblePageletInfo[] samplePagelets = restClient.getPagelets("samples");
        System.out.println("\n=== LIST OF PAGELETS IN SAMPLES LIBRARY ===");
        for (EnsemblePageletInfo pagelet : samplePagelets)
            System.out.println(pagelet);

        EnsemblePageletInfo pagelet1 = restClient.getPagelet(393220);
        System.out.println("\n=== PAGELET WITH ID=393220 ===");
        System.out.println(pagelet1);
    }
}
