import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PShape;

public class pirate_go_round extends PApplet {

  // variables
  Minim minim;
  AudioPlayer piratesong;

  Boat blueboat;
  Boat redboat;

  boolean gameend = false;
  boolean gamebeginning = true;
  boolean explanationon = true;
  boolean songplaying = false;

  int boatradius = 200;
  int frame; 
  int frameCountSinceBeginning;

  PShape backgroundwaves;
  PShape backgroundframe;
  PShape backgroundland;
  PShape explanation;

  PShape redimage;
  PShape blueimage;
  PShape deadboat;
  PShape redbar;
  PShape bluebar;
  PShape redfill;
  PShape bluefill;
  PShape skull;

  PFont helvetica;
  PFont helveticasmall;
  PFont helveticalittlest;

  int ourred = color(173,48,31);
  int ourblue = color(39,16,175);
  int backgroundblue = color(129,201,226);

  public void setup() {

    // basics
    size(600, 550); 
    smooth();
    rectMode(CENTER);
    textAlign(CENTER,CENTER);
      
    // music 
    minim = new Minim(this);
    piratesong = minim.loadFile("pirate-radio.wav");  
    // songplaying is not reset when setup() runs again on restart, so music that was on starts
    // again with the freshly loaded file.
    if (songplaying == true) {
      piratesong.play();
      piratesong.loop();
    } 
    
    // fonts
    helvetica = loadFont("HelveticaNeue-Bold-35.vlw");
    helveticasmall = loadFont("HelveticaNeue-Bold-20.vlw");
    helveticalittlest = loadFont("HelveticaNeue-Bold-16.vlw");
    textFont(helvetica);
      
    // background
    backgroundland = loadShape("background-land.svg");
    backgroundwaves = loadShape("background-waves.svg");
    backgroundframe = loadShape("frame.svg");
    
    // shapes
    bluebar = loadShape("bluebar.svg");
    redbar = loadShape("redbar.svg");
    bluefill = loadShape("bluefill.svg");
    redfill = loadShape("redfill.svg");
    skull = loadShape("skull.svg");
    explanation = loadShape("explanation.svg");
    
    // boats
    redimage = loadShape("redimage.svg");
    blueimage = loadShape("blueimage.svg");
    deadboat = loadShape("deadboat.svg");
    
    // Boats start on opposite sides: red at angle 0, right of centre, and blue at π, left of
    // centre.
    blueboat = new Boat(PI, blueimage);
    redboat = new Boat(0, redimage);
    
    gameend = false;
    gamebeginning = true;
    frameCountSinceBeginning = 0;
  }

  public void draw() {
    
    // background 
    shape(backgroundland,0,0);
    
    pushMatrix();
    // Translating to the centre and drawing at minus half the 600×550 canvas makes the waves scale
    // about the canvas centre.
    translate(width/2,height/2);
    scale(wavescale());
    shape(backgroundwaves,-300,-275);
    popMatrix();
    
    shape(backgroundframe,0,0);

    pushMatrix();
    
    // Move the origin to the pivot point
    translate(width/2, height/2);
    
    // first, update the boat positions, including cannonballs 
    blueboat.update();
    redboat.update();
    
    // Then have them be locked to the front of them they collide into them. This is necessary because the auto update makes it so that one runs OVER the other, which is not cool. 
    if (blueboat.locked) {
      redboat.drawBoat();
      blueboat.drawBoat();
    } else {
      blueboat.drawBoat();
      redboat.drawBoat();
    }  
    
    // Once the game ends, cannonballs are neither moved nor drawn.
    if (!gameend) {
      updateCannonballs(redboat);
      updateCannonballs(blueboat);
    }
    
    popMatrix();
    
    // Show the HUD
    if (!gamebeginning) {
      drawHUD();
      frameCountSinceBeginning++;
    }
    
    // check for collsisions. if they are about to occur (if they are within a boat's radius), then lock those boats. 
    checkCollisions();
    
    // draw the explanation/song button if the game hasn't ended and the guide is toggled on. 
    if ((!gameend) && (explanationon == true)) {
      shape(explanation,0,0);
      textFont(helveticalittlest);
      noStroke();
      fill(255,255,255);
      text("Press SPACE to toggle guide.",width/2,height-15,width,50);
      if (songplaying == false) {
        text("Click to play music.",width/2,height-35,width,50);    
      } else {
        text("Click to stop music.",width/2,height-35,width,50);
      }
    }
    
    // Draw beginning screen if not started
    if (gamebeginning) {
      drawIntroScreen();
    } 
    
    // Draw end screen if dead
    if (gameend) {
      drawDeathScreen();
    }
      
    
   
  }

