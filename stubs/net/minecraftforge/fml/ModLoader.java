// Stand-in for the host (Forge), written for DoggieCasterHud: finds the mod through META-INF/mods.toml, constructs its @Mod class and registers its subscribers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    public static final EventBus MOD_BUS = new EventBus();

    private ModLoader() {
    }

    /**
     * Loads the one mod on the class path for the given physical side. On the client the key
     * mappings are registered afterwards, as the client's setup does.
     */
    public static void load(Dist dist) {
        FMLEnvironment.dist = dist;
        try {
            URL toml = ModLoader.class.getClassLoader().getResource("META-INF/mods.toml");
            if (toml == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the class path");
            }
            String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!modId.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            List<Class<?>> classes = modClasses(toml);
            Class<?> modClass = null;
            for (Class<?> type : classes) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId.group(1))) {
                    modClass = type;
                }
            }
            if (modClass == null) {
                throw new IllegalStateException("No @Mod class for modId " + modId.group(1));
            }
            modClass.getConstructor().newInstance();
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // Every annotated class on the class path is registered for this side; Forge
                // registers only the subscribers that belong to the mod being loaded.
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                    (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(type);
                }
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException exception) {
            throw new IllegalStateException("Failed to load the mod", exception);
        }
        // This is the only mod-bus event posted here; Forge also posts setup events such as common
        // and client setup, which this loader never does.
        if (dist == Dist.CLIENT) {
            MOD_BUS.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
        }
    }

    private static List<Class<?>> modClasses(URL toml) throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            String jar = toml.getPath().substring("file:".length(), toml.getPath().indexOf("!/"));
            try (FileSystem fs = FileSystems.newFileSystem(Path.of(jar))) {
                addClasses(fs.getPath("/"), classes);
            }
        } else {
            addClasses(Path.of(toml.toURI()).getParent().getParent(), classes);
        }
        return classes;
    }

    private static void addClasses(Path root, List<Class<?>> classes) throws IOException, ClassNotFoundException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(path -> path.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
            classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, ModLoader.class.getClassLoader()));
        }
    }
}
