// Paper API stand-in (stubs/), host part, not a Minecraft server: a command sender that keeps its messages as plain text.
package standin;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;

public final class Sender implements CommandSender {

    public final List<String> messages = new ArrayList<>();
    private final boolean allPermissions;
    private final PrintStream echo;

    /** The console holds every permission; echo, when not null, prints each message. */
    public Sender(boolean allPermissions, PrintStream echo) {
        this.allPermissions = allPermissions;
        this.echo = echo;
    }

    @Override
    public boolean hasPermission(String name) {
        return allPermissions;
    }

    @Override
    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        if (echo != null) echo.println(text);
    }
}