  // Function to make waves move in and out. Make them scale down + up. 
  public float wavescale() {  
    // Scale swings between 0.9 and 1 with a period of 70π, about 220 frames.
    return map(cos(((float)frameCount)/35),-1,1,.90f,1);

  }

  // Shows two bars indiciating each boat health status. Red one for red boat, blue one for blue boat. Game ends when a boat dies. 
  public void drawHUD() {
    noStroke();  
    // 27 segments 4 px apart. Once damage reaches 27 the loop runs zero times and the skull is
    // drawn over the empty bar.
    for (int i = 0; i < (27-blueboat.damage); i++) {
      shape(bluefill,20+i*4,20);   
    }
      
    shape(bluebar,20,20);  
    // drawHUD runs only after the start, so endGame() is reached from here and never during the
    // intro.
    if (blueboat.damage >= 27) {
      shape(skull,20,15);
      
      // make the boat disappear. equivalent to killing em. 
      blueboat.drawyes = false;
      // end the game obviously. 
      endGame();
    }
    
    for (int i = 0; i < (27-redboat.damage); i++) {
      shape(redfill,width-145+i*4,20);
    }
    shape(redbar,width-145,20);
    
    if (redboat.damage >= 27) {
      shape(skull,width-145,15);
      
      // make the boat disappear. equivalent to killing em. 
      redboat.drawyes = false;
      // end the game obviously. 
      endGame();  
    
    }
      
  }

  // Show a game over screen with restart instructions. 
  public void drawDeathScreen() {
    noStroke();
    fill(255,255,255);
    textFont(helvetica);
    text("GAME OVER",width/2,height/2-30,width,height);
    textFont(helveticasmall);
    text("Press SPACE to restart",width/2,height/2,width,height);

  }
      
  // Show an intro screen with some basic instructuctions. 
  public void drawIntroScreen() {
    noStroke();
    fill(255,255,255);
    textFont(helvetica);
    text("WELCOME",width/2,height/2-30,width,height);
    textFont(helveticasmall);
    text("Press SPACE to start",width/2,height/2,width,height);
  }


  // Find whether they are about to hit each other. 
  public void checkCollisions() {
    // True when red is just ahead of blue. Blue stops and is marked locked, and red takes one
    // point of damage on every frame the overlap lasts.
    if (aboutToHit(redboat,blueboat)) {
      // first, mark these boats as locked. it's like footloose.    
      blueboat.locked = true;    
      // Then, bring down its speed to 0. 
      blueboat.velocity = 0;
      // Then bring up the speed of the other boat. To represent attack. 
      redboat.speedup();
      // Then, make the red boat take damage
      redboat.takedamage();    
    } else {   
      blueboat.locked = false;
    }    
    
    if (aboutToHit(blueboat,redboat)) {
      // first, mark these boats as locked. it's like footloose.    
      redboat.locked = true;    
      // Then, bring down its speed to 0. 
      redboat.velocity = 0;
      // Then bring up the speed of the other boat. To represent attack. 
      blueboat.speedup();
      // Then, make the blue boat take damage
      blueboat.takedamage();
    } else {
      redboat.locked = false;
    }
  }
    
