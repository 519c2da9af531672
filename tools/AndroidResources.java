import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build helper for an Android app built by Maven; exec-maven-plugin runs it as a JDK single-file program
 * (java tools/AndroidResources.java --key=value ...). Needs only the JDK and Debian's aapt.
 *
 * 1. Reads the AAR lists written by dependency:build-classpath (Maven resolution order, dependents first):
 *    --main-aars (compile+runtime scope) and --test-aars (all scopes; the main ones are subtracted).
 * 2. Copies the classes of every AAR's classes.jar and libs/*.jar into --classes (target/classes: javac,
 *    kotlinc test-compile and surefire find them there), keeping entry times so that maven-compiler-plugin sees
 *    no changed class path; the main AARs' classes also into --kotlin-classes (kotlinc main compile, whose
 *    -classpath must not contain its own output directory target/classes).
 * 3. Unpacks res/, assets/, R.txt and AndroidManifest.xml of each main AAR into --work/ARTIFACT-VERSION/,
 *    rewriting the few aapt2-only constructs that aapt 1 rejects (see forAapt1, forwardIds); copies the
 *    app's --res with the same rewrites (the source tree is not touched).
 * 4. Runs aapt 1 once: app res first, then every AAR res dir as an overlay (leftmost -S wins), R.java for
 *    the app package and, via --extra-packages, for every AAR whose R.txt is not empty, and the packaged
 *    resources (-F: the .ap_ that Robolectric loads as android_resource_apk).
 */
public class AndroidResources {
  public static void main(String[] args) throws Exception {
    Map<String, String> o = new LinkedHashMap<>();
    for (String a : args) {
      int eq = a.indexOf('=');
      if (!a.startsWith("--") || eq < 0) throw new IllegalArgumentException("expected --key=value, got " + a);
      o.put(a.substring(2, eq), a.substring(eq + 1));
    }
    Path work = Paths.get(req(o, "work"));
    List<Path> mainAars = readList(Paths.get(req(o, "main-aars")));
    List<Path> testAars = o.containsKey("test-aars") ? readList(Paths.get(o.get("test-aars"))) : new ArrayList<>();
    testAars.removeAll(mainAars); // build-classpath's includeScope=test lists every scope

    // kotlinc resolves no nested class (Outer.Inner) that lies in its own output directory: hence the second copy
    Path classes = Paths.get(req(o, "classes"));
    for (Path aar : mainAars) extractClasses(aar, classes);
    for (Path aar : testAars) extractClasses(aar, classes);
    if (o.containsKey("kotlin-classes")) {
      for (Path aar : mainAars) extractClasses(aar, Paths.get(o.get("kotlin-classes")));
    }

    List<String> resDirs = new ArrayList<>();
    List<String> assetDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    for (Path aar : mainAars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = work.resolve(name);
      unpackResources(aar, dir);
      if (hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
      if (hasFiles(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets").toString());
      Path manifest = dir.resolve("AndroidManifest.xml");
      // an R class is needed only for libraries whose code can refer to R (non-empty R.txt)
      if (Files.isRegularFile(manifest) && Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0) {
        packages.add(manifestPackage(manifest));
      }
    }
    String appPackage = manifestPackage(Paths.get(req(o, "manifest")));
    packages.remove(appPackage);
    if (o.containsKey("extra-packages")) packages.addAll(List.of(o.get("extra-packages").split(":")));

    List<String> cmd = new ArrayList<>();
    cmd.add(o.getOrDefault("aapt", "aapt"));
    cmd.add("package");
    cmd.add("-f");                  // overwrite the .ap_
    cmd.add("-m");                  // R.java into package directories under -J
    cmd.add("--auto-add-overlay");  // resources that exist only in an overlay (every AAR) are added
    cmd.add("--no-version-vectors");
    cmd.add("-M"); cmd.add(req(o, "manifest"));
    cmd.add("-I"); cmd.add(req(o, "framework"));
    int n = 0;
    for (String r : req(o, "res").split(File.pathSeparator)) {
      if (!Files.isDirectory(Paths.get(r))) continue;
      Path copy = work.resolve("app-res-" + (n++));
      copyAppRes(Paths.get(r), copy);
      cmd.add("-S"); cmd.add(copy.toString());
    }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) { cmd.add("-A"); cmd.add(o.get("assets")); }
    for (String a : assetDirs) { cmd.add("-A"); cmd.add(a); }
    Files.createDirectories(Paths.get(req(o, "r-out")));
    cmd.add("-J"); cmd.add(req(o, "r-out"));
    cmd.add("-F"); cmd.add(req(o, "apk-out"));
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    if (o.containsKey("extra-args")) for (String e : o.get("extra-args").trim().split("\\s+")) if (!e.isEmpty()) cmd.add(e);

    System.out.println("[android-resources] " + mainAars.size() + " main AARs, " + testAars.size()
        + " test AARs, " + resDirs.size() + " AAR res dirs, R for " + (packages.size() + 1) + " packages");
    if ("true".equals(o.get("verbose"))) System.out.println("[android-resources] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println("[android-resources] aapt failed (exit " + rc + "): " + String.join(" ", cmd));
      System.exit(rc);
    }
  }

  static String req(Map<String, String> o, String k) {
    String v = o.get(k);
    if (v == null) throw new IllegalArgumentException("missing --" + k + "=...");
    return v;
  }

  static List<Path> readList(Path file) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(file)) return out;
    String s = Files.readString(file).trim();
    if (s.isEmpty()) return out;
    for (String e : s.split(File.pathSeparator)) {
      e = e.trim();
      if (e.endsWith(".aar")) out.add(Paths.get(e));
    }
    return out;
  }

