package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.servlet.ServletContext;

/**
* Class <code>WebFigures</code> provides services for generating HTML 
* pages which embed MATLAB figures.
* 
**/
public class WebFigures
{
    private String root;
    private ServletContext servletContext;

    public WebFigures(String root, ServletContext context)
    {
        this.root = root;
        this.servletContext = context;
    }

    /**
     * Returns the HTML string which should be embedded in the host page in
     * order to embed the given MATLAB Figure.
     * 
     * @param figure pointer to a MATLAB figure
     * @param strName name passed to interface.jsp
     * @param strAttr scope passed to interface.jsp
     * @param strWidth optional width of the generated embedded iframe element; 
     *  must be a positive scalar or the empty string
     * @param strHeight optional height of the generated embedded iframe
     *  element; must be a positive scalar or the empty string
     * @param strStyle the style for the generated embedded iframe element
     * @return the HTML string which should be embedded in the host page
     * 
     * @throws MWException if the figure is null or a width or height value
     * is invalid
     */     
    public String getHtmlEmbedString(WebFigure figure, String strName,
        String strAttr, String strWidth, String strHeight, String strStyle)
        throws MWException
    {
        String strHtml = "";
        
        if (figure != null) {
            WebFigureDescriptor descriptor = figure.getDescriptor();            
            
            // Set the width
            strWidth = processDimension("width", strWidth, descriptor);

            // Set the height
            strHeight = processDimension("height", strHeight, descriptor);
            
            String azimuth = String.format("%d", descriptor.getAzimuth());
            String elevation = String.format("%d", descriptor.getElevation());
            
            int[] bgcolor = descriptor.getBackgroundColor();
            // "%%23" writes a URL-encoded '#', so red 255,0,0 becomes "%23ff0000" in the query.
            String backgroundColor = String.format("%%23%02x%02x%02x", bgcolor[WebFigureDescriptor.RED], bgcolor[WebFigureDescriptor.GREEN], bgcolor[WebFigureDescriptor.BLUE]);
            
            // Generate the HTML code that would embed the MATLAB figure
            try {
                // Resolves the web application's base path, which is then joined with the
                // configured root to locate interface.jsp.
                URL url = servletContext.getResource("/");
                String root = null;
                // A file: or jar: resource URL tells where the application lies, not where it is
                // served, so the context path is used instead
                if (url != null && !"jndi".equals(url.getProtocol()))
                    url = new URL("http", "localhost", servletContext.getContextPath() + "/");
                // Convert a jndi: resource URL to an http: path
                if (url != null && "jndi".equals(url.getProtocol()))
                    url = new URL("http:/" + url.getPath());
                if (null == url) {
                    // Derive the context root from the first resource path
                    Set resourcePaths = servletContext.getResourcePaths("/");
                    // If there are no resource paths, root stays null and the slash check below
                    // fails on it.
                    if (!resourcePaths.isEmpty()) {
                        String path = (String)resourcePaths.iterator().next();
                        String realPath = servletContext.getResource(path).getPath();
                        // The context root is whatever precedes the resource path inside its
                        // resolved path; for "/app/WEB-INF/" with path "/WEB-INF/" it is "/app".
                        root = realPath.substring(0, realPath.indexOf(path));
                    }
                } else {
                    root = url.getPath();
                }
                // Both joins keep exactly one slash between parts; for base "/app" and root "/wf"
                // the result is "/app/wf/".
                if (root.charAt(root.length() - 1) != '/') {
                    root += "/";
                }
                // This reads the field, not the local, so an empty configured root throws here.
                if (this.root.charAt(0) == '/') {
                    root += (this.root.substring(1));
                } else {
                    root += this.root;
                }
                if (root.charAt(root.length() - 1) != '/') {
                    root += "/";
                }
                
                String src = "'" + root +  "interface.jsp?";
                // String.valueOf turns a null name or scope into the text "null" rather than
                // failing.
                src += "name=" + URLEncoder.encode(String.valueOf(strName), "UTF-8");
                src += "&scope=" + URLEncoder.encode(String.valueOf(strAttr), "UTF-8");
                src += "&az=" + azimuth;
                src += "&el=" + elevation;
                src += "&color=" + backgroundColor;
                src += "'";

                strHtml += "<iframe frameborder='0' src=" + src;

                // Set the width
                strHtml += " width='" + strWidth + "'";

                // Set the height
                strHtml += " height='" + strHeight + "'";
                
                // Set the style
                strHtml += " style='" + escapeHtml(String.valueOf(strStyle)) + "'";
                
                strHtml += ">";
                strHtml += "Your browser does not support iframes or iframes are not enabled.  Please enable iframes or upgrade your browser before using MATLAB WebFigures.";

                strHtml += "</iframe>";
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            
        } else
            throw new MWException("Attempting to get HTML string for null figure handle");

        return strHtml;
    }
    
    private String processDimension(String dimension, String size,
            WebFigureDescriptor descriptor) throws MWException 
    {
        String result = "";
        // An empty or null size falls back to the descriptor's pixel size for that dimension.
        if (size == null || size.length() == 0) {
            if (dimension.equals("width"))
                result = String.format("%d", descriptor.getWidth());
            else if (dimension.equals("height"))
                result = String.format("%d", descriptor.getHeight());
            
        } else {
            if (isValidValue(size))
                result = size;
            else
                throw new MWException("Invalid " + dimension + " value");
        }
        
        return result;
    }

    private static String escapeHtml(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean isValidValue(String value) {
        // Parse the value as a double and ensure that it is greater than zero.
        // Also, allow for a % at the end of the value.
        boolean isValid = false;

        try {
            // One trailing '%' is allowed, so "50%" passes; an empty string throws inside the try
            // and is rejected.
            if (value.charAt(value.length()-1) == '%')
                value = value.substring(0, value.length()-1);
            double scalarVal = Double.parseDouble(value);
            // Rejects zero, negatives and NaN; "Infinity" still parses and passes.
            if (scalarVal > 0)
                isValid = true;
        } catch (Exception e) {
        }

        return isValid;
    }
}
