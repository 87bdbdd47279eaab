/*
 * Keeps the game's persistent state in SecurePreferences: score, font size, current and last
 * solved level, mute and first-launch flags, an offer counter and a level order map. The
 * constructor loads the map, or builds or extends it, and keeps it in memory so getMapOfLevel
 * never touches storage. The map sends each of MAXIMUM_LEVEL positions to an asset level number.
 * Each group of ten levels past the player's progress is shuffled within itself, and earlier
 * levels keep their own numbers. Every write goes through an editor and apply.
 */
package ir.elronex.game.jadvalc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.securepreferences.SecurePreferences;

import java.util.Random;

public class Settings {
    public static final int BUY_CODE = 101;
    public static final int INITIAL_LAST_SOLVED_LEVEL = 0;
    public static final int INITIAL_LEVEL = 1;
    public static final int INITIAL_SCORE = 200;
    /**
     * Full length of the level map; positions run from 1 to this value.
     */
    public static final int MAXIMUM_LEVEL = 1040;
    private static final String PREFS_CURRENT_LEVEL = "currentLevel";
    private static final String PREFS_FONT_SIZE = "fontSize_1";
    private static final String PREFS_LAST_SOLVED_LEVEL = "lastLevel";
    /**
     * Stored as numbers joined by "-", for example "1-2-3-...-10-14-11-...".
     */
    private static final String PREFS_LEVELS_MAP = "levelsMap";
    private static final String PREFS_NAME = "Puzzle";
    private static final String PREFS_SCORE = "scores";
    private static final String PREF_MUTED = "muted";
    private Context mContext;
    SecurePreferences mPrefs;
    /**
     * Index i holds the asset level number for position i + 1.
     */
    private int[] levelsMap;

    public Settings(Context app_context) {
        this.mContext = app_context;
        this.mPrefs = new SecurePreferences(this.mContext);
        // Built once per Settings instance; a later change to the last solved level does not
        // reshuffle it.
        this.levelsMap = getLevelsMap();
    }

