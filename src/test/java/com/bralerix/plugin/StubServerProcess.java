package com.bralerix.plugin;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Runs stubs/server/StubServer.java as a child process on a data dir, for tests that need the servers. */
public class StubServerProcess implements AutoCloseable {
    public final Path data;
    private final Process process;

    public StubServerProcess(Path data) throws Exception {
        this.data = data;
        // Uses the JVM that runs the tests, and passes the .java file straight to it, which relies
        // on the launcher running a single source file.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", data.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        long deadline = System.currentTimeMillis() + 30000;
        // Readiness means only that a connect succeeds, so any other listener on port 443 would
        // also pass this check.
        while (!listening(443)) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("StubServer did not start");
            }
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The bodies posted so far to host+path, oldest first. */
    public List<byte[]> received(String hostAndPath) throws IOException {
        // For example, "collect.agent.example/agent/events" gives the suffix
        // "-collect.agent.example_agent_events.bin".
        final String suffix = "-" + hostAndPath.replace('/', '_') + ".bin";
        File[] files = data.resolve("received").toFile().listFiles();
        List<File> matching = new ArrayList<>();
        // listFiles gives null while the folder does not exist yet, and that counts as nothing
        // received.
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(suffix)) {
                matching.add(f);
            }
        }
        matching.sort((a, b) -> Integer.compare(seq(a), seq(b)));
        List<byte[]> bodies = new ArrayList<>();
        for (File f : matching) {
            bodies.add(Files.readAllBytes(f.toPath()));
        }
        return bodies;
    }

    /**
     * "12-host_path.bin" sorts as 12; a name with no dash, or with a non-numeric prefix, makes
     * this throw.
     */
    private static int seq(File f) {
        return Integer.parseInt(f.getName().substring(0, f.getName().indexOf('-')));
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        process.waitFor();
    }
}
