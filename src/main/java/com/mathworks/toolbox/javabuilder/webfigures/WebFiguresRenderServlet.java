/*
 * Serves rendered figure images. It looks up a WebFigure stored under the name parameter in the
 * scope named by the scope parameter, copies the shared renderer defaults, and overlays the
 * request's rotation, elevation, width, height and imageFormat. It then limits the pixel area and
 * writes the bytes from render with an image content type. A missing figure gives 404, a zero
 * width or height gives 400, and a RemoteException gives 500.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebFiguresRenderServlet extends HttpServlet {
    /**
     * Upper bound on width times height of a rendered image; it equals 2048 squared.
     */
    private static final double MAX_PIXELS = 4194304.;

    /**
     * Created lazily on first use and shared by all requests; doGet works only on a clone of it.
     */
    private HashMap<String, Object> fRendererDefaults = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

    @Override
    public void destroy() {
    }

    /**
     * Returns the request parameter, or aDef when the parameter is absent.
     */
    private static String getParamSafe(HttpServletRequest request, String aName, String aDef) {
		String aRetVal = request.getParameter(aName);
		if (null == aRetVal) {
			return aDef;
		} else {
			return aRetVal;
		}
	}

	private static void setStringParam(Map<String, Object> aMap, HttpServletRequest request, String aName) {
		String aValue = request.getParameter(aName);
		if (null != aValue) {
			aMap.put(aName, aValue);
		}
	}

	/**
	 * An absent parameter leaves the key untouched. Non-numeric text makes Double.valueOf throw
	 * NumberFormatException, which propagates out of doGet.
	 */
	private static void setDoubleParam(Map<String, Object> aMap, HttpServletRequest request, String aName) {
		String aValue = request.getParameter(aName);
		if (null != aValue) {
			aMap.put(aName, Double.valueOf(aValue));
		}
	}

	/**
	 * Synchronized so that concurrent first requests create and share a single defaults map.
	 */
	private synchronized HashMap<String, Object> getRendererDefaults() {
		if (null == fRendererDefaults) {
			fRendererDefaults = new HashMap<String, Object>();
			fRendererDefaults.put("imageFormat", "png");
		}
		return fRendererDefaults;
	}

  /**
   * request.getSession() creates a session if none exists. A page scope, an unknown scope or a
   * null scope all return null, which doGet answers with 404.
   */
  private static Object getScopedAttribute(HttpServletRequest request, String scope, String name) {
    if ("application".equals(scope)) {
      return request.getSession().getServletContext().getAttribute(name);
    } else if ("page".equals(scope)) {
      return null;
    } else if ("session".equals(scope)) {
      return request.getSession().getAttribute(name);
    } else if ("request".equals(scope)) {
      return request.getAttribute(name);
    }
    return null;
  }


  @Override
  protected void doGet(HttpServletRequest request,
	  		   HttpServletResponse response)
	throws javax.servlet.ServletException, IOException {
		    String name = request.getParameter("name");
            WebFigure wf = (WebFigure) getScopedAttribute(request,request.getParameter("scope"), name);
            if (null == wf) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
		    try {
		    	// The clone keeps per-request values out of the shared defaults; imageFormat stays
		    	// png unless the request supplies one.
		    	HashMap<String, Object> params_map = (HashMap<String, Object>) getRendererDefaults().clone();
		    	setDoubleParam(params_map, request, "rotation");
		    	setDoubleParam(params_map, request, "elevation");
		    	setDoubleParam(params_map, request, "width");
		    	setDoubleParam(params_map, request, "height");
		    	setStringParam(params_map, request, "imageFormat");
                // A width or height of exactly zero is rejected through MalformedURLException,
                // which becomes a 400 response below.
                if((null != params_map.get("width") && (Double) params_map.get("width")==0.0)
                        || (null != params_map.get("height") && (Double) params_map.get("height")==0.0)){ //width and/or height equals 0
                    throw new MalformedURLException("Either width or height is 0");
                }
                // Scaling happens only when both dimensions are present. For example, 4000 x 2000
                // = 8,000,000 pixels becomes about 2896.3 x 1448.2, which keeps the 2:1 ratio at
                // MAX_PIXELS.
                if (null != params_map.get("width") && null != params_map.get("height")) {
                    double width = (Double)params_map.get("width");
                    double height = (Double)params_map.get("height");

                    // scale down to at most MAX_PIXELS while keeping the aspect ratio
                    if (width * height > MAX_PIXELS) {
                        double newWidth = Math.sqrt(width * MAX_PIXELS / height);
                        double newHeight = MAX_PIXELS / newWidth;
                        params_map.put("width", newWidth);
                        params_map.put("height", newHeight);
                    }
                }
                byte[] img = wf.render(params_map);
		    	// For example, the default format gives image/png.
		    	response.setContentType("image/" + params_map.get("imageFormat"));
		    	OutputStream out = response.getOutputStream();
                out.write(img);
		    } catch (MalformedURLException e) {
		    	// The exception message, such as the zero-size message above, is sent with the 400
		    	// status.
		    	response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		    } catch (RemoteException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		    }
	}

}
