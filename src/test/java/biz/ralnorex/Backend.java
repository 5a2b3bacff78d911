package biz.ralnorex;

import biz.ralnorex.provider.GetDataFromServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import localserver.LocalServer;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * The backend stand-in, started for one test on a copy of a data folder of the tests (the server
 * writes into it), in a fresh process as far as the app's user key goes.
 */
public class Backend extends ExternalResource {
    private final String folder;
    private final TemporaryFolder tmp = new TemporaryFolder();
    private LocalServer server;
    public File data;

    public Backend(String folder) {
        this.folder = folder;
    }

    @Override
    protected void before() throws Throwable {
        newProcess();
        tmp.create();
        data = tmp.newFolder("data");
        Path from = new File(folder).toPath();
        for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
            if (Files.isRegularFile(p)) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                Files.createDirectories(to.getParent());
                Files.copy(p, to);
            }
        }
        server = LocalServer.start(data);
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    /** The user key lives in a static field for the life of a process. */
    public static void newProcess() throws Exception {
        Field key = GetDataFromServer.class.getDeclaredField("USER_KEY");
        key.setAccessible(true);
        key.set(null, "");
    }
}
