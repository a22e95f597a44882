/*
 * Places a quarterback and a receiver through a Play's formation, gives the receiver a route of
 * points laid out in pixels from where its body starts, and runs ApplyForces then tick in two
 * batches of 40. After each batch it checks how far along the route the receiver has got, using
 * tolerances rather than exact positions, since the body follows the points under forces.
 */
package at.rennevik.physics2D;

import static at.rennevik.physics2D.FieldTest.PX;
import static at.rennevik.physics2D.FieldTest.at;
import static at.rennevik.physics2D.FieldTest.player;
import static at.rennevik.physics2D.FieldTest.players;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ralravan.playbook.data.Play;
import ralravan.playbook.data.Point;
import ralravan.playbook.graphics.GraphicsWorld;
import ralravan.playbook.graphics.UserImages.Team;

/**
 * A play run as the simulation runs it: ApplyForces, then a tick, 20 times a second at its top speed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi")
public class PlayerMotionTest {

    @Test
    public void receiverRunsHisRouteUpfieldAndOut() {
        GraphicsWorld w = players(player("qb", 0, 220), player("wr", 0, 190));
        Play play = new Play();
        at(play.formation, "qb", 0, 3);
        // The receiver starts 15 yards left of centre and 3 yards from the quarterback, so the two
        // bodies begin well apart.
        at(play.formation, "wr", -15, 0);
        w.setPlay(Team.Offense, play);
        Body wr = w.Offense.get(1);
        // Start position in whole pixels, the same units the route points are given in.
        int x0 = wr.positionFX().xFX / PX;
        int y0 = wr.positionFX().yFX / PX;
        // a route as a finger draws it, a point every 5 px: 200 px upfield, then 200 px out
        Play.PlayerRoute route = play.new PlayerRoute();
        route.PositionCode = "wr";
        Play.SubRoute stem = play.new SubRoute();
        for (int i = 0; i <= 40; i++) {
            // Counting from 0 puts the first point on the start itself; the corner is reached at i
            // = 40, at y0 - 200.
            stem.route.add(new Point(x0, y0 - 5 * i));
        }
        // Counting from 1 keeps the corner point from being added twice.
        for (int i = 1; i <= 40; i++) {
            stem.route.add(new Point(x0 + 5 * i, y0 - 200));
        }
        route.Routes.add(stem);
        w.playerRoutes.put("wr", route);
        for (int i = 0; i < 40; i++) {
            w.ApplyForces();
            w.tick();
        }
        // two seconds: most of the way up the stem
        assertEquals(x0, wr.positionFX().xFX / PX, 5);
        // Smaller y is upfield, so this is the distance run: more than 120 of the 200 px stem.
        assertTrue(y0 - wr.positionFX().yFX / PX > 120);
        for (int i = 0; i < 40; i++) {
            w.ApplyForces();
            w.tick();
        }
        // two more: round the corner and well out along the route
        assertTrue(y0 - wr.positionFX().yFX / PX > 180 && wr.positionFX().xFX / PX - x0 > 80);
    }
}
