package com.mathworks.toolbox.javabuilder.webfigures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import IxbeRio.IxbeRioMCRFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A web application as the README describes it: WebFiguresServlet mapped at /WebFigures/*, a
 * figure in application scope, and a JSP page that embeds it with the tag.
 */
public class WebFiguresServletTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        File root = folder.newFolder("app");
        File webInf = new File(root, "WEB-INF");
        webInf.mkdirs();
        try (InputStream tld = WebFiguresServlet.class.getResourceAsStream("/META-INF/webfigures.tld")) {
            Files.copy(tld, new File(webInf, "webfigures.tld").toPath());
        }
        Files.write(new File(root, "page.jsp").toPath(), Collections.singletonList(
            "<%@ taglib prefix=\"wf\" uri=\"/WEB-INF/webfigures.tld\" %>"
            + "<wf:web-figure name=\"figure\" scope=\"application\" root=\"WebFigures\" width=\"300\" style=\"border:0\"/>"));

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // The web application's default descriptor maps *.jsp to Jetty's JSP servlet.
        WebAppContext context = new WebAppContext(root.getPath(), "/app");
        context.setParentLoaderPriority(true);
        context.setAttribute("org.eclipse.jetty.containerInitializers",
            Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        context.addBean(new ServletContainerInitializersStarter(context), true);
        context.addServlet(WebFiguresServlet.class, "/WebFigures/*");
        context.setAttribute("figure", WebFigure.newInstance(IxbeRioMCRFactory.newInstance(), 1));
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/app";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String path) throws Exception {
        return (HttpURLConnection) new URL(base + path).openConnection();
    }

    private static String text(String path) throws Exception {
        HttpURLConnection connection = get(path);
        assertEquals(path, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void rendersTheFigureStoredInTheScope() throws Exception {
        HttpURLConnection connection = get("/WebFigures/render?name=figure&scope=application&width=320&height=240");
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        BufferedImage image = ImageIO.read(connection.getInputStream());
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        assertEquals(404, get("/WebFigures/render?name=missing&scope=application&width=320&height=240").getResponseCode());
    }

    @Test
    public void servesTheInterfacePageAndTheFilesItAsksFor() throws Exception {
        String page = text("/WebFigures/interface.jsp?name=figure&scope=application&az=0&el=90&color=%23ffffff");
        assertTrue(page.contains("var figureName='figure';"));
        assertTrue(page.contains("background-color: #ffffff;"));

        Matcher files = Pattern.compile("src='((?:spinner|images)/[a-z_]+\\.(?:js|gif))'").matcher(page);
        int count = 0;
        while (files.find()) {
            HttpURLConnection connection = get("/WebFigures/" + files.group(1));
            assertEquals(files.group(1), 200, connection.getResponseCode());
            assertTrue(connection.getContentType().startsWith(files.group(1).endsWith(".js") ? "application/javascript" : "image/gif"));
            count++;
        }
        assertTrue(count > 8);
        for (String function : new String[] { "loadSpinnerFrom", "setSpinnerAspectRatio", "showSpinner", "hideSpinner", "setSpinnerAngle" }) {
            assertTrue(function, text("/WebFigures/spinner/spinner.js").contains("function " + function + "("));
        }
    }

    @Test
    public void refusesUnknownFilesAndParentSegments() throws Exception {
        assertEquals(404, get("/WebFigures/images/missing.gif").getResponseCode());

        int[] status = new int[1];
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> "getPathInfo".equals(method.getName()) ? "/images/..\\..\\WebFigures.class" : null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { HttpServletResponse.class },
            (proxy, method, args) -> {
                if ("sendError".equals(method.getName())) {
                    status[0] = (Integer) args[0];
                }
                return null;
            });
        new WebFiguresServlet().doGet(request, response);
        assertEquals(404, status[0]);
    }

    @Test
    public void theTagEmbedsTheFigureInAPage() throws Exception {
        new JspWebFigureTag().addParameter("rotation", "30");
        String page = text("/page.jsp");
        assertTrue(page, page.contains("<iframe frameborder='0' src='/app/WebFigures/interface.jsp?name=figure"
            + "&scope=application&az=0&el=90&color=%23ffffff' width='300' height='420' style='border:0'>"));
    }
}
