/*
 * Provides a JSP tag that looks up a WebFigure by name in the page, session or application scope
 * and prints the HTML that embeds it. The attribute setters store the tag's settings. doStartTag
 * then builds a WebFigures helper from the root and the servlet context, writes its embed string
 * to the page output and skips any tag body.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class JspWebFigureTag extends TagSupport {
    private String root = null;
    private String width = null;
    private String height = null;
    /**
     * Defaults to an empty string, unlike the other attributes, which stay null until set.
     */
    private String style = "";
    private String name = null;
    private String scope = null;
    /**
     * addParameter appends to params and paramValues together, so the same index holds a name and
     * its value.
     */
    private Vector<String> params = new Vector<String>();
    private Vector<String> paramValues = new Vector<String>();

    public JspWebFigureTag() {
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRoot() {
        return root;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    public void addParameter(String name, String value) {
        params.add(name);
        paramValues.add(value);
    }

    private void writeHtml() throws JspTagException {
        try {
            WebFigure rend = null;

            // Any scope other than these three exact, case-sensitive strings, null included,
            // leaves rend null, and the null is still passed to getHtmlEmbedString.
            if ("page".equals(scope)) {
                rend = (WebFigure) pageContext.getAttribute(name);
            } else if ("application".equals(scope)) {
                rend = (WebFigure) pageContext.getServletContext().getAttribute(name);
            } else if ("session".equals(scope)) {
                rend = (WebFigure) pageContext.getSession().getAttribute(name);
            }

            // A new WebFigures helper is created every time the tag renders.
            WebFigures renderers = new WebFigures(root, pageContext.getServletContext());
            pageContext.getOut().println(renderers.getHtmlEmbedString(rend, name, scope, width, height, style));
        } catch (IOException e) {
            throw new JspTagException(e.getMessage());
        } catch (MWException e) {
            throw new JspTagException(e.getMessage());
        }
    }

    public int doStartTag() throws JspTagException {
        writeHtml();

        // SKIP_BODY tells the container not to evaluate the tag body.
        return TagSupport.SKIP_BODY;
    }

}
