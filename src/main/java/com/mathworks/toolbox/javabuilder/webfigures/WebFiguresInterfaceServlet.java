/*
 * Serves the HTML page of an interactive figure viewer whose embedded JavaScript shows
 * pre-rendered images of one figure, picked by the name and scope request parameters. The name,
 * scope, az, el and color parameters are escaped into the page. The script creates one hidden
 * image per 10-degree azimuth and elevation step. Mouse drags in rotate, zoom or pan mode change
 * the view state, and updateView shows the image for the rounded angles and requests a fresh one
 * from the render URL, with at most maxPendingRequests loads in flight. Any throwable other than
 * SkipPageException goes to the page context, and the context is released in a finally block.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

public final class WebFiguresInterfaceServlet extends HttpJspBase
    implements JspSourceDependent {

  private static List _jspx_dependants;

  /**
   * Hands the static dependants list to the JSP container, as the JspSourceDependent interface
   * requires.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes a value for use inside a quoted JavaScript string within a script block.
  private static String escapeJs(String value) {
    // A null value comes back as null, and JspWriter.print writes a null string as the text null,
    // so a missing parameter becomes the JavaScript string 'null'.
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        // The backslash and both quote characters are escaped so the value cannot end the
        // single-quoted literal it is printed into; for example a'b becomes a\'b.
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '<': sb.append("\\u003c"); break;
        case '>': sb.append("\\u003e"); break;
        // Raw line breaks would end a JavaScript string literal with a syntax error, so they are
        // written as escape sequences.
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // Renders a value as a JavaScript number literal, or null if it is not a number.
  private static String jsNumber(String value) {
    // A null input returns null, which print writes as null; otherwise the parsed double is
    // printed again, so "30" becomes 30.0.
    if (value == null) return null;
    try {
      return String.valueOf(Double.parseDouble(value));
    } catch (NumberFormatException e) {
      // Unparseable text yields the literal null, so azValue or elValue starts as null in the
      // script rather than breaking the script's syntax.
      return "null";
    }
  }

  // Escapes a value for use inside an HTML attribute.
  private static String escapeHtml(String value) {
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    // Each character is replaced at most once in a single pass, so the &amp; produced for & is
    // never escaped again.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote needs escaping because the value is printed inside a single-quoted
        // style attribute.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole viewer page for one request. The JavaScript text is interleaved with the
   * escaped parameter values.
   */
  @Override
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // These are declared before the try block so that the catch and finally blocks can reach them;
    // each stays null until its step succeeds.
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactoryBareBonesImpl.getDefaultFactory();
      // The content type with UTF-8 is set before the page context creates its writer, so that the
      // writer uses this charset.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are: no error page URL, a session is needed, an 8192-byte buffer and
      // autoflush. The buffer is what lets the catch block discard output that has not yet been
      // flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      // The return values of these three calls are discarded, and none of them writes output.
      pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the page writer so the catch block can clear its buffer.
      _jspx_out = out;

      // figureName and figureScope are later joined into every render URL built by getViewUrl.
      out.write("\n\n<html>\n<head>\n<title>MATLAB WebFigures</title>\n\n<script type=\"text/javascript\">\n\nvar figureName='");
      out.print( escapeJs(request.getParameter("name")) );
      out.write("';\nvar figureScope='");
      out.print( escapeJs(request.getParameter("scope")) );
      // azValue and elValue are the starting azimuth and elevation in degrees. The image format is
      // fixed at png for every request this page makes.
      out.write("';\nvar imageFormat = 'png';\nvar azValue = ");
      out.print( jsNumber(request.getParameter("az")) );
      out.write(";\nvar elValue = ");
      out.print( jsNumber(request.getParameter("el")) );
      // initImageWidth and initImageHeight hold the content box size. fullImageWidth and
      // fullImageHeight hold the zoomed image size, and the pan values offset the image from the
      // box centre. With the initial pan of minus half the box, left = -w/2 + w/2 = 0.
      out.write(";\nvar dragging = false;\nvar startX = 0;\nvar startY = 0;\nvar tooSoonForNewImage = false;\nvar visibleImage = null;\nvar requestedImage = null;\nvar initImageWidth = 0;\nvar initImageHeight = 0;\nvar fullImageWidth = 0;\nvar fullImageHeight = 0;\nvar horizontalPan = 0;\nvar verticalPan = 0;\nvar mouseisdown = false;\nvar useSpinner = true;\nvar exactSpinnerAngles = true;\nvar spinnerTimeoutId = 0;\nvar maxPendingRequests = 1;\nvar pendingRequests = 0;\nvar insideUpdateView = false;\nvar navMode = '';\nvar nullImageElement = null;\nvar userSpecifiedZoom = false;\nvar pendingRequestsNotifierId = 0;\nvar frameLoaded = false;\n\nfunction getViewFrameWidth() {\n    var boxElem = document.getElementById('contentBox');\n\n    if(boxElem!=null){\n        return boxElem.clientWidth;\n    }\n    else{\n        return 0;\n    }\n}\n\nfunction getViewFrameHeight() {\n    var boxElem = document.getElementById('contentBox');\n\n    if(boxElem!=null){\n        return boxElem.clientHeight;\n    }\n    else{\n        return 0;\n    }\n}\n\nfunction updateVisibleImagePosition() {\n");
      out.write("    if (null != visibleImage) {\n        visibleImage.style.left = (horizontalPan + initImageWidth/2) + 'px';\n        visibleImage.style.top = (verticalPan + initImageHeight/2) + 'px';\n        visibleImage.style.width = fullImageWidth + 'px';\n        visibleImage.style.height = fullImageHeight + 'px';\n    }\n}\n\nfunction setVisibleImage(i) {\n    if (i.src == nullImageElement.src) {\n        window.alert(i);\n    }\n    if (visibleImage != i) {\n        i.style.visibility = 'visible';\n        if (null != visibleImage) {\n            visibleImage.style.visibility = 'hidden';\n        }\n        visibleImage = i;\n        updateVisibleImagePosition();\n    }\n}\n\nfunction appShowSpinner() {\n    setSpinnerAspectRatio(initImageWidth,initImageHeight);\n    showSpinner(initImageWidth/2,initImageHeight/2);\n    window.clearTimeout(spinnerTimeoutId);\n    if (!dragging) {\n        spinnerTimeoutId = window.setTimeout('hideSpinner()', 800);\n    }\n}\n\nfunction rotateView(delta_az, delta_el) {\n    azValue += delta_az;\n    elValue   += delta_el;\n");
      // rotateView clamps elevation to -90..90 and wraps azimuth into 0..359; for example 350 + 20
      // = 370 becomes 10, and -30 becomes 330. zoomView grows the height by three times its
      // argument and the width in proportion. It ignores any step that would leave the height at
      // 90 or less or the width at 120 or less, and it scales the pan by the same ratio so the
      // zoom stays centred.
      out.write("    if (elValue > 90) {\n        elValue = 90;\n    }\n    if (elValue < -90) {\n        elValue = -90;\n    }\n    while (azValue < 0) {\n        azValue += 360;\n    }\n    azValue = azValue % 360;\n    if (useSpinner) {\n        //appShowSpinner();\n        if (exactSpinnerAngles) {\n            setSpinnerAngle(-getEffectiveAz(), getEffectiveEl());\n        } else {\n            setSpinnerAngle(-azValue, elValue);\n        }\n    }\n}\n\nfunction zoomView(delta_size) {\n    var dh = delta_size * 3;\n    var dw = (fullImageWidth * (fullImageHeight + dh))/fullImageHeight - fullImageWidth;\n    if ((fullImageHeight+dh) > 90 && (fullImageWidth+dw) > 120) {\n        verticalPan = (verticalPan*(dh + fullImageHeight))/fullImageHeight;\n        horizontalPan = (horizontalPan*(dw + fullImageWidth))/fullImageWidth;\n        fullImageHeight += dh;\n        fullImageWidth += dw;\n        updateVisibleImagePosition();\n    }\n}\n\nfunction panView(dx, dy) {\n    horizontalPan += dx;\n    verticalPan += dy;\n    updateVisibleImagePosition();\n}\n\nfunction getEffectiveAz() {\n");
      // The effective angles round to the nearest 10 degrees: azimuth 347 gives 352 - 2 = 350, 356
      // gives 360, which wraps to 0, and elevation -44 rounds by magnitude to -40. getView looks
      // up the id angle_az_(el+90), which maps elevations -90..90 to 0..180, the same ids the
      // image grid creates.
      out.write("    // round to nearest 10 degrees\n    azReq = (azValue+5) - ((azValue+5)%10);\n    if (azReq == 360) {\n        azReq = 0;\n    }\n    return azReq;\n}\n\nfunction getEffectiveEl() {\n    if (elValue < 0) {\n        elReq = (-elValue) + 5;\n        elReq = elReq - (elReq%10);\n        elReq = -elReq;\n    } else {\n        elReq = (elValue+5) - ((elValue+5)%10);\n    }\n    return elReq;\n}\n\nfunction getView(azReq, elReq) {\n    // find the image\n    return document.getElementById(\"angle_\" + azReq + \"_\" + (elReq+90));\n}\n\nfunction getViewUrl(azReq, elReq) {\n    return \"render?name=\" + figureName + \"&scope=\" + figureScope\n           + \"&rotation=\" + azReq + \"&elevation=\" + elReq\n           + \"&imageFormat=\" + imageFormat\n           + \"&width=\" + fullImageWidth + \"&height=\" + fullImageHeight;\n}\n\nfunction updateView() {\n    if(fullImageWidth>0 && fullImageHeight>0){  // We don't need to render the web figure if the web page is shrunk to a\n                                                // 0 width and height size.\n        if( initImageWidth!=getViewFrameWidth() || initImageHeight!=getViewFrameHeight()){\n");
      // An image is shown only after figure_load_status marks it as loaded. view_url remembers the
      // last URL requested for that image, so the same angle and size is not fetched twice. When
      // pendingRequests reaches maxPendingRequests, tooSoonForNewImage blocks further requests
      // until a load completes.
      out.write("            windowResizeHandler();\n        }\n\n        azReq = getEffectiveAz();\n        elReq = getEffectiveEl();\n\n        // find the image\n        requestedImage = getView(azReq, elReq);\n\n        // update the image\n        if (null != requestedImage) {\n            if (requestedImage.figure_load_status == true) {\n                setVisibleImage(requestedImage);\n            }\n            imgurl = getViewUrl(azReq, elReq);\n            if (imgurl != requestedImage.view_url) {\n                if (navMode == 'rotate' && dragging) {\n                    appShowSpinner();\n                }\n                if (!tooSoonForNewImage) {\n                    if (pendingRequests < maxPendingRequests) {\n                        pendingRequests++;\n                        if (pendingRequests == maxPendingRequests) {\n                            tooSoonForNewImage = true;\n                        }\n                        requestedImage.view_url = imgurl;\n                        requestedImage.src = imgurl;\n                        window.setTimeout(\"if (pendingRequests > 0) { \" +\n");
      // The 12-second timer releases the pending-request slot even if no load event arrives, so a
      // lost image cannot block updates for good. When the URL is already current in rotate mode,
      // the spinner is hidden after 250 ms.
      out.write("                                              \"pendingRequests--;\" +\n                                              \"if (pendingRequests < maxPendingRequests) {\" +\n                                                  \"tooSoonForNewImage = false;\" +\n                                              \"}\" +\n                                              \"updateView();\" +\n                                          \"}\", 12*1000);\n                    }\n                }\n            } else {\n                if (navMode == 'rotate') {\n                    window.clearTimeout(spinnerTimeoutId);\n                    spinnerTimeoutId = window.setTimeout('hideSpinner()', 250);\n                }\n            }\n        } else {\n            window.alert(\"bad image: angle_\" + azReq + \"_\" + (elReq+90));\n        }\n    }\n}\n\nfunction notifyImageLoaded(whichImage) {\n    if (whichImage.src != nullImageElement.src) {\n        whichImage.figure_load_status = true;\n        if (pendingRequests > 0) {\n            pendingRequests--;\n        }\n        if (pendingRequests < maxPendingRequests) {\n");
      // notifyImageLoaded ignores loads of the transparent placeholder, because every grid image
      // first loads it. While dragging in rotate mode, each pixel moves the angle by half a
      // degree: a 20-pixel drag changes azimuth by 10. In zoom mode the vertical drag is tripled
      // here and again in zoomView, so each pixel changes the height by 9.
      out.write("            tooSoonForNewImage = false;\n        }\n        updateView();\n    }\n}\n\nfunction startDragging(updateX,updateY) {\n    if(frameLoaded){\n        dragging = true;\n        startX = updateX;\n        startY = updateY;\n    }\n}\n\nfunction dragMouse(updateX,updateY) {\n    if (dragging && frameLoaded) {\n        if (navMode == 'rotate') {\n            rotateView((startX - updateX)/2, -(startY - updateY)/2);\n        } else if (navMode == 'zoom') {\n            setUserSpecifiedZoom(true);\n            zoomView((startY - updateY)*3);\n            updateVisibleImagePosition();\n        } else if (navMode == 'pan') {\n            panView(updateX - startX, updateY - startY);\n            updateVisibleImagePosition();\n        }\n        startX = updateX;\n        startY = updateY;\n        updateView();\n    }\n}\n\nfunction windowResizeHandler() {\n    if(frameLoaded){\n        initImageWidth = getViewFrameWidth();\n        initImageHeight = getViewFrameHeight();\n\n        if (!userSpecifiedZoom) {\n            fullImageWidth = getViewFrameWidth();\n");
      // fullImageWidth, fullImageHeight and the pan are refit to the box only when the user has
      // not set a zoom. setNavMode changes navMode only when the new mode's indicator element
      // exists.
      out.write("            fullImageHeight = getViewFrameHeight();\n            horizontalPan = -getViewFrameWidth()/2;\n            verticalPan = -getViewFrameHeight()/2;\n            updateVisibleImagePosition();\n            updateView();\n        }\n    }\n}\n\nfunction stopDragging() {\n    if(frameLoaded){\n        dragging = false;\n        if (useSpinner) {\n            hideSpinner();\n        }\n    }\n}\n\nfunction setNavMode(mode) {\n    var oldMode = document.getElementById(navMode + \"SelectedIndicator\");\n    var newMode = document.getElementById(mode + \"SelectedIndicator\");\n    if (oldMode != newMode) {\n        if (null != oldMode) {\n            oldMode.style.visibility = 'hidden';\n        }\n        if (null != newMode) {\n            newMode.style.visibility = 'inherit';\n            navMode = mode;\n        }\n    }\n}\n\nfunction setUserSpecifiedZoom(on) {\n    var sizeToFitSelectedIndicatorElement = document.getElementById('sizeToFitSelectedIndicator');\n    var sizeToFitToolbarButtonElement = document.getElementById('sizeToFitToolbarButton');\n");
      // The resize handler runs after each toggle, so turning size-to-fit back on refits the image
      // to the box.
      out.write("\n    if(sizeToFitSelectedIndicatorElement!=null && sizeToFitToolbarButtonElement!=null){\n        if (on) {\n            userSpecifiedZoom = true;\n            sizeToFitSelectedIndicatorElement.style.visibility = 'hidden';\n            sizeToFitToolbarButtonElement.src = 'images/size_to_fit_disabled_icon.gif';\n        } else {\n            userSpecifiedZoom = false;\n            sizeToFitSelectedIndicatorElement.style.visibility = 'inherit';\n            sizeToFitToolbarButtonElement.src = 'images/size_to_fit_icon.gif';\n        }\n        windowResizeHandler();\n    }\n}\n\nfunction show_toolbar() {\n    var toolbarContainerElement = document.getElementById('toolbarContainer');\n    if(toolbarContainerElement!=null){\n        toolbarContainerElement.style.visibility = 'visible';\n    }\n}\n\nfunction hide_toolbar() {\n    var toolbarContainerElement = document.getElementById('toolbarContainer');\n    if(toolbarContainerElement!=null){\n        toolbarContainerElement.style.visibility = 'hidden';\n    }\n}\n\nfunction set_visible(elementId,visibilityValue) {\n");
      // loadEverything retries every 500 ms while the content box has zero width or height.
      // frameLoaded is set last, so the mouse handlers and windowResizeHandler do nothing until
      // the sizes and pan are set.
      out.write("\tvar e = document.getElementById(elementId);\n\tif (null != e) {\n\t\te.style.visibility = visibilityValue;\n\t}\n}\n\nfunction loadEverything(){\n    initImageWidth  = getViewFrameWidth();\n\tinitImageHeight = getViewFrameHeight();\n\n    // The following timer is set to make sure that the web page is completely loaded before the web figure is\n    // rendered. This is especially important when there are multiple web figures on a web page and some of the\n    // web figures are out of the visible scope of the web page. Geck 392434\n    if(initImageWidth==0 || initImageHeight==0){\n        window.setTimeout(loadEverything,500);\n        return;\n    }\n\n    setNavMode('rotate');\n    fullImageWidth = getViewFrameWidth();\n\tfullImageHeight = getViewFrameHeight();\n\thorizontalPan = -getViewFrameWidth()/2;\n\tverticalPan = -getViewFrameHeight()/2;\n\tupdateView();\n\tsetUserSpecifiedZoom(false);\n    frameLoaded = true;\n}\n\n</script>\n</head>\n<body onmouseup='mouseisdown=false;' onresize='windowResizeHandler();' onload='loadEverything();'>\n<img style='display:none' src='images/transparent_pixel.gif' id='nullImage' alt=''>\n");
      out.write("<style>\n#toolbarContainer {\n    visibility: hidden;\n}\nimg.toolbarIcon {\n    visibility: inherit;\n}\nimg.toolbarSelectionIndicator,img.toolbarSelectionHover {\n    visibility: hidden;\n}\n</style>\n<div id='contentBox' style='position:absolute; left:0; top:0; background-color: ");
      // The color parameter is HTML-escaped into the content box's background-color style.
      out.print( escapeHtml(request.getParameter("color")) );
      // The loop writes 36 azimuths (0..350) times 19 elevations (-90..90) = 684 hidden images.
      // Each starts on the transparent pixel with figure_load_status false and view_url 'null', so
      // the first updateView for any angle sees a different URL and requests it.
      out.write("; width:100%; height:100%;\n    overflow:hidden;'\n    onmousedown=\"mouseisdown = true; startDragging(event.clientX, event.clientY);\"\n    onmouseup=\"mouseisdown = false; stopDragging();\"\n    onmouseover=\"if (mouseisdown) startDragging(event.clientX, event.clientY);\" onmouseout=\"hide_toolbar(); stopDragging();\"\n    onmousemove=\"show_toolbar(); dragMouse(event.clientX, event.clientY); return true;\">\n\n<script type=\"text/javascript\">\nnullImageElement = document.getElementById('nullImage');\nfor (var t=0; t<360; t+=10) {\n    for (var p=-90; p<=90; p+=10) {\n        document.writeln('<img onload=\"notifyImageLoaded(this);\"' +\n                         ' style=\"visibility: hidden; position:absolute; left:0; top:0\"' +\n                         ' src=\"'+nullImageElement.src+'\" id=\"angle_' + t + '_' + (p+90) + '\">');\n\n        var imgElem = document.getElementById('angle_' + t + '_' + (p+90));\n        if (null != imgElem) {\n            imgElem.figure_load_status = false;\n            imgElem.view_url = 'null';\n        }\n    }\n}\n");
      // The spinner script is loaded here and supplies showSpinner, hideSpinner, setSpinnerAngle
      // and setSpinnerAspectRatio. The toolbar below stacks three layers of equal position:
      // selection indicators, hover highlights and the clickable buttons.
      out.write("</script>\n<script type=\"text/javascript\" src='spinner/spinner.js'></script>\n<script type=\"text/javascript\">\nloadSpinnerFrom('spinner/');\n</script>\n\n\t<img style=\"display:none;\" src='images/size_to_fit_disabled_icon.gif'/>\n\t<div style='position:absolute; background: url(\"images/transparent_pixel.gif\"); left:0; right:0; width:100%; height:100%;'>\n\t\t<div id='toolbarContainer' style='position:absolute; left:0; top:0; width:100%; height:22;'>\n\t\t    <div id='toolbarLayer1' style='position:absolute; left:0; top:0; width:100%; height:22; text-align:center;'>\n\t\t\t\t<img align=right class='toolbarSelectionIndicator' id='sizeToFitSelectedIndicator' src='images/selected_icon.gif'/>\n\t\t\t\t<img class='toolbarSelectionIndicator' id='zoomSelectedIndicator' src='images/selected_icon.gif'/>\n\t\t        <img class='toolbarSelectionIndicator' id='panSelectedIndicator' src='images/selected_icon.gif'/>\n\t\t        <img class='toolbarSelectionIndicator' id='rotateSelectedIndicator' src='images/selected_icon.gif'/>\n\t\t    </div>\n\t\t    <div id='toolbarLayer2' style='position:absolute; left:0; top:0; width:100%; height:22; text-align:center;'>\n");
      out.write("\t\t        <img align=right class='toolbarSelectionHover' id='sizeToFitHover' src='images/hover_icon.gif'/>\n\t\t        <img class='toolbarSelectionHover' id='zoomHover' src='images/hover_icon.gif'/>\n\t\t        <img class='toolbarSelectionHover' id='panHover' src='images/hover_icon.gif'/>\n\t\t        <img class='toolbarSelectionHover' id='rotateHover' src='images/hover_icon.gif'/>\n\t\t    </div>\n\t\t    <div id='toolbarLayer3' style='position:absolute; left:0; top:0; width:100%; height:22; text-align:center;'>\n\t\t        <img align=right class='toolbarIcon' id='sizeToFitToolbarButton' src='images/size_to_fit_icon.gif' onclick=\"setUserSpecifiedZoom(!userSpecifiedZoom);\" onmouseover='set_visible(\"sizeToFitHover\",\"inherit\");' onmouseout='set_visible(\"sizeToFitHover\",\"hidden\");'/>\n\t\t        <img class='toolbarIcon' id='zoomToolbarButton' src='images/zoom_icon.gif' onmousedown='setNavMode(\"zoom\")' onmouseover='set_visible(\"zoomHover\",\"inherit\");' onmouseout='set_visible(\"zoomHover\",\"hidden\");'/>\n\t\t        <img class='toolbarIcon' id='panToolbarButton' src='images/pan_icon.gif' onmousedown='setNavMode(\"pan\")' onmouseover='set_visible(\"panHover\",\"inherit\");' onmouseout='set_visible(\"panHover\",\"hidden\");'/>\n");
      out.write("\t\t        <img class='toolbarIcon' id='rotateToolbarButton' src='images/rotate_icon.gif' onmousedown='setNavMode(\"rotate\")' onmouseover='set_visible(\"rotateHover\",\"inherit\");' onmouseout='set_visible(\"rotateHover\",\"hidden\");'/>\n\t\t    </div>\n\t\t</div>\n\t</div>\n</div>\n</body>\n</html>\n");
    } catch (Throwable t) {
      // A SkipPageException stops the page on purpose and is not handled as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Output still in the buffer is discarded before error handling; a buffer size of zero
        // means there is nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (pageContext != null) pageContext.handlePageException(t);
      }
    } finally {
      // The page context is released on success and on failure; the factory is null only if the
      // first step threw.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
}
