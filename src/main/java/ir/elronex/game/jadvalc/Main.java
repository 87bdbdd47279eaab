/*
 * Hosts the game in a WebView and lets the bundled HTML pages call into Java. onCreate configures
 * the WebView and registers three bridge objects as JavaScript globals: App (score, sound,
 * purchase, sharing), App1 (level content, saved answers, navigation) and AD (store, browser and
 * messaging launches). App and App1 share the activity's single Settings instance, so values
 * written from a page are what the activity reads back. Pages switch screens through App1, which
 * posts openScreen to the UI thread; openScreen records curScreen, and onBackPressed uses it to
 * decide between returning to the game page and leaving.
 */
package ir.elronex.game.jadvalc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ir.elronex.game.jadvalc.market.Purchase;
import ir.elronex.game.jadvalc.market.PurchasePlan;
import ir.elronex.game.jadvalc.market.PurchaseResponse;
import ir.elronex.game.jadvalc.util.Market;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main extends Activity {

    /**
     * Each value selects one bundled page in openScreen; only LEVELS_SCREEN changes back-button
     * handling.
     */
    private enum Screen {
        MENU_SCREEN,
        GAME_SCREEN,
        LEVELS_SCREEN
    }


    private WebView webView;
    private Settings settings;
    /**
     * onBackPressed switches on this value, so it must be set before the first back press;
     * onCreate does that by opening GAME_SCREEN.
     */
    private Screen curScreen = null; // Current Screen Showed in Window


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // init market
        Market.init(this);
        // Init Setting ---------------------------
        settings = new Settings(this);


        // Init WebView ---------------------------------------
        webView = findViewById(R.id.webView);
        // Hardware Acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Enable js on Webview
        WebSettings webSettings = webView.getSettings();
        // The pages drive the whole game through the bridges added below, and those bridges are
        // reachable only with JavaScript enabled.
        webSettings.setJavaScriptEnabled(true);
        // Disable all cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // persistent the data
        webSettings.setDomStorageEnabled(true);
        // Disable scrollbar
        webView.setVerticalScrollBarEnabled(false);
        // Sends page console output to logcat with the script line and source, so page errors
        // appear in device logs.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("Jadval Classic", cm.message() +
                        " -- From line " + cm.lineNumber() +
                        " of " + cm.sourceId());
                // Returning true tells the WebView this client has handled the message.
                return true;
            }
        });

        // Communicate Java WebView with JavaScript
        webView.addJavascriptInterface(new AppInterface(this, settings), "App");
        // Each object becomes a global under the given name, so a page calls for example
        // App1.getLevelBody(3). App and App1 receive the same Settings as the activity, so a score
        // saved through App is the value getScore here returns.
        webView.addJavascriptInterface(new AppInterface1(this,
                settings), "App1");
        // AD needs only a Context, because it launches intents and queries installed packages
        // without touching saved settings.
        webView.addJavascriptInterface(new Ad(this), "AD");

        // Open First Page of App
        openScreen(Screen.GAME_SCREEN);

        // Change volume control to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // From the levels list, back returns to the game page instead of closing; on the menu or
        // game page the default handling runs.
        switch (curScreen) {
            case MENU_SCREEN:
            case GAME_SCREEN:
                super.onBackPressed();
                break;
            case LEVELS_SCREEN: {
                openScreen(Screen.GAME_SCREEN);
                break;
            }
        }
    } // end of onBackPressed


    /*******************************************************************
     * Methods
     *******************************************************************/

    // call settings this method to get the score
    private int getScore() {
        // Used by the purchase callback in AppInterface.buyItem to add bought points to the stored
        // total.
        return settings.getScore();
    }

    // call settings this method to set the score
    private void setScore(int score) {
        settings.saveScore(score);
    }


    /**
     * Touches the WebView, so it must run on the UI thread; that is why App1 posts it through
     * runOnUiThread. With caching off, each call reloads the page from the assets.
     */
    private void openScreen(Screen screen) {
        switch (screen) {
            case GAME_SCREEN:
                webView.loadUrl("file:///android_asset/gameScreen_1/index.htm");
                break;
            case LEVELS_SCREEN:
                webView.loadUrl("file:///android_asset/levelsScreen_1/index.htm");
                break;
            case MENU_SCREEN:
                webView.loadUrl("file:///android_asset/index.htm");
        }
        // Recorded after the load is requested, so onBackPressed sees the screen now shown.
        curScreen = screen;
    }


    /*******************************************************************
     * Inner classes
     *******************************************************************/
    private class AppInterface {

        private Context mContext;
        private Settings mSettings;
        /**
         * One audio helper per bridge, so every sound call from the page reuses it.
         */
        private GameAudio mGameAudio;


        /**
         * Instantiate the interface and set the context to be used when needed
         */
        AppInterface(Context c, Settings settings) {
            mContext = c;
            mSettings = settings;
            // Init the audio
            mGameAudio = new GameAudio(c);
        }


        @JavascriptInterface
        public void saveScore(int score) {
            mSettings.saveScore(score);
        }

        @JavascriptInterface
        public int getScore() {
            // Reads the activity's settings field, which is the same object stored in mSettings by
            // the constructor.
            return settings.getScore();
        }

        @JavascriptInterface
        public boolean isMute() {
            return settings.isMuted();
        }

        @JavascriptInterface
        public void mute() {
            settings.mute();
        }

        @JavascriptInterface
        public void unmute() {
            settings.unmute();
        }

        @JavascriptInterface
        public void playClickSound() {
            // The stored mute flag is read on every call, so mute or unmute from the page affects
            // the very next sound.
            if (!settings.isMuted()) mGameAudio.playClickSound();
        }

        @JavascriptInterface
        public void playPopSound() {
            if (!settings.isMuted()) mGameAudio.playPopSound();
        }

        @JavascriptInterface
        public void playSuccessSound() {
            if (!settings.isMuted()) mGameAudio.playSuccessSound();
        }

        @JavascriptInterface
        public void playErrorSound() {
            if (!settings.isMuted()) mGameAudio.playErrorSound();
        }

        @JavascriptInterface
        public void buyItem(int item_number) {
            // Item numbers 1, 2 and 3 pick the three plan ids; any other number leaves sku_id
            // empty.
            String sku_id = "";
            if (item_number == 1) sku_id = "jadvalc_plan1";
            else if (item_number == 2) sku_id = "jadvalc_plan2";
            else if (item_number == 3) sku_id = "jadvalc_plan3";
            try {
                PurchasePlan selectedPlan = new PurchasePlan(sku_id);
                // The result arrives through the callback. On success the points are added to the
                // stored score and pushed to the page by calling its updateScore function; for
                // example a score of 200 plus 100 bought points stores 300 and runs
                // updateScore(300).
                new Purchase(Main.this, selectedPlan, new PurchaseResponse() {
                    @Override
                    public void onError(String errorMessage) {
                        Log.d("PurchaseXXX", errorMessage);
                    }

                    @Override
                    public void onSuccess(int additionalPoints) {
                        int newScore = getScore() + additionalPoints;
                        setScore(newScore);
                        webView.loadUrl("javascript:updateScore(" + newScore + ")");
                    }
                }).buy();
            } catch (Exception e) {
                // Any exception while building or starting the purchase is only logged, and the
                // page receives no reply.
                Log.d("e", String.valueOf(e.getMessage()));
            }
        }

        @JavascriptInterface
        public int getVersion() {
            // Returns the device API level so the page can adjust to the platform version.
            return Build.VERSION.SDK_INT;
        }


        @JavascriptInterface
        public boolean isTelegramInstalled() {
            PackageManager pm = mContext.getPackageManager();
            boolean app_installed;
            try {
                // getPackageInfo throws when the package is absent, and that is mapped to false.
                pm.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
                app_installed = true;
            } catch (Exception e) {
                app_installed = false;
            }
            return app_installed;
        }

        @JavascriptInterface
        public void shareWithTelegram() {
            String appURLText = "";
            // The share text depends on the value Market reports; for any value other than 2 or 3
            // it stays empty.
            if (Market.getCurrentMarket() == 2) {
                appURLText = "\u062c\u062f\u0648\u0644\u0627\u0646\u0647 \u06a9\u0644\u0627\u0633\u06cc\u06a9\n\u0628\u0647\u062a\u0631\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0644 \u062c\u062f\u0648\u0644 \u06a9\u0644\u0627\u0633\u06cc\u06a9 \u0628\u0631\u0627\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\nhttps://cafebazaar.ir/app/ir.yadsaz.game.jadvalc";
            } else if (Market.getCurrentMarket() == 3) {
                appURLText = "\u062c\u062f\u0648\u0644\u0627\u0646\u0647 \u06a9\u0644\u0627\u0633\u06cc\u06a9\n\u0628\u0647\u062a\u0631\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062d\u0644 \u062c\u062f\u0648\u0644 \u06a9\u0644\u0627\u0633\u06cc\u06a9 \u0628\u0631\u0627\u06cc \u0627\u0646\u062f\u0631\u0648\u06cc\u062f\nhttps://myket.ir/app/ir.yadsaz.game.jadvalc";
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Setting the package limits the chooser to that one app.
            shareIntent.setPackage("org.telegram.messenger");
            shareIntent.putExtra(Intent.EXTRA_TEXT, appURLText);
            mContext.startActivity(Intent.createChooser(shareIntent, ""));
        }


        @JavascriptInterface
        public int getOfferShownTimes() {
            // Kept by Settings, so the count survives restarts; it starts at 0.
            return settings.getOfferShownTimes();
        }

        @JavascriptInterface
        public void increaseOfferShownTimes() {
            settings.increaseOfferShownTimes();
        }

    }

    private class AppInterface1 {

        private Context mContext;
        private Settings mSettings;


        /**
         * Instantiate the interface and set the context to be used when needed
         */
        AppInterface1(Context c, Settings settings) {
            mContext = c;
            mSettings = settings;
        }

        @JavascriptInterface
        public String getLevelBody(int levelNumber) {
            String levelBody = "";
            // The page passes a position in the player's level order, and getMapOfLevel turns it
            // into the asset folder number. For example, position 12 may read levels_1/17/body.htm
            // if group 11..20 was shuffled.
            int finalNumber = mSettings.getMapOfLevel(levelNumber);
            try {
                levelBody = readFromAssets(mContext, "levels_1/" + finalNumber + "/body.htm");
            } catch (Exception e) {
                // A missing or unreadable asset returns an empty string to the page instead of an
                // error.
                e.printStackTrace();
            }
            return levelBody;
        }

        @JavascriptInterface
        public String getLevelData(int levelNumber) {
            String levelData = "";
            int finalNumber = mSettings.getMapOfLevel(levelNumber);
            try {
                levelData = readFromAssets(mContext, "levels_1/" + finalNumber + "/data.json");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return levelData;
        }

        @JavascriptInterface
        public void saveUserAnswer(int levelNumber, String userAnswer) {
            int finalNumber = mSettings.getMapOfLevel(levelNumber);
            // Files are keyed by the mapped number, not the position, so a saved answer stays with
            // its puzzle; getUserAnswer builds the same name.
            String FILENAME = "userAnswers_1_" + finalNumber + ".txt";
            FileOutputStream outputStream;

            try {
                // MODE_PRIVATE replaces any earlier content, so only the latest answer for a level
                // is kept.
                outputStream = openFileOutput(FILENAME, Context.MODE_PRIVATE);
                outputStream.write(userAnswer.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getUserAnswer(int levelNumber) {
            int finalNumber = mSettings.getMapOfLevel(levelNumber);
            String FILENAME = "userAnswers_1_" + finalNumber + ".txt";
            StringBuilder sb = new StringBuilder();
            try {
                FileInputStream fis = mContext.openFileInput(FILENAME);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line;
                // Lines are appended with no separator, so any newlines in the saved answer do not
                // come back. A level never saved makes openFileInput throw, and an empty string is
                // returned.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                bufferedReader.close();
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @JavascriptInterface
        public int getFontSize() {
            return mSettings.getFontSize();
        }

        @JavascriptInterface
        public void saveFontSize(int size) {
            mSettings.saveFontSize(size);
        }

        @JavascriptInterface
        public int getCurrentLevel() {
            return mSettings.getCurrentLevel();
        }


        @JavascriptInterface
        public void saveCurrentLevel(int level) {
            mSettings.saveCurrentLevel(level);
        }

        @JavascriptInterface
        public int getLastSolvedLevel() {
            return mSettings.getLastSolvedLevel();
        }

        @JavascriptInterface
        public void saveLastSolvedLevel(int level) {
            mSettings.saveLastSolvedLevel(level);
        }

        @JavascriptInterface
        public void openLevelsScreen() {
            // Bridge calls arrive on a background thread, so the WebView load is posted to the UI
            // thread.
            Main.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openScreen(Screen.LEVELS_SCREEN);
                }
            });
        }

        @JavascriptInterface
        public void openGameScreen() {
            Main.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openScreen(Screen.GAME_SCREEN);
                }
            });
        }

        @JavascriptInterface
        public void openMenuScreen() {
            Main.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openScreen(Screen.MENU_SCREEN);
                }
            });
        }

        @JavascriptInterface
        public boolean isFirstLaunch() {
            // Settings clears the flag on its first read, so only one call returns true until app
            // data is reset.
            return settings.isFirstLaunch();
        }

        @JavascriptInterface
        public int getMaxLevel() {
            return Settings.MAXIMUM_LEVEL;
        }

        /**
         * Empties the answer file for the number as given, without the getMapOfLevel step that
         * saveUserAnswer uses.
         */
        public void cleanLevel(int levelNumber) {
            String FILENAME = "userAnswers_1_" + levelNumber + ".txt";
            String string = "";
            FileOutputStream outputStream;

            try {
                outputStream = openFileOutput(FILENAME, Context.MODE_PRIVATE);
                outputStream.write(string.getBytes());
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Puts a newline between lines but none after the last, so a trailing newline in the asset
         * is dropped. A missing asset throws IOException, which both callers catch.
         */
        private String readFromAssets(Context context, String name) throws IOException {
            BufferedReader reader = new BufferedReader
                    (
                            new InputStreamReader(context.getAssets().open(name))
                    );

            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            String mLine = reader.readLine();
            String separator = "";
            while (mLine != null) {
                sb.append(separator).append(mLine); //process line
                mLine = reader.readLine();
                separator = "\n";
            }
            reader.close();
            return sb.toString();
        }

    } // End of AppInterface1


    private class Ad {
        private Context mContext;


        /**
         * Instantiate the interface and set the context to be used when needed
         */
        public Ad(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void openInCurrentMarket(String packageName) {
            try {
                // Any failure in Market.openApp is swallowed, so the page call always returns
                // normally.
                Market.openApp(packageName);
            } catch (Exception e) {
                // ignore but do nothing
            }

        }

        @JavascriptInterface
        public void openInBazaar(String packageName) {
            // The store page opens only when that store app exists and the target package is not
            // yet installed; otherwise nothing happens.
            if (isBazaarInstalled() && !isPackageInstalled(packageName)) {
                Intent bazaarIntent = new Intent(Intent.ACTION_VIEW);
                bazaarIntent.setData(Uri.parse("bazaar://details?id=" + packageName));
                bazaarIntent.setPackage("com.farsitel.bazaar");
                mContext.startActivity(bazaarIntent);
            }

        }

        @JavascriptInterface
        public void openInMyket(String packageName) {
            if (isMyketInstalled() && !isPackageInstalled(packageName)) {
                // The handler is chosen from the data URI alone, because no package is set on this
                // intent.
                String myketIntentStr = "myket://application/#Intent;scheme=myket;package="
                        + packageName + ";refId=app;end";
                final Intent myketIntent = new Intent();
                myketIntent.setAction(Intent.ACTION_VIEW);
                myketIntent.setData(Uri.parse(myketIntentStr));
                mContext.startActivity(myketIntent);
            }
        }

        @JavascriptInterface
        public void openInGoogle(String packageName) {
            // isGoogleInstalled always returns true, so only the installed-package check gates
            // this. If nothing handles the market scheme, the web store page is opened instead.
            if (isGoogleInstalled() && !isPackageInstalled(packageName)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }

        }


        @JavascriptInterface
        public void openInBrowser(String url) {
            // Opens whatever URL string the page passes.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }


        @JavascriptInterface
        public void openInTelegram(String channel) {
            try {
                // The channel becomes the domain of a resolve link; any failure, such as no app
                // handling the scheme, is ignored.
                Intent tIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + channel));
                startActivity(tIntent);
            } catch (Exception e) {
                // ignore
            }
        }


        @JavascriptInterface
        public boolean isAppInstalled(String packageName) {
            return isPackageInstalled(packageName);
        }


        private boolean isBazaarInstalled() {
            String bazaarPackage = "com.farsitel.bazaar";
            return isPackageInstalled(bazaarPackage);
        }

        private boolean isMyketInstalled() {
            String myketPackage = "ir.mservices.market";
            return isPackageInstalled(myketPackage);
        }

        private boolean isGoogleInstalled() {
            // Google Play is always treated as installed
            return true;
        }

        private boolean isPackageInstalled(String packageName) {
            boolean installed;
            // getPackageInfo throws for an unknown package, and any exception here yields false.
            PackageManager pm = mContext.getPackageManager();
            try {
                pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
            return installed;
        }


    } // end of Ad

}
