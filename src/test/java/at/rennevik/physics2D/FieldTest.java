/*
 * Loads the app's field world from its raw resource, wraps it in a GraphicsWorld with bodies made
 * from Player records, and places those bodies with Formations whose positions are given in yards
 * from the field's centre. The test checks the pixel positions the placement produces, then pushes
 * an offensive and a defensive player into each other and steps the world to see the heavier one
 * win. Robolectric supplies the Android resources and screen configuration. The helpers here are
 * static so that PlayerMotionTest can reuse them.
 */
package at.rennevik.physics2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.rennevik.physics2D.util.FXVector;
import at.rennevik.physics2D.util.PhysicsFileReader;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ralravan.playbook.R;
import ralravan.playbook.data.Formation;
import ralravan.playbook.data.Player;
import ralravan.playbook.data.Point;
import ralravan.playbook.data.Settings;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages;
import ralravan.playbook.graphics.UserImages.Team;

/**
 * The app's world, built as its fragments build it: res/raw/field, a GraphicsWorld at scale 5 (15 px a yard),
 * players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class FieldTest {

    static final int PX = 4096;

    /**
     * Only code, team and weight vary; speed, quickness and strength are all fixed at 2, so
     * players differ by weight alone.
     */
    static Player player(String code, int team, int weight) {
        Player p = new Player();
        p.PositionCode = code;
        p.team = team;
        p.weight = weight;
        p.speed = 2;
        p.quickness = 2;
        p.strength = 2;
        return p;
    }

    static World field() {
        // Each call reads the resource afresh, so every test gets a new world; the file holds a
        // single body, as the first assertion checks.
        return World.loadWorld(new PhysicsFileReader(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.field)), new UserImages());
    }

    static GraphicsWorld players(Player... players) {
        GraphicsWorld w = new GraphicsWorld(field(), 1f);
        w.setScreenInfo(160f, 5, 5, Settings.NUMPLAYERS.STANDARD_11);
        w.setPlayers(Arrays.asList(players));
        w.createPlayers();
        return w;
    }

    /**
     * @param x yards right of the field's centre
     * @param y yards down from it
     */
    static Formation.PlayerPosition at(Formation f, String code, int x, int y) {
        // PlayerPosition is an inner class, so it is created through the formation it belongs to,
        // and this helper also adds it to that formation's Positions.
        Formation.PlayerPosition p = f.new PlayerPosition();
        p.PositionCode = code;
        p.Location = new Point(x, y);
        f.Positions.add(p);
        return p;
    }

    @Test
    public void playersArePlacedOnTheFieldAndKeepTheirOwnWeight() {
        assertEquals(1, field().getBodyCount());
        GraphicsWorld w = players(player("center", 0, 500), player("rdt", 1, 100));
        Formation offense = new Formation();
        at(offense, "center", 0, 0);
        w.setFormation(Team.Offense, offense);
        Formation defense = new Formation();
        at(defense, "rdt", 0, -3);
        w.setFormation(Team.Defense, defense);
        Body center = w.Offense.get(0);
        Body rdt = w.Defense.get(0);
        // At 15 px a yard the centre, at yards (0, 0), lands on pixel (400, 375); the tackle, 3
        // yards up, lands 45 px higher, at 375 - 45 = 330.
        assertEquals(400 * PX, center.positionFX().xFX);
        assertEquals(375 * PX, center.positionFX().yFX);
        assertEquals(330 * PX, rdt.positionFX().yFX);
        // they run into each other as fast: the heavy centre drives the light tackle back
        center.applyAcceleration(new FXVector(0, -1000));
        rdt.applyAcceleration(new FXVector(0, 1000));
        for (int i = 0; i < 20; i++) {
            w.tick();
        }
        // Smaller y is up the screen, so a tackle above its start and still moving up has been
        // driven back, even though it was accelerating down toward the centre.
        assertTrue(rdt.positionFX().yFX < 330 * PX && rdt.velocityFX().yFX < 0);
    }
}
