/*
 * Tests for the pirate_go_round sketch. Each test gets a fresh sketch launched in its own window
 * by start() and disposed by close(). The tests drive it with posted key and mouse events and then
 * check its fields, screen pixels and song player. Helpers wait on frameCount so a posted event
 * can be handled on the animation thread before anything is asserted. Tests that call
 * updateCannonballs or checkCollisions directly call pause() first, so drawing does not move the
 * boats at the same time.
 */
import static org.junit.Assert.*;

import ddf.minim.AudioPlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

// Starts the sketch as main() does (under Xvfb, with the sound stand-in) and plays it by posting
// Processing's own key and mouse events, which reach keyPressed() / mousePressed() on its thread.
public class PirateGoRoundTest {

  pirate_go_round sketch;

  @Before
  public void start() throws Exception {
    sketch = new pirate_go_round();
    PApplet.runSketch(new String[] {"pirate_go_round"}, sketch);
    // Three drawn frames mean setup has finished loading images, fonts and the song before any
    // test reads them.
    frames(3);
  }

  @After
  public void close() {
    // Halting the draw loop before disposal keeps the animation thread from drawing into a closing
    // window.
    sketch.noLoop();
    sketch.dispose();
    ((PApplet) sketch).frame.dispose();
  }

  /**
   * Polls every 5 ms until frameCount has risen by n, failing after 10 seconds; for example, at
   * frame 40 with n = 2 it returns once frame 42 has been reached.
   */
  void frames(int n) throws Exception {
    int end = sketch.frameCount + n;
    for (long t = System.currentTimeMillis() + 10000; sketch.frameCount < end; ) {
      assertTrue("sketch stopped drawing", System.currentTimeMillis() < t);
      Thread.sleep(5);
    }
  }

