/*
 * Turns the project's manifest, resources and the AARs under target/aars into what a JVM test run
 * needs. Main AARs are unpacked first, and each one that has resources adds an -S folder and its
 * package to one aapt command, in sorted file-name order after the project's own res. Test AARs
 * then add only classes. aapt writes R sources under generated-sources/r and the resources.ap_
 * file. A non-zero exit stops the build before the test properties file is written.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin): Maven puts no AAR on a class path, so this unpacks
 * each AAR's classes onto the main or test class path and its res/ for aapt, then runs Debian's
 * aapt for the R classes and the resources apk, and writes the config Robolectric reads.
 * Arguments: project dir, target dir, aapt command, framework-res.apk.
 */
public class AndroidResources {
    /**
     * Needs at least four arguments; with fewer, the array access throws before anything is
     * written.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // Per aapt's flags: -f overwrites existing output, -m puts R sources in package folders
        // under -J, -I links against the framework apk, and -F names the resource package written.
        List<String> command = new ArrayList<>(List.of(args[2], "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", args[3], "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        // A TreeSet keeps the package list sorted and free of duplicates, so the --extra-packages
        // value is stable from run to run.
        TreeSet<String> packages = new TreeSet<>();
        // Holds the names of the main AARs, so a test AAR with the same file name is not unpacked
        // again.
        TreeSet<String> mainAars = new TreeSet<>();
        for (File aar : list(target.resolve("aars/main"))) {
            mainAars.add(aar.getName());
            Path res = target.resolve("aar-res").resolve(aar.getName());
            String pkg = unpack(aar, target.resolve("classes"), res);
            // An AAR with classes but no res/ adds nothing to the command and no package.
            if (Files.isDirectory(res.resolve("res"))) {
                command.add("-S");
                command.add(res.resolve("res").toString());
                packages.add(pkg);
            }
        }
        // Test AARs get a null res folder, so only their classes are copied, into test-classes.
        for (File aar : list(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar.getName())) {
                unpack(aar, target.resolve("test-classes"), null);
            }
        }
        // The app's own package already gets its R class from the manifest, so it is removed here
        // and only other packages are passed as extras.
        packages.remove("com.quaranor.simandcontactmanager");
        if (!packages.isEmpty()) {
            // The value is colon-separated, for example "a.b:c.d"; an empty set leaves the flag
            // out.
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        // The -J folder must exist before aapt writes into it.
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's output to the build console, and waitFor blocks until aapt ends.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
        // Sits under test-classes, so the file is on the test class path as
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=com.quaranor.simandcontactmanager\n");
    }

    /**
     * Returns the folder's .aar files sorted by path, or an empty list when the folder is missing,
     * because listFiles then returns null.
     */
    private static List<File> list(Path dir) {
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        List<File> result = new ArrayList<>();
        if (files != null) {
            result.addAll(List.of(files));
        }
        // listFiles gives no fixed order, so sorting keeps the unpack order, and with it the -S
        // order, the same on every run.
        result.sort(null);
        return result;
    }

    /** Unzips the AAR's jars into classes and its res/ into res (when not null); returns its package. */
    private static String unpack(File aar, Path classes, Path res) throws IOException {
        // Stays "" when the AAR has no AndroidManifest.xml or no package attribute.
        String pkg = "";
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Nested jars are read as streams; META-INF entries are skipped so the jars'
                // manifests and signature files are not copied into the class folder.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(entry))) {
                        for (ZipEntry e = jar.getNextEntry(); e != null; e = jar.getNextEntry()) {
                            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                                // REPLACE_EXISTING means a class present in two jars ends up with
                                // the copy from the jar unpacked last.
                                copy(jar, classes.resolve(e.getName()));
                            }
                        }
                    }
                } else if (res != null && name.startsWith("res/")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        copy(in, res.resolve(name));
                    }
                } else if (name.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(entry)) {
                        // Takes the first package attribute of the text manifest, for example
                        // package="org.lib" gives org.lib.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        pkg = m.find() ? m.group(1) : "";
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Creates missing parent folders, then overwrites any existing file.
     */
    private static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
