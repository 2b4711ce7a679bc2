/*
 * Supplies a minimal JspFactory whose page contexts let a tag run without a full JSP engine. Each
 * getPageContext call returns a new PageContext that keeps the servlet, request and response
 * passed to that call and ignores its buffer, session and error-page arguments. The context
 * forwards request, response, session, config, dispatching and output to those objects. Its
 * attribute store holds nothing: setters do nothing and getters return null or 0. getOut hands out
 * a writer that passes writes, prints and flushes straight to the response's PrintWriter without
 * buffering.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

class JspFactoryBareBonesImpl {
    /**
     * Returns a new factory object on each call; no instance is cached or shared.
     */
    public static JspFactory getDefaultFactory() {
        return new JspFactory() {
            // Builds a fresh context per call. The anonymous context reads the final servlet,
            // servletRequest and servletResponse parameters directly, so nothing has to be set up
            // through initialize afterwards.
            public PageContext getPageContext(final Servlet servlet,
                    final ServletRequest servletRequest,
                    final ServletResponse servletResponse,
                    final String errorPageURL,
                    boolean needsSession,
                    final int bufferSize,
                    final boolean autoFlush) {
                return new PageContext() {
                    // Does nothing; the values given here are ignored and the context keeps using
                    // the objects captured by getPageContext.
                    public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession, int bufferSize, boolean autoFlush) throws IOException, IllegalStateException, IllegalArgumentException {
                    }

                    // Nothing to free, since the context holds only the captured servlet, request
                    // and response.
                    public void release() {
                    }

                    // Casts the request to HttpServletRequest, so a non-HTTP request makes this
                    // throw ClassCastException. getSession() with no argument creates a session if
                    // none exists.
                    public HttpSession getSession() {
                        return ((HttpServletRequest) servletRequest).getSession();
                    }

                    // Attributes are discarded in every scope; a value stored here cannot be read
                    // back.
                    public void setAttribute(String s, Object o) {
                    }

                    public void setAttribute(String s, Object o, int i) {
                    }

                    // Always null because nothing is stored, so a tag that looks up a page-scope
                    // attribute through this context gets null.
                    public Object getAttribute(String s) {
                        return null;  
                    }

                    public Object getAttribute(String s, int i) {
                        return null;
                    }

                    public Object findAttribute(String s) {
                                return null;
                            }

                    public void removeAttribute(String s) {
                    }

                    public void removeAttribute(String s, int i) {
                    }

                    // Returns 0 for every name, which matches none of PageContext's scope
                    // constants; those start at 1.
                    public int getAttributesScope(String s) {
                                return 0;
                                }

                    // Returns null rather than an empty Enumeration, so callers must check before
                    // iterating.
                    public Enumeration getAttributeNamesInScope(int i) {
                                return null;
                            }

                    // Builds a new JspWriter on every call rather than caching one; all of them
                    // share the response's PrintWriter. Returns null if the response cannot supply
                    // a writer.
                    public JspWriter getOut() {
                        try {
                            // Buffer size 0 and no auto-flush: output goes directly to the
                            // response writer, so this writer holds nothing to clear or count.
                            return new JspWriter(0, false) {
                                // Initialised while the anonymous writer is being constructed, so
                                // an IOException from getWriter is raised inside the enclosing try
                                // and caught there.
                                PrintWriter out = servletResponse.getWriter();

                                                // println of an empty string emits just the line
                                                // separator.
                                                public void newLine() throws IOException {
                                    out.println("");
                                }

                                // No-op because this writer keeps no buffer; text already written
                                // has gone to the response writer.
                                public void clear() throws IOException {
                                }

                                public void clearBuffer() throws IOException {
                                }

                                // 0 matches the zero buffer size passed to the JspWriter
                                // constructor.
                                public int getRemaining() {
                                    return 0;
                                }

                                public void flush() {
                                    out.flush();
                                }

                                                        // Closes the response's own writer, so later writes
                                                        // through this or any other writer from getOut reach
                                                        // nothing.
                                                        public void close() {
                                                        out.close();
                                                    }

                                // Reports the error flag of the underlying PrintWriter, which
                                // records its own IOExceptions there instead of throwing them.
                                public boolean checkError() {
                                    return out.checkError();
                                }

                                public void write(int i) {
                                    out.write(i);
                                }

                                public void write(char[] chars, int off, int len) {
                                    out.write(chars, off, len);
                                }

                                public void write(char[] chars) {
                                    out.write(chars);
                                }

                                public void write(String s, int off, int len) {
                                    out.write(s, off, len);
                                }

                                public void write(String s) {
                                    out.write(s);
                                }

                                public void print(boolean b) {
                                    out.print(b);
                                }

                                public void print(char c) {
                                    out.print(c);
                                }

                                public void print(int i) {
                                    out.print(i);
                                }

                                public void print(long l) {
                                    out.print(l);
                                }

                                public void print(float v) {
                                    out.print(v);
                                }

                                public void print(double v) {
                                    out.print(v);
                                }

                                public void print(char[] chars) {
                                    out.print(chars);
                                }

                                public void print(String s) {
                                    out.print(s);
                                }

                                public void print(Object o) {
                                    out.print(o);
                                }

                                public void println() {
                                    out.println();
                                }

                                public void println(boolean b) {
                                    out.println(b);
                                }

                                public void println(char c) {
                                    out.println(c);
                                }

                                public void println(int i) {
                                    out.println(i);
                                }

                                public void println(long l) {
                                    out.println(l);
                                }

                                public void println(float v) {
                                    out.println(v);
                                }

                                public void println(double v) {
                                    out.println(v);
                                }

                                public void println(char[] chars) {
                                    out.println(chars);
                                }

                                public void println(String s) {
                                    out.println(s);
                                }

                                public void println(Object o) {
                                    out.println(o);
                                }

                                // printf, format and append return the underlying PrintWriter, not
                                // this JspWriter, so chained calls continue on the raw response
                                // writer.
                                public PrintWriter printf(String s, Object... args) {
                                    return out.printf(s, args);
                                }

                                public PrintWriter printf(Locale locale, String s, Object... args) {
                                    return out.printf(locale, s, args);
                                }

                                public PrintWriter format(String s, Object... objects) {
                                    return out.format(s, objects);
                                }

                                public PrintWriter format(Locale locale, String s, Object... objects) {
                                    return out.format(locale, s, objects);
                                }

                                public PrintWriter append(CharSequence csq) {
                                    return out.append(csq);
                                }

                                public PrintWriter append(CharSequence csq, int start, int end) {
                                    return out.append(csq, start, end);
                                }

                                public PrintWriter append(char c) {
                                    return out.append(c);
                                }
                            };
                        } catch (IOException e) {
                            // getWriter failed; callers of getOut receive null instead of an
                            // exception.
                            return null;
                        }
                    }

                    // No evaluator or variable resolver is provided; both getters return null.
                    public ExpressionEvaluator getExpressionEvaluator() {
                                return null;
                            }

                    public VariableResolver getVariableResolver() {
                                return null;
                            }

                    public Object getPage() {
                        return null;
                    }

                    public ServletRequest getRequest() {
                        return servletRequest;
                    }

                    public ServletResponse getResponse() {
                        return servletResponse;
                    }

                    // Always null because handlePageException does not record the exception it is
                    // given.
                    public Exception getException() {
                                return null;
                            }

                    public ServletConfig getServletConfig() {
                        return servlet.getServletConfig();
                    }

                    // Finds the ServletContext through the servlet's ServletConfig rather than
                    // through the request.
                    public ServletContext getServletContext() {
                        return servlet.getServletConfig().getServletContext();
                    }

                    // Dispatches with the captured request and response; the request resolves the
                    // path, so a relative path is taken relative to the current request.
                    public void forward(String s) throws ServletException, IOException {
                        servletRequest.getRequestDispatcher(s).forward(servletRequest, servletResponse);
                    }

                    public void include(String s) throws ServletException, IOException {
                        servletRequest.getRequestDispatcher(s).include(servletRequest, servletResponse);
                    }

                    // The flush flag is ignored; this behaves exactly like include(String).
                    public void include(String s, boolean b) throws ServletException, IOException {
                        servletRequest.getRequestDispatcher(s).include(servletRequest, servletResponse);
                    }

                    // Only prints the stack trace: nothing is sent to an error page and nothing is
                    // rethrown.
                    public void handlePageException(Exception e) throws ServletException, IOException {
                        e.printStackTrace();
                    }

                    public void handlePageException(Throwable throwable) throws ServletException, IOException {
                        throwable.printStackTrace();
                    }
                };
            }

            // Contexts are not pooled or tracked, so there is nothing to return here.
            public void releasePageContext(PageContext pageContext) {
            }

            // No engine information is reported.
            public JspEngineInfo getEngineInfo() {
                                return null;
                            }
        };
    }

}
