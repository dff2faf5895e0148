/*
 * Serves the data in stubs/server through AppHost.serve, launches the activity named by
 * start.activity in an AppHost that writes to standard output, then polls until start.seconds have
 * passed. Each pass calls host.run(100) and rereads the whole input file, acting only on lines
 * beyond those already handled, so commands must be appended rather than rewritten.
 */
package host;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The start: runs the app as Android would, against the stand-in server, and prints what it shows.
 * mvn test -Dtest=StartApp [-Dstart.activity=com.branetec.lgvrtv.MainActivity] [-Dstart.seconds=60] [-Dstart.port=8090]
 * While it runs, input goes in as lines appended to target/start-input: tap, key DPAD_CENTER, key BACK;
 * they go to the window in front (a shown dialog, else the top activity).
 * Not part of the test run (pom excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TvResources.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = AppHost.serve(Integer.getInteger("start.port", 8090), new File("stubs/server"));
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("Stand-in server at " + server.getBase());
		AppHost host = new AppHost(System.out);
		String name = System.getProperty("start.activity", "com.branetec.lgvrtv.WelcomeActivity");
		host.launch(new Intent(app, Class.forName(name)));
		// Input as a user gives it: lines appended to the input file while the app runs
		// ("tap", "key DPAD_CENTER", "key BACK", ...).
		File input = new File(System.getProperty("start.input", "target/start-input"));
		// Removes lines left by an earlier run, which would otherwise be replayed because done
		// starts at 0.
		input.delete();
		int done = 0;
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 60) * 1000;
		while (System.currentTimeMillis() < end) {
			host.run(100);
			// A missing file gives no lines; if the file shrinks below done lines, nothing runs
			// until it grows past done again.
			List<String> lines = input.exists() ? Files.readAllLines(input.toPath()) : new ArrayList<String>();
			for (; done < lines.size(); done++) {
				System.out.println(">> " + lines.get(done));
				// Words are split on single spaces, so "key  BACK" with two spaces leaves words[1]
				// empty.
				String[] words = lines.get(done).trim().split(" ");
				if (words[0].equals("tap")) {
					host.tap();
				} else if (words[0].equals("key") && words.length > 1) {
					// The word must match a KEYCODE_ constant's suffix exactly, e.g. "key
					// DPAD_CENTER" looks up KEYCODE_DPAD_CENTER.
					host.key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
				}
			}
		}
		server.stop();
	}
}
