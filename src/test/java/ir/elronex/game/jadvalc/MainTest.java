/*
 * Drives Main under Robolectric the way its pages do, by invoking the JavaScript bridge objects
 * "App", "App1" and "AD" through reflection, then checks the loaded URL, saved files and
 * preferences, sound playback and started intents. start() is called first in every test because
 * it sets main and webView, and calling it again inside a test rebuilds the activity while
 * Robolectric keeps that test's files and preferences. Purchases go through StoreBilling.purchase,
 * which returns false as shown, unless a test swaps in the PaidStore shadow through @Config.
 */
package ir.elronex.game.jadvalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import billing.StoreBilling;

/**
 * The jobs of the game, each run through the bridges that Main registers in its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The URL Main loads on start and returns to from the levels screen or on openGameScreen.
     */
    private static final String GAME_PAGE = "file:///android_asset/gameScreen_1/index.htm";

    private Main main;
    private WebView webView;

    /** Builds Main anew, as a restart of the app does; settings and files stay. */
    private void start() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        webView = main.findViewById(R.id.webView);
    }

    /** Calls a bridge method the way a page does, by the bridge's name. */
    static Object call(WebView webView, String bridge, String method, Object... args) throws Exception {
        // The bridge instance Main registered under this name; a null here for a misnamed bridge
        // surfaces as a NullPointerException.
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        for (Method m : target.getClass().getDeclaredMethods()) {
            // Matching is by name and argument count only, so the first declared overload of that
            // arity wins. Primitive parameters take boxed arguments, as in call("App",
            // "saveScore", 180), and invoke unboxes them.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Bridges may be anonymous or non-public classes, so reflection must be made
                // accessible before invoking.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(bridge + "." + method);
    }

    private Object call(String bridge, String method, Object... args) throws Exception {
        return call(webView, bridge, method, args);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void startShowsGamePageWithScriptAndBridges() throws Exception {
        start();
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(GAME_PAGE, lastUrl());
        // The hardware volume keys must control music volume, the stream the game audio plays on.
        assertEquals(AudioManager.STREAM_MUSIC, main.getVolumeControlStream());
        // getVersion returns the device SDK level, boxed to Integer by invoke.
        assertEquals(Build.VERSION.SDK_INT, call("App", "getVersion"));
        // What the README's start command shows.
        StringBuilder shown = new StringBuilder("Main opened " + lastUrl() + " with the bridges");
        for (String name : new String[] {"App", "App1", "AD"}) {
            Object bridge = shadowOf(webView).getJavascriptInterface(name);
            assertNotNull(name, bridge);
            shown.append(' ').append(name).append('=').append(bridge.getClass().getName());
        }
        System.out.println(shown);
    }

    @Test
    public void screensAndBack() throws Exception {
        start();
        // Back from the levels screen returns to the game page instead of closing the app.
        call("App1", "openLevelsScreen");
        assertEquals("file:///android_asset/levelsScreen_1/index.htm", lastUrl());
        main.onBackPressed();
        assertEquals(GAME_PAGE, lastUrl());
        assertFalse(main.isFinishing());
        call("App1", "openMenuScreen");
        assertEquals("file:///android_asset/index.htm", lastUrl());
        call("App1", "openGameScreen");
        assertEquals(GAME_PAGE, lastUrl());
        // Back on the game page finishes the activity, even after visiting the menu.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void answersAreKeptPerMappedPuzzleAcrossRestart() throws Exception {
        start();
        // Answers are saved under the puzzle that level 15 maps to, not under 15 itself, so the
        // file name is built from the map.
        int puzzle = new Settings(main).getMapOfLevel(15);
        call("App1", "saveUserAnswer", 15, "ب د#ر");
        assertTrue(new File(main.getFilesDir(), "userAnswers_1_" + puzzle + ".txt").exists());
        start();
        assertEquals("ب د#ر", call("App1", "getUserAnswer", 15));
        // A level with no saved answer reads as an empty string, not null.
        assertEquals("", call("App1", "getUserAnswer", 16));
    }

    @Test
    public void progressScoreFontAndOffersAreKeptAcrossRestart() throws Exception {
        start();
        // Defaults on a fresh install: score 200 and font size 20.
        assertEquals(200, call("App", "getScore"));
        assertEquals(20, call("App1", "getFontSize"));
        call("App", "saveScore", 180);
        call("App1", "saveCurrentLevel", 3);
        call("App1", "saveLastSolvedLevel", 2);
        call("App1", "saveFontSize", 24);
        call("App", "increaseOfferShownTimes");
        call("App", "mute");
        start();
        assertEquals(180, call("App", "getScore"));
        assertEquals(3, call("App1", "getCurrentLevel"));
        assertEquals(2, call("App1", "getLastSolvedLevel"));
        assertEquals(24, call("App1", "getFontSize"));
        assertEquals(1, call("App", "getOfferShownTimes"));
        assertEquals(true, call("App", "isMute"));
        // Stored encrypted: no plain key or value in the preference files.
        File[] files = new File(main.getDataDir(), "shared_prefs").listFiles();
        assertTrue(files.length > 0);
        for (File file : files) {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()));
            assertFalse(file + ": " + text, text.contains("scores") || text.contains("180"));
        }
    }

    @Test
    public void firstLaunchIsTrueOnce() throws Exception {
        // isFirstLaunch both reads and clears the flag: true on the first call only, false on
        // every later call, also after a restart.
        start();
        assertEquals(true, call("App1", "isFirstLaunch"));
        assertEquals(false, call("App1", "isFirstLaunch"));
        start();
        assertEquals(false, call("App1", "isFirstLaunch"));
    }

    @Test
    public void soundsPlayUnlessMuted() throws Exception {
        start();
        // Reaches private fields by their names mGameAudio and soundPool, so renaming either
        // breaks this test.
        Object audio = field(shadowOf(webView).getJavascriptInterface("App"), "mGameAudio");
        SoundPool soundPool = (SoundPool) field(audio, "soundPool");
        shadowOf(soundPool).notifyResourceLoaded(R.raw.pop, true);
        call("App", "playClickSound");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.click));
        call("App", "mute");
        call("App", "playErrorSound");
        // While muted, a play call must not reach the SoundPool at all.
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.error));
        call("App", "unmute");
        call("App", "playSuccessSound");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.success));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void unpaidOrUnknownPurchaseLeavesScore() throws Exception {
        start();
        // With purchase returning false, item 1 is not paid and item 4 is rejected; neither
        // changes the score or the page.
        call("App", "buyItem", 1);
        call("App", "buyItem", 4);
        assertEquals(200, call("App", "getScore"));
        assertEquals(GAME_PAGE, lastUrl());
    }

    /** Test-only: the store answers paid. */
    @Implements(StoreBilling.class)
    public static class PaidStore {
        @Implementation
        protected static boolean purchase(Activity activity, String sku) {
            // Every sku counts as paid while this shadow is active.
            return true;
        }
    }

    @Test
    @Config(shadows = PaidStore.class)
    public void paidPurchaseAddsPlanPoints() throws Exception {
        start();
        // Item 4 still leaves the score at 200 even when the store pays.
        call("App", "buyItem", 4);
        assertEquals(200, call("App", "getScore"));
        call("App", "buyItem", 2);
        // 1700 is the starting 200 plus 1500, the points of jadvalc_plan2. The new score is pushed
        // to the page by loading a javascript: URL and is also saved, as the restart below shows.
        assertEquals("javascript:updateScore(1700)", lastUrl());
        start();
        assertEquals(1700, call("App", "getScore"));
    }

    @Test
    public void shareOpensTelegramChooserWithBazaarText() throws Exception {
        start();
        // Telegram is not installed here, yet sharing still starts a chooser aimed at Telegram's
        // package.
        assertEquals(false, call("App", "isTelegramInstalled"));
        call("App", "shareWithTelegram");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.telegram.messenger", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("cafebazaar.ir/app/"));
    }

    @Test
    public void storeLinks() throws Exception {
        start();
        ShadowActivity activity = shadowOf(main);
        call("AD", "openInCurrentMarket", "com.example.game");
        Intent market = activity.getNextStartedActivity();
        assertEquals("bazaar://details?id=com.example.game", market.getDataString());
        assertEquals("com.farsitel.bazaar", market.getPackage());

        call("AD", "openInBazaar", "com.example.game");
        // openInBazaar starts nothing until the Bazaar package is installed, and again starts
        // nothing once the target app itself is installed.
        assertNull(activity.getNextStartedActivity());
        install("com.farsitel.bazaar");
        call("AD", "openInBazaar", "com.example.game");
        assertEquals("bazaar://details?id=com.example.game", activity.getNextStartedActivity().getDataString());
        install("com.example.game");
        assertEquals(true, call("AD", "isAppInstalled", "com.example.game"));
        call("AD", "openInBazaar", "com.example.game");
        assertNull(activity.getNextStartedActivity());
    }

    private void install(String packageName) {
        // Registers a bare PackageInfo with the shadow package manager, enough for
        // installed-package checks.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(main.getPackageManager()).installPackage(info);
    }
}
