/*
 * Turns the AAR lists that Maven wrote into unpacked classes and resource folders, runs aapt once
 * over the app and those folders, then writes Robolectric's config pointing at aapt's output.
 * unpack appends -S folders and package names to the command and packages lists that main owns, so
 * the last flags and the aapt run come only after every AAR is unpacked. The config is written
 * only after aapt exits with status 0.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes
 * into target/classes, test-only ones into target/test-classes, their res/ beside), links all
 * resources with Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's
 * test_config.properties.
 */
public class LinkResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        List<String> mainAars = read(target.resolve("aars-main.txt"));
        List<String> testAars = read(target.resolve("aars-test.txt"));
        // An AAR on both lists stays only in the main list, so it is unpacked once, into
        // target/classes.
        testAars.removeAll(mainAars);

        // -f overwrites an existing resources.ap_ and -m puts R.java into package folders under
        // -J. The app's res is the first -S, and aapt lets earlier -S folders win, so the app
        // overrides its AARs.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // Filled by unpack from each AAR manifest, so aapt also writes an R class in each of those
        // packages.
        List<String> packages = new ArrayList<>();
        for (String aar : mainAars) {
            unpack(aar, target.resolve("classes"), target.resolve("aars"), command, packages);
        }
        for (String aar : testAars) {
            unpack(aar, target.resolve("test-classes"), target.resolve("aars"), command, packages);
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // Appended after both loops because --extra-packages needs every package that unpack
        // collected.
        command.addAll(List.of("-A", base.resolve("src/main/assets").toString(),
                "--extra-packages", String.join(":", packages),
                "-J", r.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.zalmevel.android\n");
    }

    /**
     * Splits a pathSeparator-joined list, e.g. "a.aar:b.aar" on Unix gives two entries. An empty
     * file gives an empty list rather than one empty name, and the list stays mutable for the
     * removeAll in main.
     */
    static List<String> read(Path file) throws IOException {
        String text = Files.readString(file).trim();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    /** Extracts one AAR's jars into classes and its res/ into its own folder, adding it to aapt's command. */
    static void unpack(String aar, Path classes, Path aars, List<String> command, List<String> packages) throws IOException {
        Path res = aars.resolve(Paths.get(aar).getFileName().toString()).resolve("res");
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(entry), classes);
                } else if (name.startsWith("res/") && !entry.isDirectory()) {
                    // substring(4) drops the "res/" prefix, so res/values/v.xml lands in <AAR file
                    // name>/res/values/v.xml under target/aars.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(entry), out, StandardCopyOption.REPLACE_EXISTING);
                    hasRes = true;
                } else if (name.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
                    // Only the first package attribute is taken; a manifest without one adds no
                    // package.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                }
            }
        }
        // AARs without any res file add no -S.
        if (hasRes) {
            command.addAll(List.of("-S", res.toString()));
        }
    }

    static void extractJar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            // META-INF entries are not copied, and a file already written by an earlier jar is
            // overwritten.
            if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
