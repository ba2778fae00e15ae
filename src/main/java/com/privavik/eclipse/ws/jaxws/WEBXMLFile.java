/*
 * Parses a web.xml into a namespace-aware DOM when constructed and edits the Jersey servlet
 * entries in that tree in memory. Nothing reaches the file until save runs. The Jersey servlet is
 * found by its servlet-class text, and its URL pattern is found through its servlet-name in the
 * servlet-mapping elements. New elements take the root element's namespace so they sit beside the
 * existing ones. save removes whitespace-only text, re-indents the tree and replaces the file
 * contents. release drops the tree, so it must be the last call.
 */
package com.privavik.eclipse.ws.jaxws;

import com.privavik.eclipse.core.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and edits a web.xml: the Jersey servlet (found by its class), its mapping and its
 * resource packages.
 */
public class WEBXMLFile
{
    /**
     * Compared exactly with the trimmed text of each servlet-class element.
     */
    public static final String JERSEY_SERVLET_CLASS = "com.sun.jersey.spi.container.servlet.ServletContainer"; //$NON-NLS-1$

    /**
     * The param-name of the init-param whose param-value lists the resource packages, separated by
     * ';' or ','.
     */
    public static final String JERSEY_PACKAGES_PARAM = "com.sun.jersey.config.property.packages"; //$NON-NLS-1$

    private final IFile file;

    private final boolean editable;

    /**
     * Every query and edit works on this tree; the file itself changes only in save.
     */
    private Document document;

    public WEBXMLFile(IFile descriptor)
    {
        this(descriptor, true);
    }

