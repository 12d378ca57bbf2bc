package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// A cup race played from the menus: cup, car, race, points and the next race of the cup.
public class CupTest extends GameRun {

    @Test
    public void cupRaceGivesPointsAndLeadsToTheNextRace() throws Exception {
        toMenus();
        choose(1);
        assertEquals(75, section());
        choose(0);
        assertEquals(30, section());
        choose(0);
        waitSection(31);
        choose(0);
        assertEquals(71, section());
        // The left soft key starts the first race of cup 0.
        press(-6);
        waitState(9);
        RaceScene race = SceneRenderer.raceScene;
        assertEquals(RaceScene.cupTracks[0][0], race.currentTrack);
        finishRace();
        waitSection(79);
        // The player is slot 7, so its cup points must equal the points for its place.
        assertEquals(RaceScene.placePoints[race.placeIndex], race.cupPoints[7]);
        // Going on leads to the cup's second race, on the cup's second track.
        press(-6);
        assertEquals(71, section());
        assertEquals(1, race.cupRace);
        assertEquals(RaceScene.cupTracks[0][1], race.currentTrack);
    }
}
