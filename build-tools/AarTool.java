import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar, puts their jars'
 * classes into target/classes, and runs Debian's aapt over the app's and the AARs' resources, which writes R.java for
 * the app and every library package and the resource apk Robolectric loads.
 */
public class AarTool {
    /**
     * aapt links against this file through -I, and main checks that it exists before starting
     * aapt.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        File target = new File(args[0]);
        File classes = new File(target, "classes");
        File[] aars = new File(target, "aar").listFiles((dir, name) -> name.endsWith(".aar"));
        // Sorting fixes the order of unzipping and of the -S flags. A class found in two AARs ends
        // up as the copy from the later name, because unzip replaces existing files.
        Arrays.sort(aars);
        // -f overwrites old outputs, -m puts each R.java in package folders below -J, and
        // --auto-add-overlay lets library res folders add resources that the app's own res lacks.
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK,
                "-J", new File(target, "generated-sources/r").getPath(), "-F", new File(target, "resources.ap_").getPath(),
                "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        for (File aar : aars) {
            File dir = new File(target, "aar/" + aar.getName().replace(".aar", ""));
            unzip(aar, dir, null);
            for (File jar : jarsOf(dir)) {
                unzip(jar, classes, ".class");
            }
            if (new File(dir, "res").isDirectory()) {
                command.add("-S");
                command.add(new File(dir, "res").getPath());
            }
            // Only the first package="..." match in the raw manifest text is used; a manifest
            // without one adds no extra package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(new File(dir, "AndroidManifest.xml").toPath()), "UTF-8"));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }
        command.add("--extra-packages");
        // aapt writes one more R.java for each colon-separated package; with no packages the value
        // is an empty string.
        command.add(String.join(":", packages));
        command.add("-A");
        command.add("src/main/assets");
        new File(target, "generated-sources/r").mkdirs();
        if (!new File(FRAMEWORK).exists()) {
            fail("framework-res.apk is missing: apt-get install aapt android-framework-res");
        }
        Process aapt;
        try {
            aapt = new ProcessBuilder(command).inheritIO().start();
        } catch (IOException e) {
            fail("aapt is missing: apt-get install aapt android-framework-res");
            // The compiler cannot see that fail exits, so without this return aapt would count as
            // unassigned below.
            return;
        }
        if (aapt.waitFor() != 0) {
            fail("aapt failed");
        }
    }

    /**
     * classes.jar comes first and the libs jars follow, so when a class name repeats, the libs
     * copy overwrites the one from classes.jar.
     */
    private static List<File> jarsOf(File dir) {
        List<File> jars = new ArrayList<>();
        if (new File(dir, "classes.jar").exists()) {
            jars.add(new File(dir, "classes.jar"));
        }
        File[] libs = new File(dir, "libs").listFiles((d, name) -> name.endsWith(".jar"));
        if (libs != null) {
            jars.addAll(Arrays.asList(libs));
        }
        return jars;
    }

    private static void unzip(File zip, File into, String suffix) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || (suffix != null && !entry.getName().endsWith(suffix))) {
                    continue;
                }
                File out = new File(into, entry.getName());
                out.getParentFile().mkdirs();
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void fail(String message) {
        System.err.println("AarTool: " + message);
        System.exit(1);
    }
}