    /**
     * With editable false, save does nothing.
     */
    public WEBXMLFile(IFile descriptor, boolean editable)
    {
        this.file = descriptor;
        this.editable = editable;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed because children matches on getLocalName, which is null for nodes built by a
        // parser that is not namespace-aware.
        factory.setNamespaceAware(true);
        // The true argument forces reading even when the workspace is out of sync with the file
        // system; read and parse failures are rethrown unchecked.
        try (InputStream in = descriptor.getContents(true)) {
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks only at direct children and matches the local name, so a prefixed element and one in a
     * default namespace both match; document order is kept.
     */
    private List<Element> children(Element parent, String name)
    {
        List<Element> result = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName()))
                result.add((Element) node);
        }
        return result;
    }

    /**
     * Gives the trimmed text of the first matching child, null when there is none, and an empty
     * string for an empty element.
     */
    private String text(Element parent, String name)
    {
        List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
    }

    private Element add(Element parent, String name, String text)
    {
        // Uses the root's namespace; under a root with a default namespace, an element without it
        // would serialize with xmlns="" and would no longer sit in that namespace.
        Element element = document.createElementNS(document.getDocumentElement().getNamespaceURI(), name);
        if (text != null)
            element.setTextContent(text);
        parent.appendChild(element);
        return element;
    }

    private Element getJerseyServlet()
    {
        // Scans only top-level servlet elements and returns the first whose class matches.
        for (Element servlet : children(document.getDocumentElement(), "servlet")) { //$NON-NLS-1$
            if (JERSEY_SERVLET_CLASS.equals(text(servlet, "servlet-class"))) //$NON-NLS-1$
                return servlet;
        }
        return null;
    }

    /**
     * The url-pattern mapped to the Jersey servlet, or null when there is none.
     */
    public String getJerseyServletPattern()
    {
        Element servlet = getJerseyServlet();
        if (servlet == null)
            return null;
        String name = text(servlet, "servlet-name"); //$NON-NLS-1$
        for (Element mapping : children(document.getDocumentElement(), "servlet-mapping")) { //$NON-NLS-1$
            // The first mapping with the same servlet-name wins; a servlet without a servlet-name
            // never matches.
            if (name != null && name.equals(text(mapping, "servlet-name"))) //$NON-NLS-1$
                return text(mapping, "url-pattern"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Adds the package to the Jersey servlet's resource packages; true if web.xml changed.
     */
    public boolean addJerseyPackage(String packageName)
    {
        Element servlet = getJerseyServlet();
        if (servlet == null)
            return false;
        // Reuses an existing packages init-param when there is one; a new one is built only after
        // this loop.
        for (Element param : children(servlet, "init-param")) { //$NON-NLS-1$
            if (JERSEY_PACKAGES_PARAM.equals(text(param, "param-name"))) { //$NON-NLS-1$
                String packages = text(param, "param-value"); //$NON-NLS-1$
                // Splits on ';' or ',' with any surrounding whitespace, so "a.b, c.d;e" gives
                // [a.b, c.d, e], and adding "c.d" changes nothing and returns false.
                if (packages != null && Arrays.asList(packages.split("\\s*[;,]\\s*")).contains(packageName)) //$NON-NLS-1$
                    return false;
                // An empty value becomes just the package; otherwise it is appended with ';', so
                // "a.b" plus "c.d" gives "a.b;c.d".
                children(param, "param-value").get(0).setTextContent( //$NON-NLS-1$
                    Util.isNullOrEmpty(packages) ? packageName : packages + ";" + packageName); //$NON-NLS-1$
                return true;
            }
        }
        Element param = document.createElementNS(document.getDocumentElement().getNamespaceURI(), "init-param"); //$NON-NLS-1$
        add(param, "param-name", JERSEY_PACKAGES_PARAM); //$NON-NLS-1$
        add(param, "param-value", packageName); //$NON-NLS-1$
        // init-param comes before load-on-startup in a servlet element
        List<Element> loadOnStartup = children(servlet, "load-on-startup"); //$NON-NLS-1$
        // A null reference makes insertBefore append, so the param goes last when there is no
        // load-on-startup.
        servlet.insertBefore(param, loadOnStartup.isEmpty() ? null : loadOnStartup.get(0));
        return true;
    }

    /**
     * Adds the Jersey servlet under the given name and maps it to the pattern.
     */
    public void addJerseyServlet(String servletName, String urlPattern)
    {
        Element root = document.getDocumentElement();
        Element servlet = document.createElementNS(root.getNamespaceURI(), "servlet"); //$NON-NLS-1$
        add(servlet, "servlet-name", servletName); //$NON-NLS-1$
        add(servlet, "servlet-class", JERSEY_SERVLET_CLASS); //$NON-NLS-1$
        // Asks the container to start the servlet when the application is deployed rather than on
        // the first request.
        add(servlet, "load-on-startup", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        Element mapping = document.createElementNS(root.getNamespaceURI(), "servlet-mapping"); //$NON-NLS-1$
        add(mapping, "servlet-name", servletName); //$NON-NLS-1$
        add(mapping, "url-pattern", urlPattern); //$NON-NLS-1$
        // servlets precede the mappings
        List<Element> mappings = children(root, "servlet-mapping"); //$NON-NLS-1$
        // The servlet goes before the first existing mapping, or at the end when there are none;
        // the mapping always goes last.
        root.insertBefore(servlet, mappings.isEmpty() ? null : mappings.get(0));
        root.appendChild(mapping);
    }

    public void save()
    {
        // A read-only instance keeps its in-memory edits but never writes them.
        if (!editable)
            return;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
            // the file's own line breaks would add blank lines to the indented output
            NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
                "//text()[normalize-space()='']", document, XPathConstants.NODESET); //$NON-NLS-1$
            for (int i = 0; i < blanks.getLength(); i++)
                blanks.item(i).getParentNode().removeChild(blanks.item(i));
            transformer.transform(new DOMSource(document), new StreamResult(out));
            // Replaces the contents with force and keep-history both true and no progress monitor;
            // any failure is rethrown unchecked.
            file.setContents(new ByteArrayInputStream(out.toByteArray()), true, true, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void release()
    {
        document = null;
    }
}