  static boolean hasFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return false;
    try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  /** classes.jar and libs/*.jar of the AAR, entry by entry, into dest. */
  static void extractClasses(Path aar, Path dest) throws IOException {
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        String n = e.getName();
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
            for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
              String cn = c.getName();
              if (c.isDirectory() || cn.equals("META-INF/MANIFEST.MF") || cn.endsWith("module-info.class")) continue;
              writeEntry(in, dest.resolve(cn), c.getTime());
            }
          }
        }
      }
    }
  }

  /** res/, assets/ and AndroidManifest.xml of the AAR into dir (skipped when dir is newer than the AAR). */
  static void unpackResources(Path aar, Path dir) throws IOException {
    Path stamp = dir.resolve(".unpacked");
    if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) return;
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : java.util.Collections.list(zip.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.startsWith("res/values") && n.endsWith(".xml")) {
          try (InputStream in = zip.getInputStream(e)) {
            String xml = forAapt1(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            writeEntry(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), dir.resolve(n), e.getTime());
          }
        } else if (n.startsWith("res/") && n.endsWith(".xml")) {
          try (InputStream in = zip.getInputStream(e)) {
            String xml = forwardIds(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            writeEntry(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), dir.resolve(n), e.getTime());
          }
        } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
          try (InputStream in = zip.getInputStream(e)) { writeEntry(in, dir.resolve(n), e.getTime()); }
        }
      }
    }
    Files.createDirectories(dir);
    Files.writeString(stamp, aar.toString());
  }

  private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
  private static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^\"]+\"[^>]*>");
  private static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

  /**
   * AAR values written for aapt2 that aapt 1 rejects:
   * - {@code <id name="x"/>} (aapt 1 knows only {@code <item type="id" name="x"/>});
   * - {@code <attr name="android:alpha" format="float"/>} inside a declare-styleable
   *   (aapt 1 takes the format as a second definition of a framework attribute).
   */
  static String forAapt1(String xml) {
    xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
    Matcher m = ANDROID_ATTR.matcher(xml);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(FORMAT.matcher(m.group()).replaceAll("")));
    m.appendTail(sb);
    return sb.toString();
  }

  /** aapt 1 wants an id declared (@+id/) before a layout refers to it; aapt 2 does not. */
  static String forwardIds(String xml) {
    return xml.replace("\"@id/", "\"@+id/");
  }

  /** The app's own res, copied with the same rewrites (the source tree is left alone). */
  static void copyAppRes(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (var files = Files.walk(from)) {
      for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        Path rel = from.relativize(f);
        Path target = to.resolve(rel.toString());
        if (Files.exists(target) && Files.getLastModifiedTime(target).compareTo(Files.getLastModifiedTime(f)) >= 0) continue;
        byte[] bytes = Files.readAllBytes(f);
        String name = f.getFileName().toString();
        if (name.endsWith(".xml")) {
          String xml = new String(bytes, StandardCharsets.UTF_8);
          xml = rel.getName(0).toString().startsWith("values") ? forAapt1(xml) : forwardIds(xml);
          bytes = xml.getBytes(StandardCharsets.UTF_8);
        }
        writeEntry(new ByteArrayInputStream(bytes), target, Files.getLastModifiedTime(f).toMillis());
      }
    }
    // files deleted from the source tree must go from the copy too
    try (var files = Files.walk(to)) {
      for (Path t : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        if (!Files.exists(from.resolve(to.relativize(t).toString()))) Files.delete(t);
      }
    }
  }

  static void writeEntry(InputStream in, Path target, long time) throws IOException {
    Files.createDirectories(target.getParent());
    Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
    try (OutputStream out = Files.newOutputStream(tmp)) { in.transferTo(out); }
    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
    if (time > 0) target.toFile().setLastModified(time);
  }

  static String manifestPackage(Path manifest) throws Exception {
    var f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(false);
    return f.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
  }
}
