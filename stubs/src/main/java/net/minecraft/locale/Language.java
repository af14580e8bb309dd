// Stand-in for Minecraft's Language (net.minecraft.locale.Language): the en_us translation table,
// read once from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static final String LANG_FILE = "lang/en_us.json";
    private static Language instance;

    private final Map<String, String> table;

    private Language(Map<String, String> table) {
        this.table = Collections.unmodifiableMap(table);
    }

    public static synchronized Language getInstance() {
        // This stub builds one table from every namespace's en_us.json on the class path, with
        // later files overwriting duplicate keys, whereas Minecraft's default instance reads only
        // its own en_us.json and the client swaps in the chosen language.
        if (instance == null) instance = new Language(loadAll());
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }

    private static Map<String, String> loadAll() {
        Set<URL> roots = new LinkedHashSet<>();
        for (ClassLoader loader : new ClassLoader[] {
                Thread.currentThread().getContextClassLoader(), Language.class.getClassLoader() }) {
            if (loader == null) continue;
            try {
                Enumeration<URL> found = loader.getResources("assets");
                while (found.hasMoreElements()) roots.add(found.nextElement());
            } catch (IOException e) {
                System.err.println("[Language] cannot list assets: " + e);
            }
        }
        Map<String, String> table = new HashMap<>();
        for (URL root : roots) {
            try {
                if (root.getProtocol().equals("jar")) {
                    loadFromJar(root, table);
                } else if (root.getProtocol().equals("file")) {
                    loadFromDirectory(Path.of(root.toURI()), table);
                }
            } catch (Exception e) {
                System.err.println("[Language] cannot read " + root + ": " + e);
            }
        }
        return table;
    }

    /** assets/<namespace>/lang/en_us.json under an assets directory. */
    private static void loadFromDirectory(Path assets, Map<String, String> table) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : (Iterable<Path>) namespaces.sorted()::iterator) {
                Path file = ns.resolve(LANG_FILE);
                if (!Files.isRegularFile(file)) continue;
                try (InputStream in = Files.newInputStream(file)) {
                    parse(in, file.toString(), table);
                }
            }
        }
    }

    /** Every assets/<namespace>/lang/en_us.json entry of the jar holding the assets URL. */
    private static void loadFromJar(URL assets, Map<String, String> table) throws IOException {
        JarURLConnection connection = (JarURLConnection) assets.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            for (JarEntry entry : Collections.list(jar.entries())) {
                String[] parts = entry.getName().split("/");
                if (parts.length == 4 && parts[0].equals("assets") && entry.getName().endsWith("/" + LANG_FILE)) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        parse(in, jar.getName() + "!/" + entry.getName(), table);
                    }
                }
            }
        }
    }

    private static void parse(InputStream in, String source, Map<String, String> table) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Values are stored as read, while Minecraft's loader also rewrites numeric format
                // specifiers such as %d into %s.
                if (e.getValue().isJsonPrimitive()) table.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            System.err.println("[Language] bad language file " + source + ": " + e);
        }
    }
}