  // find out if two boats will collide if they keep moving at the same speed. 
  public boolean aboutToHit(Boat boat1, Boat boat2) {
    // boat1 counts as about to hit when it is less than π/10 (18°) ahead of boat2 in the direction
    // of travel. specialMinus wraps the gap across the 0/2π seam, e.g. red at 0.1 and blue at 6.2
    // gives 0.1 − 6.2 + 2π ≈ 0.18, which still counts.
    if (specialMinus(boat1.location, boat2.location) < PI/10) {
      // are we within the length of one boat ie. within the radius? 
      return true;     
    } else {
      return false; 
    }
  }

  public void endGame() {
    gameend = true;
    redboat.velocity = 0;
    blueboat.velocity = 0;
    
  }

  public void keyPressed() {
    
    // Steering and firing keys only work between the start and the end of a game.
    if (!gameend) {
      if (!gamebeginning) {
        // blue boat keys
        if (key == 'd') {
          blueboat.speedup();
        } else if (key == 's') {
          blueboat.pause();
        } else if (key == 'a') {
          blueboat.slowdown();
        } else if ((key == 'q') || (key == 'w') || (key == 'e') || (key == 'r')) {
          blueboat.fire();
        }

        // red boat keys
        else if (key == 'l') {
          redboat.speedup();
        } else if (key == 'k') {
          redboat.pause();
        } else if (key == 'j') {
          redboat.slowdown();
        } else if ((key == 'u') || (key == 'i') || (key == 'o') || (key == 'p')) {
          redboat.fire();
        }


      }
    }

    // Because of the else-if chain, the press that starts the game does not also toggle the guide.
    if (key == ' ') {
      if (gamebeginning) {
        gamebeginning = false;
      } else if (gameend) {
        // The current player is closed before setup() loads a new one. explanationon and
        // songplaying keep their values.
        piratesong.close();
        minim.stop();
        setup();
      } else if ((!(gamebeginning)) && (!(gameend))) {
        if (explanationon) {
          explanationon = false;
        } else {
          explanationon = true;
        }

      }
    }
  }
    
  public void mousePressed() {
    if (songplaying ==false) {
      piratesong.play();
      piratesong.loop();
      songplaying = true;
    } else {
      piratesong.pause();
      songplaying = false;
    }
  }

  // Determine whether a value is close to the center, with a certain tolerance. 
  public boolean within(float value, float tolerance, float center) {
    if ((center-tolerance)<value && value<(center+tolerance)) {
      return true;
    } else {
      return false;
    }
  }

  // Sometimes you need to do subtraction for angles, but you don't need it to be cyclical because then you would be needlessly going in a full circle around. This accounts for that....makes it so that it's an angle between 0 and 2pi.
  public float specialMinus(float first, float second) {
    float answer = first - second;

    // Adding 2π once is enough only because boat locations are kept in [0, 2π) by update().
    if (answer<0) {
      answer = answer + TWO_PI;
    } 
    return answer;
  }

  // Same as above, only accounts for adding things that should go outside the bounds of the circle. 
  public float specialPlus(float first, float second) {  
    float answer = first + second;

    if (answer>TWO_PI) {
      answer = answer - TWO_PI;
    } 
    return answer;

  }

  // Determines whether an angle is within another angle. Same as the other special functions, but now this makes sure it accounts for angles later on on the circumference that are close by.
  public boolean specialWithin(float startangle, float tolerance, float endangle) {
    if ((tolerance > specialMinus(endangle, startangle)) || ((tolerance > specialMinus(startangle, endangle)))) {
      return true;
    } else {
      return false;
    }
  }

  public void stop() {
    // Audio is released before the sketch itself stops.
    piratesong.close();
    minim.stop();
    super.stop();
  }

  class Boat {

    int damage;
    float location;
    ArrayList ammo;
    float velocity;
    PShape boatpic;
    boolean locked;
    boolean drawyes = true;

    Boat(float startlocation, PShape startpicture) {
      location = startlocation;
      damage = 0;
      ammo = new ArrayList();
      velocity = 0;
      boatpic = startpicture;
      locked = false;
    }