    public void saveScore(int score) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putInt(PREFS_SCORE, score);
        editor.apply();
    }

    public int getScore() {
        return this.mPrefs.getInt(PREFS_SCORE, INITIAL_SCORE);
    }

    public int getOfferShownTimes() {
        return this.mPrefs.getInt("OFFER_SHOWN_TIMES", 0);
    }

    public void increaseOfferShownTimes() {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        // Adds one to the stored count; with nothing stored it goes from 0 to 1.
        editor.putInt("OFFER_SHOWN_TIMES", getOfferShownTimes() + 1);
        editor.apply();
    }

    public int getFontSize() {
        return this.mPrefs.getInt(PREFS_FONT_SIZE, 20);
    }

    public void saveFontSize(int size) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putInt(PREFS_FONT_SIZE, size);
        editor.apply();
    }

    public int getCurrentLevel() {
        return this.mPrefs.getInt(PREFS_CURRENT_LEVEL, INITIAL_LEVEL);
    }

    public void saveCurrentLevel(int level) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putInt(PREFS_CURRENT_LEVEL, level);
        editor.apply();
    }

    public int getLastSolvedLevel() {
        return this.mPrefs.getInt(PREFS_LAST_SOLVED_LEVEL, INITIAL_LAST_SOLVED_LEVEL);
    }

    public void saveLastSolvedLevel(int level) {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putInt(PREFS_LAST_SOLVED_LEVEL, level);
        editor.apply();
    }

    public boolean isFirstLaunch() {
        // Reading the flag also clears it, so callers get true at most once until app data is
        // reset.
        boolean firstLaunch = this.mPrefs.getBoolean("firstLaunch_1", true);
        if (firstLaunch) {
            this.mPrefs.edit().putBoolean("firstLaunch_1", false).apply();
        }
        return firstLaunch;
    }

    public boolean isMuted() {
        return this.mPrefs.getBoolean(PREF_MUTED, false);
    }

    public void mute() {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putBoolean(PREF_MUTED, true);
        editor.apply();
    }

    public void unmute() {
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putBoolean(PREF_MUTED, false);
        editor.apply();
    }

    public int getMapOfLevel(int level) {
        // level is 1-based and must lie in 1..levelsMap.length.
        return this.levelsMap[level - 1];
    }

    private int[] getLevelsMap() {
        String[] levelsMapArray = getLevelsMapString().split("-");
        // An empty first element means no map is stored yet, so a new one is generated and saved.
        if (levelsMapArray[0].equals("")) {
            int[] levelsMap = generateLevelsMap();
            saveLevelsMapString(levelsMap);
            return levelsMap;
        }
        int size = levelsMapArray.length;
        int[] savedLevelsMap = new int[size];
        for (int i = 0; i < size; i++) {
            savedLevelsMap[i] = Integer.parseInt(levelsMapArray[i]);
        }
        // A full-length map is used as stored. A shorter one, for example 1000 entries, is
        // extended with shuffled groups 1001..1010 through 1031..1040 and saved.
        if (size == MAXIMUM_LEVEL) {
            return savedLevelsMap;
        }
        int[] newLevelsMap = addNewLevelsToMap(savedLevelsMap);
        saveLevelsMapString(newLevelsMap);
        return newLevelsMap;
    }

    private String getLevelsMapString() {
        return this.mPrefs.getString(PREFS_LEVELS_MAP, "");
    }

    private void saveLevelsMapString(int[] levelsMap) {
        String[] s = new String[levelsMap.length];
        for (int i = 0; i < levelsMap.length; i++) {
            s[i] = Integer.toString(levelsMap[i]);
        }
        SharedPreferences.Editor editor = this.mPrefs.edit();
        editor.putString(PREFS_LEVELS_MAP, TextUtils.join("-", s));
        editor.apply();
    }

    private int[] generateLevelsMap() {
        int initialLevel = getLastSolvedLevel();
        // Steps up to the next number that starts a group of ten (11, 21, ...) or passes the
        // maximum. With last solved 25 it stops at 31, so positions 1..30 keep their own numbers.
        while (true) {
            initialLevel++;
            // Levels before the next group of ten stay in order, the rest are shuffled per group
            if ((initialLevel > 1 && initialLevel % 10 == 1) || initialLevel > MAXIMUM_LEVEL) {
                int[] edittedLevels = new int[initialLevel - 1];
                for (int i = 0; i < edittedLevels.length; i++) {
                    edittedLevels[i] = i + 1;
                }
                // Each group is ten consecutive numbers k..k+9. From 31 the groups run 31..40 up
                // to 1031..1040, which makes 1040 entries in all.
                for (int k = initialLevel; k < MAXIMUM_LEVEL; k += 10) {
                    int[] currentGroup = new int[10];
                    for (int i = 0; i < currentGroup.length; i++) {
                        currentGroup[i] = k + i;
                    }
                    shuffleArray(currentGroup);
                    edittedLevels = mergeArrays(edittedLevels, currentGroup);
                }
                return edittedLevels;
            }
        }
    }

    private int[] addNewLevelsToMap(int[] levelsMap) {
        // New groups start right after the saved length, and the saved order is kept unchanged in
        // front.
        int edittedLevelNum = levelsMap.length + 1;
        int[] edittedLevels = levelsMap;
        for (int k = edittedLevelNum; k < MAXIMUM_LEVEL; k += 10) {
            int[] currentGroup = new int[10];
            for (int i = 0; i < currentGroup.length; i++) {
                currentGroup[i] = k + i;
            }
            shuffleArray(currentGroup);
            edittedLevels = mergeArrays(edittedLevels, currentGroup);
        }
        return edittedLevels;
    }

    private void shuffleArray(int[] ar) {
        // Fisher–Yates shuffle done in place, so only the order within the passed group changes.
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     * Returns a new array holding A followed by B; both inputs are left as they were.
     */
    private int[] mergeArrays(int[] A, int[] B) {
        int[] C = new int[A.length + B.length];
        for (int i = 0; i < A.length; i++) {
            C[i] = A[i];
        }
        int l = A.length;
        for (int i = 0; i < B.length; i++) {
            C[i + l] = B[i];
        }
        return C;
    }
}
