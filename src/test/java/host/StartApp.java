package host;

import android.app.Application;
import android.content.Intent;

import com.branetec.lgvrtv.config.ConstVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * The start: runs the app as Android would, against the stand-in server, and prints what it shows.
 * mvn test -Dtest=StartApp [-Dstart.activity=com.branetec.lgvrtv.MainActivity] [-Dstart.seconds=60] [-Dstart.port=8090]
 * Not part of the test run (pom excludes it).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(Integer.getInteger("start.port", 8090), new File("stubs/server"));
		server.start();
		System.setProperty("lgplayertv.server", server.getBase());
		Application app = RuntimeEnvironment.getApplication();
		ConstVar.init(app);
		System.out.println("Stand-in server at " + server.getBase());
		AppHost host = new AppHost(System.out);
		String name = System.getProperty("start.activity", "com.branetec.lgvrtv.WelcomeActivity");
		host.launch(new Intent(app, Class.forName(name)));
		host.run(Long.getLong("start.seconds", 60) * 1000);
		server.stop();
	}
}