    // changing the boat's velocity
    public void speedup() {
      if (!(locked)) {
        // Each press adds 1° per frame, capped at 3° per frame (π/60). A locked boat ignores it.
        velocity = velocity + PI/180;
        // Check for constraints - like if it's over the max speed or below the min speed - to make sure it stays within those boundaries. 
        velocity = constrain(velocity, 0, PI/60);
      }

    }

    public void pause() {
      velocity = 0;
    }

    public void slowdown() {
      // Sets exactly 1° per frame whatever the current speed, so from a standstill this starts the
      // boat moving.
      velocity = PI/180;
    }

    // Shoot a cannonball. 
    public void fire() {
      Cannonball cannonball = new Cannonball(this);
      ammo.add(cannonball);
    }

    public void takedamage() {
      damage = damage + 1;
    }

    // Instead of just doing a position change after a certain amt of time has passed, we'll know when to change positions because we know when the system is updated. 
    // So, yes, FPS matters. 
    public void update() {

      // move the entire ships. velocity will be in radians per frame.
      location += velocity;
      // Velocity is never negative, so the remainder keeps location in [0, 2π), which specialMinus
      // relies on.
      location%=TWO_PI;
    }

    // Draw boat on Canvas
    public void drawBoat() {

      if (drawyes == true) {
        pushMatrix();
        // With the y axis pointing down, a negative rotation turns increasing location into
        // counterclockwise movement on screen.
        rotate(-location);
        translate(boatradius, 0);
        shape(boatpic, 0, 0);
        popMatrix();
      }
    }


    public void shoot() {
    }
  }


  class Cannonball {
    int onfirecounter = 12;
    float radialPos;
    float distancePos;
    boolean markedfordeletion = false;
    boolean spent;

    // The cannin spits out the cannonball where it is right now, at that pos. 
    Cannonball(Boat person) {
      spent = false;
      // The ball starts on the boats' track at radius boatradius, π/16 behind the firing boat's
      // angle.
      radialPos = person.location - (PI/16);
      distancePos = boatradius;
    }

    // pretty much, getting the cannonball to "fly" towards the ship. 
    public void update() {

      distancePos = distancePos-8;

      // actually a radius, but you know..it's a circle idgaf its all relative yo. Anyways, if it's hit the water and sunk to deep blue sea depths, then peace it. 
      if (distancePos < -(boatradius+10)) {
        markedfordeletion = true;
      }

      // distancePos < RADIUS + boatfrontangle
      if (distancePos < 5-boatradius) {      
        // Then check to see if the angles are close for each boat, then if it hits, make the boat take damage. this can be tweaded to perhaps elaborate on with sinking ships or whatever. 
        if (specialWithin(radialPos, PI/14, specialPlus(redboat.location, PI)) && !spent) {
          redboat.takedamage();
          spent = true;
        } 

        if (specialWithin(radialPos, PI/14, specialPlus(blueboat.location, PI)) && !spent) {
          blueboat.takedamage();
          spent = true;
        }
      }

    }

    // draw the cannonball at its radial position. 
    public void drawBall() {    

      // Draw on canvas
      pushMatrix();
      rotate(-radialPos);    
      translate(distancePos, 0);
      println(distancePos);
      if (spent) {
        fill(255,0,0);
      } else {
        fill(0,0,0);
      }
      ellipse(0, 0, 5, 5);
      popMatrix();
    }


  }


  // Cannon Ball Update/hit detection method(s)
  public void updateCannonballs(Boat boat) {

    // This handles everything it needs to. 
    for (int i = 0; i<boat.ammo.size(); i++) {
      Cannonball cannonball = (Cannonball) boat.ammo.get(i);

      cannonball.update();

      if (cannonball.markedfordeletion == true) {
        // Stepping i back keeps the element that slid into slot i from being skipped.
        boat.ammo.remove(i);
        i--;
      } else {
        cannonball.drawBall();
      }
    }
  }

  public static void main(String[] args) {
    PApplet.main(new String[]{"--bgcolor=#FFFFFF", "pirate_go_round"});
  }
}
