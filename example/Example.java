/*
 * Does the engine's part for a calls file, under Robolectric: starts the engine's activity, turns
 * each line "module.method {json}" into that module's jsmethod call, and prints every callback as
 * it arrives. Run it as the README says.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {

	private final AtomicInteger answers = new AtomicInteger();

	public static void main(String[] args) {
		System.setProperty("calls", args[0]);
		Result result = JUnitCore.runClasses(Example.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		UZAppActivity activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			final String[] call = line.trim().split("\\s+", 2);
			String[] name = call[0].split("\\.");
			UZModule module = activity.modules.get(name[0]);
			System.out.println("> " + line.trim());
			UZModuleContext context = new UZModuleContext(new JSONObject(call.length > 1 ? call[1] : "{}"),
					(ret, err, delete) -> {
						System.out.println("  " + call[0] + (err == null ? " success " + ret : " error " + ret + " " + err));
						answers.incrementAndGet();
					});
			module.getClass().getMethod("jsmethod_" + name[1], UZModuleContext.class).invoke(module, context);
			settle();
		}
	}

	/** Runs the main looper and waits for other threads until no callback has come for a second. */
	private void settle() throws InterruptedException {
		int quiet = 0;
		while (quiet < 10) {
			int before = answers.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			quiet = answers.get() == before ? quiet + 1 : 0;
		}
	}
}
