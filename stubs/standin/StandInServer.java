// Paper API stand-in (stubs/), host part, not a Minecraft server: loads the plug-in as Paper does,
// dispatches commands, fires events, runs ticks and holds the enchantment registry.
package standin;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays server, plugin manager, scheduler and registry access in one object: load reads plugin.yml
 * and enables the plug-in, commands go by their first word, and tasks run only when a caller
 * drives tick.
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler, RegistryAccess {

    private int currentTick;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<NamespacedKey, Enchantment> enchantments = new HashMap<>();
    private JavaPlugin plugin;

    public StandInServer() {
        Bukkit.setServer(this);
        for (String key : List.of("mending", "sharpness", "unbreaking", "efficiency", "knockback")) {
            enchantments.put(NamespacedKey.minecraft(key), new Enchantment());
        }
    }

    /** Creates the main class that plugin.yml names, with a data folder named after it, and enables it. */
    public JavaPlugin load(File pluginsFolder) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        String version = String.valueOf(yml.get("version"));
        ((Map<?, ?>) yml.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> commands.put((String) command, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, () -> version, name, new File(pluginsFolder, name), commands);
        plugins.put(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs a command line, such as "woppers info", as the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for a partly typed command line; a trailing space starts a new word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        return commands.get(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Advances one server tick and runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (!task.cancelled && task.next <= currentTick) {
                task.next += task.period;
                task.runnable.run();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    @Override
    public int getCurrentTick() {
        return currentTick;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public String getVersion() {
        // A fixed text, not a server version as Paper gives.
        return "(Paper API stand-in)";
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods, inherited ones included, are scanned, so a non-public @EventHandler
        // is never registered, unlike Bukkit, which also registers declared non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                // A failing handler stops the event and reaches the caller, where Bukkit logs the
                // error and goes on to the next handler.
                throw new IllegalStateException("Handler failed: " + handler.method, e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    /** The stand-in holds one registry, the enchantments. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(RegistryKey<T> key) {
        return id -> (T) enchantments.get(id);
    }

    private record Handler(Listener listener, Method method, EventHandler annotation) {}

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        final long period;
        long next;
        boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
