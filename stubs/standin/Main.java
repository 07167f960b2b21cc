// Paper API stand-in (stubs/), host part, not a Minecraft server: the start. Loads and enables the plug-in
// (data folder under target/plugins), runs each line of standard input as a console command, then disables it.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class Main {

    private Main() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.load(new File("target/plugins"));
        Sender console = new Sender(true, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) server.dispatchCommand(console, line);
        }
        server.disable();
    }
}
