/*
 * Checks the web pages in src/main/assets against the bridges Main registers in its WebView, and
 * checks the level content that App1 returns. Every App, App1 or AD call found in an .htm or .js
 * file must name a public method of that bridge annotated with @JavascriptInterface, and level
 * content must equal the asset files.
 */
package ir.elronex.game.jadvalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The pages in src/main/assets against the bridges Main registers, and the puzzles they read.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static final Path ASSETS = Paths.get("src/main/assets");

    /**
     * JUnit creates a new test instance per test method, so each test gets its own freshly started
     * Main.
     */
    private final WebView webView =
            Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.webView);

    @Test
    public void everyPageCallNamesAnExposedBridgeMethod() throws IOException {
        List<Path> pages;
        try (Stream<Path> files = Files.walk(ASSETS)) {
            // Only .htm and .js files are scanned; calls in other asset types go unchecked.
            pages = files.filter(p -> p.toString().matches(".*\\.(htm|js)")).collect(Collectors.toList());
        }
        // Matches calls such as App1.saveScore( with a word boundary before the bridge name, so
        // names like MyApp.x( do not count.
        Pattern call = Pattern.compile("\\b(App|App1|AD)\\.(\\w+)\\(");
        int calls = 0;
        for (Path page : pages) {
            Matcher m = call.matcher(new String(Files.readAllBytes(page), "UTF-8"));
            while (m.find()) {
                calls++;
                assertTrue(page + ": " + m.group(), isExposed(m.group(1), m.group(2)));
            }
        }
        // Guards against a wrong assets path or a broken pattern, either of which would find no
        // calls and pass vacuously.
        assertTrue(calls > 40);
    }

    private boolean isExposed(String bridge, String name) {
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        assertNotNull(bridge, target);
        for (Method method : target.getClass().getMethods()) {
            // Without the annotation the WebView does not expose a method to scripts, so a public
            // method alone is not enough.
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void levelContentFollowsTheLevelMap() throws Exception {
        // Places 1..10 keep their own puzzles on a fresh map.
        assertEquals(asset("levels_1/1/body.htm"), MainTest.call(webView, "App1", "getLevelBody", 1));
        // On a fresh map levels 1 to 10 map to themselves, so level 1 returns the files under
        // levels_1/1, and level 4 returns empty data.
        assertEquals(asset("levels_1/1/data.json"), MainTest.call(webView, "App1", "getLevelData", 1));
        assertEquals("", MainTest.call(webView, "App1", "getLevelData", 4));
    }

    private static String asset(String name) throws IOException {
        // readAllLines drops line endings, so the expected text joins lines with "\n" and has no
        // trailing newline.
        return String.join("\n", Files.readAllLines(ASSETS.resolve(name)));
    }
}
