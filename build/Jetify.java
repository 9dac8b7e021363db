/*
 * Reads the type map from a bundled JSON config, then copies each class in the input jar into the
 * output directory with every mapped type name rewritten. Each class is read, passed through an
 * ASM ClassRemapper and written out, one entry at a time.
 */
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Rewrites the android.support classes of a jar to androidx with jetifier's type map: Jetify in.jar outDir. */
public class Jetify {
    public static void main(String[] args) throws Exception {
        JsonObject config;
        // The config must be on the classpath; a missing resource gives a null stream, and the
        // reader fails at once.
        try (InputStreamReader r = new InputStreamReader(Jetify.class.getClassLoader().getResourceAsStream("default.generated.config"))) {
            config = JsonParser.parseReader(r).getAsJsonObject();
        }
        Map<String, String> types = new HashMap<>();
        config.getAsJsonObject("map").getAsJsonObject("types").entrySet()
                .forEach(e -> types.put(e.getKey(), e.getValue().getAsString()));
        // Names absent from the map are left as they are.
        SimpleRemapper remapper = new SimpleRemapper(types);
        try (JarFile jar = new JarFile(args[0])) {
            for (JarEntry e : java.util.Collections.list(jar.entries())) {
                // Resources and other non-class entries are skipped, so the output directory holds
                // only rewritten classes.
                if (!e.getName().endsWith(".class")) continue;
                // Flags 0: renaming types leaves code size and stack depth unchanged, so nothing
                // is recomputed.
                ClassWriter w = new ClassWriter(0);
                new ClassReader(jar.getInputStream(e)).accept(new ClassRemapper(w, remapper), 0);
                // Entry names keep their package folders, e.g. a/b/C.class lands under outDir/a/b.
                Path out = Path.of(args[1], e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, w.toByteArray());
            }
        }
    }
}
