package ir.elronex.game.jadvalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.securepreferences.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The level map's rules: places in order up to the next group of ten, each later group shuffled
 * within itself, saved and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private int[] savedMap() {
        return Arrays.stream(new SecurePreferences(context).getString("levelsMap", "").split("-"))
                .mapToInt(Integer::parseInt).toArray();
    }

    /**
     * Places 1..inOrder hold 1..inOrder; from there on each group of ten holds its own ten numbers,
     * and some group is out of order.
     */
    private static void assertMap(int[] map, int inOrder) {
        assertEquals(Settings.MAXIMUM_LEVEL, map.length);
        for (int i = 0; i < inOrder; i++) assertEquals(i + 1, map[i]);
        boolean shuffled = false;
        for (int i = inOrder; i < map.length; i += 10) {
            int[] group = Arrays.copyOfRange(map, i, i + 10);
            shuffled |= group[0] != i + 1 || group[9] != i + 10;
            Arrays.sort(group);
            for (int k = 0; k < 10; k++) assertEquals(i + 1 + k, group[k]);
        }
        assertTrue(shuffled);
    }

    @Test
    public void freshMapKeepsFirstTenAndIsReadBack() {
        Settings settings = new Settings(context);
        int[] map = savedMap();
        assertMap(map, 10);
        assertEquals(map[14], settings.getMapOfLevel(15));
        Settings again = new Settings(context);
        for (int level = 1; level <= map.length; level++) {
            assertEquals(map[level - 1], again.getMapOfLevel(level));
        }
    }

    @Test
    public void solvedLevelsBeforeTheFirstMapStayInOrder() {
        new Settings(context).saveLastSolvedLevel(23);
        new SecurePreferences(context).edit().remove("levelsMap").commit();
        new Settings(context);
        assertMap(savedMap(), 30);
        // Within the last group, the map still reaches the last level.
        new Settings(context).saveLastSolvedLevel(1035);
        new SecurePreferences(context).edit().remove("levelsMap").commit();
        assertEquals(1040, new Settings(context).getMapOfLevel(1040));
    }

    @Test
    public void shorterSavedMapIsExtendedAndSaved() {
        StringBuilder text = new StringBuilder("1");
        for (int i = 2; i <= 1000; i++) text.append('-').append(i);
        new SecurePreferences(context).edit().putString("levelsMap", text.toString()).commit();
        new Settings(context);
        assertMap(savedMap(), 1000);
    }
}
