package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The dispatcher for the web-deployed figures.
 */

public class WebFiguresServlet extends HttpServlet {
    
    /**
     * Root under which resources will be located on the classpath.
     */
    private static final String RESOURCE_BASE =
            WebFiguresServlet.class.getPackage().getName().replace('.', '/') +
            "/resources";
    
    /**
     * Map to capture the most common static-content types.
     */
    private static final Map<String, String> CONTENT_TYPE =
            Collections.synchronizedMap(new HashMap<String, String>());
    
    /**
     * Flesh and bones of the '/interface.jsp' page.
     */
    private WebFiguresInterfaceServlet interfaceServlet =
            new WebFiguresInterfaceServlet();

    /**
     * Flesh and bones of the '/render' page.
     */
    private WebFiguresRenderServlet renderServlet =
            new WebFiguresRenderServlet();

    /**
     * Static setup of the map.
     */
    static {
        // Keys include the leading dot and are matched case-sensitively, so ".PNG" gets no content
        // type.
        CONTENT_TYPE.put(".bmp", "image/bmp");
        CONTENT_TYPE.put(".gif", "image/gif");
        CONTENT_TYPE.put(".htm", "text/html");
        CONTENT_TYPE.put(".html", "text/html");
        CONTENT_TYPE.put(".jpe", "image/jpeg");
        CONTENT_TYPE.put(".jpeg", "image/jpeg");
        CONTENT_TYPE.put(".jpg", "image/jpeg");
        CONTENT_TYPE.put(".js", "application/javascript");
        CONTENT_TYPE.put(".png", "image/png");
    }
    
    /**
     * Perform initialization.
     * 
     * @param config Container specific configuration
     */
    public void init(ServletConfig config) throws ServletException {
        // The base class init runs first, so the servlet's own config is stored before the
        // delegates see it.
        super.init(config);
        interfaceServlet.init(config);
        renderServlet.init(config);
    }
    
    /**
     * Perform cleanup.
     */
    public void destroy() {
        // Delegates are torn down in the reverse order of their initialization.
        renderServlet.destroy();
        interfaceServlet.destroy();
    }

    /**
     * Service HTTP GET requests.
     * 
     * @param request HTTP request data
     * @param response HTTP response buffer
     * @throws ServletException if a servlet-specific error occurs
     * @throws java.io.IOException if an I/O error occurs
     */
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {

        // Retrieve the requested information.
        final String pathInfo = request.getPathInfo();
        
        // Handle each of the cases.
        if ("/render".equals(pathInfo)) {
            renderServlet.service(request, response);
        } else if ("/interface.jsp".equals(pathInfo)) {
            interfaceServlet.service(request, response);
        } else {
            // A null path or any ".." segment gets a 404 before the class loader is ever asked for
            // the resource.
            if (!staysUnderResourceBase(pathInfo)) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // Path info starts with "/", so "/img/a.png" becomes RESOURCE_BASE + "/img/a.png" with
            // a single separator.
            final String resourcePath = RESOURCE_BASE + pathInfo;
            final InputStream resourceAsStream =
                    WebFigures.class.getClassLoader()
                    .getResourceAsStream(resourcePath);
            // Unknown resources are reported as not found.
            if (resourceAsStream == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // The lookup key runs from the last dot to the end, e.g. ".../img/a.png" gives ".png".
            final String contentType =
                    CONTENT_TYPE.get(resourcePath.substring(
                    resourcePath.lastIndexOf(".")));
            // Unmapped extensions are sent without a content type rather than rejected.
            if (null != contentType) {
                response.setContentType(contentType);
            }
            try {
                response.setContentLength(resourceAsStream.available());
                Streams.copyAllAvailable(resourceAsStream, response.getOutputStream());
            } finally {
                resourceAsStream.close();
            }
        }
    }

    /**
     * Determine whether the requested path names a resource located under
     * the resource root, i.e. contains no parent-directory segments.
     *
     * @param pathInfo requested path
     * @return true if the path resolves below the resource root
     */
    private static boolean staysUnderResourceBase(String pathInfo) {
        if (pathInfo == null) {
            return false;
        }
        // Both slash styles split segments, so a ".." written with backslashes is also caught;
        // empty segments from a leading slash are ignored.
        for (String segment : pathInfo.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

}