  void keys(String keys) throws Exception {
    for (char k : keys.toCharArray()) {
      // Key code 0 with the character in the key slot; two frames let the queued event be
      // dispatched before the next character is posted.
      sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, k, 0));
      frames(2);
    }
  }

  void click() throws Exception {
    // A left press at (300, 300), the horizontal middle of the 600-wide window.
    sketch.postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 300, 300, PConstants.LEFT, 1));
    frames(2);
  }

  // A row of the last finished frame, read while drawing is held.
  int[] row(int y) throws Exception {
    pause();
    int[] row = sketch.get(0, y, sketch.width, 1).pixels;
    // pause() left drawing stopped, so it is restarted here.
    sketch.loop();
    return row;
  }

  boolean whiteAcross(int y) throws Exception {
    int[] row = row(y);
    // Only x from 200 to 399, the middle third of the window, is scanned for opaque white.
    for (int x = 200; x < 400; x++) {
      if (row[x] == 0xFFFFFFFF) return true;
    }
    return false;
  }

  // True while the player moves on through the song (a closed one may finish the buffer it is on).
  boolean advancing(AudioPlayer song) throws Exception {
    Thread.sleep(100);
    int at = song.position();
    Thread.sleep(300);
    // The position is sampled 300 ms apart, and any change counts as advancing.
    return song.position() != at;
  }

  // Stops the animation thread so that rules can be checked on the sketch's own boats.
  void pause() throws Exception {
    sketch.noLoop();
    // The sleep lets a frame that is already being drawn finish before the caller touches shared
    // state.
    Thread.sleep(200);
  }

  @Test
  public void startShowsTheIntroWithEverythingLoaded() throws Exception {
    assertEquals(600, sketch.width);
    assertEquals(550, sketch.height);
    assertTrue(sketch.gamebeginning);
    assertFalse(sketch.gameend);
    // Red starts at angle 0 and blue at π, on opposite sides of the circle.
    assertEquals(0, sketch.redboat.location, 0);
    assertEquals(PApplet.PI, sketch.blueboat.location, 0);
    assertEquals(0, sketch.redboat.damage + sketch.blueboat.damage);
    for (Object loaded : new Object[] {sketch.backgroundland, sketch.backgroundwaves, sketch.backgroundframe,
        sketch.explanation, sketch.bluebar, sketch.redbar, sketch.bluefill, sketch.redfill, sketch.skull,
        sketch.redimage, sketch.blueimage, sketch.deadboat, sketch.helvetica, sketch.helveticasmall,
        sketch.helveticalittlest, sketch.piratesong}) {
      assertNotNull(loaded);
    }
  }

  @Test
  public void clickPlaysAndStopsTheMusic() throws Exception {
    click();
    assertTrue(sketch.songplaying);
    assertTrue(sketch.piratesong.isPlaying());
    click();
    assertFalse(sketch.songplaying);
    assertFalse(sketch.piratesong.isPlaying());
  }

  @Test
  public void cannonballHitsOnlyWhereItLands() throws Exception {
    pause();
    // Straight across, both ways over the 0/2π seam: one point, once.
    sketch.redboat.fire();
    sketch.blueboat.fire();
    for (int i = 0; i < 60; i++) {
      sketch.updateCannonballs(sketch.redboat);
      sketch.updateCannonballs(sketch.blueboat);
    }
    // Although both balls are updated 60 times, each boat has taken exactly one point.
    assertEquals(1, sketch.blueboat.damage);
    assertEquals(1, sketch.redboat.damage);
    // Blue 1.2 rad away from where red's ball lands.
    sketch.blueboat.location = PApplet.PI + 1.2f;
    sketch.redboat.fire();
    for (int i = 0; i < 60; i++) {
      sketch.updateCannonballs(sketch.redboat);
    }
    // Blue is 1.2 rad from where red's ball lands, so its damage stays at the 1 it already had.
    assertEquals(1, sketch.blueboat.damage);
  }

  @Test
  public void spaceStartsPlayAndThenTogglesTheGuide() throws Exception {
    // Before play starts, the pixel at x 21 in row 24 is not the blue bar colour; after space, the
    // bars are drawn there.
    assertNotEquals(sketch.ourblue, row(24)[21]);
    keys(" ");
    assertFalse(sketch.gamebeginning);
    assertTrue(sketch.explanationon);
    int[] bars = row(24);
    assertEquals(sketch.ourblue, bars[21]);
    // With width 600, this reads x 456 inside the red bar.
    assertEquals(sketch.ourred, bars[sketch.width - 144]);
    keys(" ");
    assertFalse(sketch.explanationon);
    keys(" ");
    assertTrue(sketch.explanationon);
  }

  @Test
  public void steeringKeysSetEachBoatsSpeedOnlyDuringPlay() throws Exception {
    // Steering keys pressed during the intro leave both speeds at zero.
    keys("dl");
    assertEquals(0, sketch.blueboat.velocity + sketch.redboat.velocity, 0);
    keys(" ");
    steer(sketch.blueboat, "d", "s", "a");
    steer(sketch.redboat, "l", "k", "j");
  }

  void steer(pirate_go_round.Boat boat, String up, String pause, String slow) throws Exception {
    keys(up);
    assertEquals(PApplet.PI / 180, boat.velocity, 1e-6);
    keys(up + up + up);
    // One press gives π/180; four presses are expected to give π/60, three steps, so extra presses
    // stop adding speed.
    assertEquals(PApplet.PI / 60, boat.velocity, 1e-6);
    keys(pause);
    assertEquals(0, boat.velocity, 0);
    keys(slow);
    assertEquals(PApplet.PI / 180, boat.velocity, 1e-6);
  }

  @Test
  public void firingKeysLaunchBallsThatHitTheBoatAcrossOnceAndGo() throws Exception {
    // The leading space starts play, then each of q, w, e, r launches one ball.
    keys(" qwer");
    assertEquals(4, sketch.blueboat.ammo.size());
    keys("uiop");
    assertEquals(4, sketch.redboat.ammo.size());
    frames(60);
    assertEquals(0, sketch.blueboat.ammo.size() + sketch.redboat.ammo.size());
    assertEquals(4, sketch.redboat.damage);
    assertEquals(4, sketch.blueboat.damage);
  }

  @Test
  public void rammingLocksTheBoatBehindAndCostsTheOneAhead() throws Exception {
    pause();
    // Red just ahead of blue across the seam.
    sketch.redboat.location = 0.1f;
    sketch.blueboat.location = 6.2f;
    // Across the seam the gap is about 2π − 6.2 + 0.1 ≈ 0.18 rad, with blue behind red and
    // closing.
    sketch.blueboat.velocity = PApplet.PI / 60;
    sketch.checkCollisions();
    sketch.checkCollisions();
    assertTrue(sketch.blueboat.locked);
    assertFalse(sketch.redboat.locked);
    assertEquals(0, sketch.blueboat.velocity, 0);
    assertEquals(PApplet.PI / 90, sketch.redboat.velocity, 1e-6);
    assertEquals(2, sketch.redboat.damage);
    // A locked boat cannot speed up.
    sketch.blueboat.speedup();
    assertEquals(0, sketch.blueboat.velocity, 0);
    // Blue ahead of red, then apart.
    sketch.blueboat.location = 1.0f;
    sketch.redboat.location = 0.8f;
    sketch.checkCollisions();
    assertTrue(sketch.redboat.locked);
    assertFalse(sketch.blueboat.locked);
    assertEquals(1, sketch.blueboat.damage);
    // Moving red 0.5 rad behind blue separates them, and one collision check clears the lock.
    sketch.redboat.location = 0.5f;
    sketch.checkCollisions();
    assertFalse(sketch.redboat.locked || sketch.blueboat.locked);
  }

  @Test
  public void sinkingEndsTheGameAndSpaceRestartsIt() throws Exception {
    keys(" ");
    keys(" ");
    click();
    // u makes red fire, so ammo.get(0) exists for the freeze check below.
    keys("dlu");
    AudioPlayer song = sketch.piratesong;
    pirate_go_round.Cannonball ball = (pirate_go_round.Cannonball) sketch.redboat.ammo.get(0);
    sketch.blueboat.damage = 27;
    frames(3);
    assertTrue(sketch.gameend);
    assertFalse(sketch.blueboat.drawyes);
    assertEquals(0, sketch.blueboat.velocity + sketch.redboat.velocity, 0);
    // The ball's distance is recorded to show it stays frozen while the game is over.
    float where = ball.distancePos;
    keys("dl");
    assertEquals(0, sketch.blueboat.velocity + sketch.redboat.velocity, 0);
    assertEquals(where, ball.distancePos, 0);
    // Row height/2 − 30 is row 245, where the GAME OVER text is expected to be white.
    assertTrue("GAME OVER is shown", whiteAcross(sketch.height / 2 - 30));
    keys(" ");
    assertTrue(sketch.gamebeginning);
    assertFalse(sketch.gameend);
    assertEquals(0, sketch.redboat.location, 0);
    assertEquals(PApplet.PI, sketch.blueboat.location, 0);
    assertEquals(0, sketch.redboat.damage + sketch.blueboat.damage);
    assertFalse(sketch.explanationon);
    assertTrue(sketch.songplaying);
    // Restarting stops the old player and replaces it with a new one that plays.
    assertFalse(advancing(song));
    assertNotSame(song, sketch.piratesong);
    assertTrue(advancing(sketch.piratesong));
  }

  @Test
  public void stopClosesTheMusic() throws Exception {
    click();
    assertTrue(advancing(sketch.piratesong));
    // Calling stop() directly must halt the song.
    sketch.stop();
    assertFalse(advancing(sketch.piratesong));
  }
}
