/*
 * Runs the app under Robolectric as an interactive loop: starts Welcome on a Host that has a
 * Phone, then reads commands from standard input and passes each to the matching Host or Phone
 * method. After each command it prints Host.show. A failing command prints only the first line of
 * its message and the loop goes on; it ends on quit, at end of input, or once the stack is empty.
 */
package cn.com.ixnonia.main.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.com.ixnonia.main.Welcome;

/**
 * The console start (run.sh): opens the app from its launcher screen under Robolectric, reads one
 * command a line from standard input and prints the top screen after each. Not a test: its name
 * does not end in Test, so mvn test leaves it out.
 *
 * show | tap ID [N] | type ID TEXT | item LISTID N | pull LISTID down|up | press TEXT | back | net off|on
 * | wait [MS] | shot FILE.png | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsoleHost {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		// The Phone is set before start because open asks it to answer intents that name no app
		// screen.
		host.phone = new Phone();
		host.start(Welcome.class, null);
		System.out.print(host.show());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			// The limit of 3 keeps spaces inside the last field, so type ID TEXT passes TEXT
			// whole; a missing field throws an index error, printed as an error line.
			String[] w = line.split(" ", 3);
			try {
				switch (w[0]) {
				case "show":
					break;
				case "tap":
					host.tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
					break;
				case "type":
					host.type(w[1], w.length > 2 ? w[2] : "");
					break;
				case "item":
					host.item(w[1], Integer.parseInt(w[2]));
					break;
				case "pull":
					host.pull(w[1], "down".equals(w[2]));
					break;
				case "net":
					host.phone.net("on".equals(w[1]));
					break;
				case "press":
					// press takes everything after the six characters of the word press and its
					// space, so text with inner spaces stays whole.
					host.press(line.substring(6).trim());
					break;
				case "back":
					host.back();
					break;
				case "wait":
					host.waitFor(w.length > 1 ? Long.parseLong(w[1]) : 1000);
					break;
				case "shot":
					host.shot(w[1]);
					System.out.println("saved " + w[1]);
					break;
				case "quit":
					return;
				default:
					System.out.println("unknown command");
					// continue skips printing the screen for an unknown command.
					continue;
				}
			} catch (Throwable t) {
				System.out.println("error: " + String.valueOf(t.getMessage()).split("\n")[0]);
			}
			// Once the last activity has finished, top is null and show would fail, so the loop
			// ends here.
			if (host.top() == null) {
				System.out.println("== (the app has closed)");
				return;
			}
			System.out.print(host.show());
		}
	}
}
