/*
 * Tests the IxbeRio component through its entry point, its three calling forms, the argument-count
 * checks in MWMCR.invoke, reference-counted disposal, and the places the CTF archive can be read
 * from and extracted to. Archive tests write a one-entry zip named IxbeRio.ctf into a JUnit
 * temporary folder and look for that entry under the chosen extraction folder. Each test disposes
 * the instances it creates.
 */
package IxbeRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWCharArray;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.MWMCR;
import com.mathworks.toolbox.javabuilder.MWNumericArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MDLSearchclassTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs main and returns what it wrote to standard error. The previous stream is put back in
     * finally, so a main that throws still leaves later tests writing to the real standard error.
     */
    private static String runMain(String... args) {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            MDLSearchclass.main(args);
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }

    @Test
    public void mainRunsTheFunctionOnItsArgumentsAndRefusesAThird() {
        // With two arguments nothing reaches standard error. A third exceeds the signature, and
        // the message MWMCR.invoke raises when the function takes no varargin is expected in the
        // captured text.
        assertEquals("", runMain("1", "2"));
        assertTrue(runMain("1", "2", "3").contains("Too many input arguments"));
    }

    /** Writes an archive holding one file, as <dir>/IxbeRio.ctf. */
    private static void writeArchive(File dir) throws Exception {
        // Try-with-resources closes the zip, which writes its central directory, before any test
        // reads the archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "IxbeRio.ctf")))) {
            zip.putNextEntry(new ZipEntry("IxbeRio/data.txt"));
            zip.write("data".getBytes("UTF-8"));
        }
    }

    @Test
    public void callsTheFunctionInEachFormAndDisposes() throws Exception {
        MDLSearchclass component = new MDLSearchclass();

        // This form takes the number of outputs first, then the inputs. One output is asked for,
        // and the first output is expected to be the 5.0 input.
        Object[] result = component.IxbeRio(1, 5.0, "text");
        assertEquals(1, result.length);
        assertEquals(5.0, ((MWNumericArray) result[0]).getDouble(), 0);
        // disposeArray releases the returned arrays.
        MWArray.disposeArray(result);

        Object[] lhs = new Object[1];
        // This form fills the caller's lhs array in place. Here the single output echoes the
        // MWCharArray input.
        component.IxbeRio(lhs, new Object[] { new MWCharArray("in") });
        assertEquals("in", lhs[0].toString());

        // Arrays.asList gives a fixed-size list with one slot for the output. With no inputs, that
        // output is expected to be empty.
        List<Object> out = Arrays.asList(new Object[1]);
        component.IxbeRio(out, new ArrayList<Object>());
        assertTrue(((MWArray) out.get(0)).isEmpty());

        component.waitForFigures();
        // The second dispose must not throw. MWMCR.dispose returns early once its use count has
        // reached zero.
        component.dispose();
        component.dispose();
    }

    @Test
    public void refusesTooManyArgumentsAndCallsOnATerminatedInstance() throws Exception {
        MDLSearchclass component = new MDLSearchclass();
        try {
            // Two outputs exceed the signature, so invoke throws before calling into the runtime.
            component.IxbeRio(2, 1.0);
            fail();
        } catch (MWException e) {
            assertEquals("Too many output arguments", e.getMessage());
        }
        component.dispose();

        // The count starts at 1. use raises it to 2 and the first dispose lowers it to 1, so the
        // instance still answers.
        MWMCR mcr = IxbeRioMCRFactory.newInstance();
        mcr.use();
        mcr.dispose();
        MWFunctionSignature signature = new MWFunctionSignature(1, false, "IxbeRio", 2, false);
        // The next dispose takes the count to 0 and terminates the instance, so this later invoke
        // is expected to fail with a message mentioning terminated.
        mcr.invoke(Arrays.asList(new Object[1]), Arrays.asList(1.0), signature);
        mcr.dispose();
        try {
            mcr.invoke(Arrays.asList(new Object[1]), Arrays.asList(1.0), signature);
            fail();
        } catch (MWException e) {
            assertTrue(e.getMessage().contains("terminated"));
        }
    }

    @Test
    public void disposeAllInstancesDisposesEachLiveInstanceOnce() throws Exception {
        MDLSearchclass first = new MDLSearchclass();
        MDLSearchclass second = new MDLSearchclass();
        // After disposeAllInstances, a call on first throws NullPointerException.
        MDLSearchclass.disposeAllInstances();
        try {
            first.IxbeRio(1, 1.0);
            fail();
        } catch (NullPointerException e) {
            // fMCR is released by dispose
        }
        // A dispose on an instance already released by disposeAllInstances must still succeed.
        second.dispose();
    }

    @Test
    public void extractsTheArchiveWhereTheOptionsSay() throws Exception {
        File dir = folder.newFolder("component");
        writeArchive(dir);
        // With a folder path as the only argument, that folder both holds IxbeRio.ctf and receives
        // its contents, so data.txt appears under dir/IxbeRio.
        new MDLSearchclass(dir.getPath()).dispose();
        assertEquals("data", new String(Files.readAllBytes(new File(dir, "IxbeRio/data.txt").toPath()), "UTF-8"));

        File target = folder.newFolder("target");
        // The options separate the two roles: MWCtfDirectorySource reads dir/IxbeRio.ctf, while
        // the extract location sends the contents to target.
        new MDLSearchclass(new MWComponentOptions(new MWCtfExtractLocation(target),
                                                  new MWCtfDirectorySource(dir.getPath()))).dispose();
        assertTrue(new File(target, "IxbeRio/data.txt").isFile());

        // The archive on the class path, IxbeRio/IxbeRio.ctf beside the class.
        File cached = new File(System.getProperty("java.io.tmpdir"), "mcrCache/IxbeRio/IxbeRio/readme.txt");
        // EXTRACT_TO_CACHE makes MWMCR pass an empty path, which the runtime takes as its own
        // cache. The cached file is deleted first, so a copy left by an earlier run cannot satisfy
        // the check.
        cached.delete();
        new MDLSearchclass(new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE)).dispose();
        assertTrue(cached.isFile());

        File beside = new File(new File(MDLSearchclass.class.getResource("MDLSearchclass.class").toURI()).getParentFile(),
                               "IxbeRio/readme.txt");
        // EXTRACT_TO_COMPONENT_DIR extracts into the folder getComponentDirectory computes, which
        // for a class folder is the package folder beside MDLSearchclass.class. The file and its
        // folder are removed afterwards.
        new MDLSearchclass(new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR)).dispose();
        assertTrue(beside.isFile());
        assertTrue(beside.delete() && beside.getParentFile().delete());

        try {
            // An empty folder holds no IxbeRio.ctf, so opening the archive fails, and an
            // MWException naming the component is expected.
            new MDLSearchclass(folder.newFolder("empty").getPath());
            fail();
        } catch (MWException e) {
            assertTrue(e.getMessage().contains("IxbeRio"));
        }
    }
}
