/*
 * Plays a championship race from the menus. It picks the first level and race, waits for the race
 * (state 9), forces the player across the line on the last lap, and leaves the results with the
 * left soft key. It then checks that the prize for the player's finishing place is stored as the
 * best prize of level 0, race 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A championship race played from the menus: level, race, result and its prize money.
public class ChampionshipTest extends GameRun {

    @Test
    public void championshipRaceRecordsItsPrizeMoney() throws Exception {
        toMenus();
        choose(0);
        assertEquals(40, section());
        choose(0);
        assertEquals(41, section());
        choose(1);
        assertEquals(41, section());
        choose(0);
        waitSection(47);
        choose(0);
        assertEquals(42, section());
        press(-6);
        waitState(9);
        RaceScene race = SceneRenderer.raceScene;
        // The race that loads must be the track listed at index 2 of the first level's
        // requirements.
        assertEquals(RaceScene.levelRequirements[0][2], race.currentTrack);
        finishRace();
        waitState(10);
        assertEquals(55, section());
        press(-6);
        waitState(8);
        assertEquals(RaceScene.placePrizes[race.placeIndex], race.bestPrizes[0][0]);
        assertTrue(section() == 47 || section() == 54);
    }
}
