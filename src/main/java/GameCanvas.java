/*
 * A full-screen phone game canvas that draws every screen and also runs the game. The constructor
 * starts a background thread that loops forever. While the midlet's shared gameState is the game
 * screen and a round is live, that thread moves the hero, the four enemies and the camera, checks
 * the timer, game-over and exit conditions, and asks for a repaint. paint switches on the same
 * gameState to draw the splash, sound prompt, title, sliding menu, help, high-score list, or the
 * game with its pause and result overlays. keyPressed and keyReleased set the hero's mode, facing
 * and step fields, which the loop and the draw methods then read. They also drive the menu, whose
 * choices handleMenuSelect turns into page changes, forms, or a new game through startLevel.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas so drawing covers the whole display, and implements Runnable so the
 * constructor can start the frame loop on a thread of its own.
 */
public final class GameCanvas
        extends FullCanvas
        implements Runnable {

  /**
   * Small monospace font that drawHelp and drawResult set before writing their text lines.
   */
  public Font bigFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                     Font.SIZE_SMALL);
  /**
   * Small tile laid on a 10-pixel grid across the screen behind the pause, quit and result
   * overlays; it is loaded only with the menu image set.
   */
  public Image msgBackground;

  /**
   * Index of the current level; startLevel sets jewelsRequired only when it is 0, and the
   * exit-zone test in run widens for index 2.
   */
  public int levelIndex = 0;

  /**
   * Values for resultState, which drawResult switches on: -1 game over, 0 win, 1 level intro, 2
   * game over with a qualifying score.
   */
  static final byte RESULT_GAMEOVER = -1;

  static final byte RESULT_WIN = 0;

  static final byte RESULT_NEXT_LEVEL = 1;

  static final byte RESULT_HIGH_SCORE = 2;

  /**
   * The owning midlet; assigned in the constructor just before the frame thread starts.
   */
  public BappiDa midlet;

  static final byte SLIDE_LEFT = 0;

  static final byte SLIDE_RIGHT = 1;

  /**
   * Phase of the menu label slide animated in run: SLIDE_LEFT while slideOffset grows and the old
   * label narrows, SLIDE_RIGHT while it shrinks and the new label widens.
   */
  public byte slidePhase = SLIDE_LEFT;

  /**
   * Action ids: menuNext maps each page and label to one of these, and handleMenuSelect switches
   * on the result.
   */
  static final byte MENU_NEWGAME = 0;

  static final byte MENU_ABOUT = 1;

  static final byte MENU_HELP = 2;

  static final byte MENU_SETTING = 3;

  static final byte MENU_LEADER = 4;

  static final byte MENU_EXIT = 5;

  static final byte MENU_ON = 6;

  static final byte MENU_OFF = 7;

  static final byte MENU_HIGHSCORE = 8;

  static final byte MENU_SERVER = 9;

  /**
   * Selected label on the current page, an index into the menuLabels, menuTargets and menuNext
   * rows for menuPage.
   */
  public byte menuIndex;

  /**
   * Current menu page, a row of the menu tables; handleMenuSelect and goBack move between pages,
   * and keyPressed sets it to 3 after a qualifying game over.
   */
  public byte menuPage;

  /**
   * Page ids for menuPage; PAGE_HIGH is the Local/Server row.
   */
  static final byte PAGE_TITLE = 0;

  static final byte PAGE_SETTING = 1;

  static final byte PAGE_HIGH = 2;

  /**
   * Fixed layout size in pixels; drawing and camera code use these instead of getWidth and
   * getHeight, except drawHighScores and the clip resets in drawNumber and drawRepeatedStrip.
   */
  public int screenWidth = 128;

  public int screenHeight = 160;

  public Image logo;

  public Image splashImage;

  public Image arrowLeft;

  public Image arrowRight;

  /**
   * Hero bounds in 8-pixel cells, passed to setBounds as 40 by 400 pixels.
   */
  public int cellsWide = 5;

  public int cellsHigh = 50;

  public Image strip;

  /**
   * Font for the title, the menu and the pause text.
   */
  public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                                       Font.SIZE_SMALL);

  /**
   * Fields initialise in textual order, so smallFont already exists here; moving this line above
   * it would read a null font.
   */
  public int fontHeight = smallFont.getHeight();
  public Image menuStrip;
  /**
   * Number of rows the menu's scroll bookkeeping in keyPressed treats as visible.
   */
  public byte visibleRows;
  /**
   * True while the level intro is up; paint then draws drawResult over the game, and showNotify
   * does not resume play.
   */
  public boolean showTitle = true;
  public Image menuText;
  /**
   * Frame counter that run increments once per loop and wraps from 100 to 0; it times the blinking
   * text, the splash delay and the game timer.
   */
  public byte blinkFrame;
  public byte moveDelta;
  /**
   * Background scroll offset, set by updateCamera to minus a quarter of the camera x.
   */
  public int parallax;

  /**
   * Soft-key labels that paint draws at the bottom corners; keyPressed treats a soft key as a
   * command only when its label is not the "" literal.
   */
  public String leftText = "";

  public String rightText = "";

  /**
   * Score that checkHighScore reads from the canvas it is given.
   */
  public int lastScore;
  /**
   * Set by checkQualifies: true when the score beats at least one stored entry.
   */
  public boolean scoreQualifies;
  public boolean soundOn = false;
  public String playerName = "No Name";
  /**
   * Caps cursorY on the high-score screen: DOWN lets cursorY reach 5 minus this value, which is 1
   * with the default of 4.
   */
  public byte cursorLimit = 4;

  /**
   * When true, keyPressed lets every key past its busy-hero filter.
   */
  public boolean blocked;

  /**
   * A menu label slide is in progress; run animates it, and keyPressed ignores LEFT and RIGHT in
   * the menu until it ends.
   */
  public boolean sliding;
  /**
   * Quit confirmation is showing, either on the menu after Exit or in the paused game; the pause
   * menu's UP and DOWN are ignored while it is set.
   */
  public boolean quitPrompt;
  /**
   * Pause overlay is showing; while it is set, drawPlayer and drawEnemy stop advancing frames and
   * keyReleased ignores keys.
   */
  public boolean paused;
  /**
   * Round is running; run steps the game only while this is true and gameState is the game screen.
   */
  public boolean gamePlaying;
  /**
   * Round ended by game over or a win; paint then draws the result overlay.
   */
  public boolean roundOver = false;
  /**
   * First visible menu label for scrolling; it is reset together with menuIndex on page changes.
   */
  public byte scrollTop;
  /**
   * Direction of the last menu slide, DIR_LEFT or DIR_RIGHT; it picks which arrow slot lights up
   * and which neighbour is the old label.
   */
  public byte slideDirection = 0;
  static final byte DIR_LEFT = 0;
  static final byte DIR_RIGHT = 1;
  /**
   * Camera step in pixels; centerCamera and followCamera round positions down to multiples of it.
   */
  public int gridSize = 4;

  /**
   * Counts the frames the hero has stayed stunned; updateStates clears the stun once the count
   * reaches 3.
   */
  public int moveCount = 0;

  /**
   * Geometry of the two attack-effect frames in the hero image: origin and size are indexed by
   * frameCounter modulo 2, and attackX/attackY give the offset from the hero for facing 0 and
   * facing 1.
   */
  public int hitOffsetX[] = {
    0, 0
  };
  public int hitOffsetY[] = {
    48, 63
  };
  public int hitWidth[] = {
    48, 47
  };
  public int hitHeight[] = {
    15, 19
  };
  public int attackX[] = {
    31, -46
  };
  public int attackY[] = {
    10, 10
  };
  /**
   * Horizontal reach in pixels for hits in both directions; checkEnemyHits and the hero's attack
   * in keyPressed also need a vertical gap under 8 pixels.
   */
  public int hitRangeX = 62;
  public Image hero;

  public Image enemy;

  public Image hudImage;

  public Image lifeIcon;

  public Image fontImage;

  public Image enemy2Image;

  /**
   * Round results: bonusTime and totalScore belong to one round and are set by updateScore, while
   * score adds up the totals of every round.
   */
  public int bonusTime = 0;
  public int totalScore = 0;
  public int score = 0;

  /**
   * Parent page for each menu page, read by goBack; as initialised, every entry is 0, so Back
   * leads to the top page.
   */
  public byte parentPage[] = {
    0, 0, 0, 0
  };
  /**
   * Label selected when a page is entered; every entry is zero.
   */
  public byte firstIndex[] = {
    0, 0, 0, 0
  };
  /**
   * Round length in timer ticks; run takes one tick on frames where blinkFrame is a multiple of 8,
   * which is 13 of every 100 frames (0, 8, ..., 96).
   */
  public int maxTimer = 180;
  public int timer = maxTimer;
  /**
   * Exit zone: the hero must pass winX (winX - 32 on level index 2) and winY while the gate is
   * open to win.
   */
  public int winX = 475;
  public int winY = 392;
  /**
   * Jewels needed to open the exit gate; run compares level.meterCount with it every frame.
   */
  public int jewelsRequired;

  /**
   * Pixels the label clip closes in from each side during a slide; it moves in steps of 18.
   */
  public byte slideOffset;

  /**
   * Labels for each menu page; only their counts are used here, because the visible text comes
   * from rows of menutext.png chosen by menuTargets.
   */
  public String[][] menuLabels = {
    {"New Game", "About", "Instructions", "Setting", "High Scores", "Exit"},
    {"On", "Off"},
    {"Local", "Server"}
  };

  // row of each label inside menutext.png
  public byte[][] menuTargets = {
    {0, 6, 5, 2, 1, 7},
    {3, 4},
    {8, 9}
  };

  // action run by each label
  public byte[][] menuNext = {
    {0, 1, 2, 3, 8, 5},
    {6, 7},
    {8, 9}
  };

  /**
   * Selected label and scroll row saved per page before leaving it; sized to the three label rows.
   */
  public byte savedIndex[] = new byte[menuLabels.length];
  public byte savedScroll[] = new byte[menuLabels.length];
  /**
   * Set when key 6 (right) or key 4 (left) is released during play; updateStates uses them to end
   * a walk, and the hero's engaged flag clears them.
   */
  public boolean leftReleased;
  public boolean rightReleased;

  /**
   * Item ids per level, ten for each, that startLevel hands to level.setItemIds.
   */
  public int levelSpawn[][] = {
    {
      14, 14, 15, 15,
      9, 9, 4, 4, 13, 13
    },
    {
      31, 31, 21, 21, 20, 20, 30, 30, 29, 29
    },
    {
      48, 63, 14, 21,
      15, 15, 13, 62, 47, 11
    },
    {
      30, 30, 35, 35, 29, 29, 53, 53, 36, 36
    }
  };
  /**
   * Reloads the score store, copies its first five names and scores into the private arrays, sorts
   * the copy from high to low and lists it; a load failure is printed and the arrays are drawn as
   * they are.
   */
  public final void drawHighScores(Graphics g) {

    try {
      midlet.scores.load();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Copies five entries, so the store must hold at least five.
    for (int i = 0; i < 5; i++) {
      scoreNames[i] = midlet.scores.names[i];
      scoreValues[i] = midlet.scores.scores[i];
    }
    // Counts the leading non-null names, stopping at 5; the pre-increment ends the loop exactly
    // when the count reaches 5, without reading index 5. Example: names {a, b, null, ...} give 2.
    int nCount = 0;
    while (scoreNames[nCount] != null && ++nCount != 5)
      ;

    // Exchange sort over the counted entries, largest score first; names move with their scores.
    // Example: {10, 30, 20} becomes {30, 10, 20} when x=0 swaps with y=1, then {30, 20, 10} at
    // x=1.
    for (int x = 0; x < nCount - 1; x++) {
      for (int y = x + 1; y < nCount; y++) {
        if (scoreValues[y] > scoreValues[x]) {
          int t = scoreValues[x];
          scoreValues[x] = scoreValues[y];
          scoreValues[y] = t;
          String s = scoreNames[x];
          scoreNames[x] = scoreNames[y];
          scoreNames[y] = s;
        }
      }
    }
    // Fills the page, then draws a black 20-pixel band for the heading.
    g.setColor(0xba, 0x45, 0x63);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 0);

    g.fillRect(0, 0, getWidth(), 20);

    g.setColor(255, 170, 0);

    Font heading = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // Centres the heading using the width of the text plus a trailing space, so it sits half a
    // space left of true centre.
    int headingX = (getWidth() >> 1) - (heading.stringWidth(
      "High Score ") >> 1);
    g.setFont(heading);
    g.drawString("High Score", headingX, 8,
                 Graphics.TOP | Graphics.LEFT);

    Font unselected = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                                   Font.SIZE_SMALL);
    g.setFont(unselected);
    g.setColor(0xff, 0xaa, 0);

    int offset = 0;
    int x = 5;
    // An empty first slot means there is nothing to list; the method returns early, and the
    // soft-key labels are still painted afterwards.
    if (scoreNames[0] == null) {
      g.drawString("NO SCORES EXIST", screenWidth / 2, screenHeight / 2 - 10,
                   Graphics.TOP | Graphics.HCENTER);
      return;
    }
    // Rows start at y 30 and step 15 pixels, with the name at x 5 and the score at two thirds of
    // the width; null slots are skipped without leaving a gap.
    int lineHeight = 15;
    offset = 30;
    for (int i = 0; i < 5; i++) {
      if (scoreNames[i] != null) {
        g.drawString(scoreNames[i], x, offset, Graphics.TOP | Graphics.LEFT);
        g.drawString(":" + scoreValues[i], getWidth() * 2 / 3, offset,
                     Graphics.TOP | Graphics.LEFT);
        offset += lineHeight;
      }

    }
  }

  /**
   * Sets scoreQualifies to whether scr beats any stored score, returning at the first such entry.
   * Example: stored {50, 40, 30, 0, 0} with scr 35 gives false, false, then true at index 2. A
   * zero score against zero entries stays false, and an empty store leaves the flag unchanged.
   */
  public final void checkQualifies(int scr) {
    // A local view of the stored scores, so drawHighScores keeps sorting its own copy.
    int[] scoreValues = midlet.scores.scores;
    for (int i = 0; i < scoreValues.length; i++) {
      if (scr > scoreValues[i]) {
        scoreQualifies = true;
        return;
      }
      else
        scoreQualifies = false;
    }
  }

  /**
   * Working copies sorted by drawHighScores; checkHighScore points them at the store's own arrays.
   */
  private String[] scoreNames = new String[5];
  private int[] scoreValues = new int[5];
  public boolean isHighScore = false;

  /**
   * Searches the store for an entry whose name equals name and whose score equals c.lastScore,
   * skipping null names; on a match it repaints and puts this canvas back on the display.
   */
  public final void checkHighScore(GameCanvas c, String name) {
    scoreNames = new String[5];
    scoreValues = new int[5];
    scoreNames = midlet.scores.names;
    scoreValues = midlet.scores.scores;
    int scr = c.lastScore;
    isHighScore = false;
    for (int i = 0; i < 5; i++) {
      if (scoreNames[i] == null) {
        continue;
      }
      if (scoreNames[i].equals(name) && scoreValues[i] == scr) {
        isHighScore = true;
        break;
      }
    }
    if (isHighScore) {
      repaint();
      midlet.display.setCurrent(this);
    }
  }

  /**
   * Builds the level, the hero and the four enemy sprites, loads the splash images, places the
   * camera, and then starts the frame thread.
   */
  public GameCanvas(BappiDa midlet) {

    // Starts true, but run still waits for gameState to reach the game screen before stepping a
    // round.
    gamePlaying = true;

    level = new Level();

    // menuPage and menuIndex are still zero here, so the menu opens on its first page and label.
    menuIndex = firstIndex[menuPage];

    scrollTop = menuIndex;

    // Only the logo and splash images load here; the menu and game sets wait for
    // loadImages(MENU_FIRST) and loadImages(MENU_GAME).
    loadImages(MENU_SPLASH);

    level.setViewSize(screenWidth, screenHeight);

    player = new Sprite(24, 24, 0);

    // Hero bounds of cellsWide*8 by cellsHigh*8, which is 40 by 400 pixels.
    player.setBounds(0, 0, 0, 0, cellsWide * 8, cellsHigh * 8);

    // The camera is centred on the sprite's starting position before the hero is placed below;
    // startLevel repeats these steps once the position is set.
    centerCamera();
    level.cameraX = player.anchorX;
    level.cameraY = player.anchorY;

    // Simplifies to position minus camera, which is the hero's spot on the screen.
    player.offsetX = player.posX - player.anchorX - (level.cameraX - player.anchorX);
    player.offsetY = player.posY - player.anchorY - (level.cameraY - player.anchorY);

    player.speed = 4;
    // Here tileY holds the column and tileX the row: posX = 5 * 8 = 40 and posY = 50 * 8 + 8 =
    // 408, which startLevel later places at 400 without the extra 8.
    player.tileY = 5;
    player.tileX = 50;
    player.limit2 = 9;
    player.limit3 = 22;
    player.posX = player.tileY * 8;
    player.posY = player.tileX * 8 + 8;
    player.startY = player.posY;
    parallax = 0;

    // Creates one sprite per enemy; an exception from the constructor is swallowed and leaves that
    // slot null.
    for(int i = 0; i < enemyCount; ++i)

      try {
      enemies[i] = new Sprite(24, 24, 0);

    }
    catch (Exception e) {

    }

    // The midlet is stored before the thread starts, because run and paint call into it.
    this.midlet = midlet;

    gameThread = new Thread(this);

    gameThread.start();

  }

  /**
   * Arguments for loadImages; MENU_FIRST and MENU_SECOND both load the menu set.
   */
  static final byte MENU_FIRST = 1;

  static final byte MENU_SECOND = 2;

  /**
   * Four enemies; each per-enemy table has one entry per enemy, and the two-level tables are
   * indexed by enemy first, then by level number.
   */
  public int enemyCount = 4;
  /**
   * startLevel copies these into each enemy's speed, grabRange, variant and patience; variant 0
   * draws from enemy.png and variant 1 from enemy2.png.
   */
  public int enemyFrameBase[] = {
    4, 8, 4, 8
  };
  public int enemyFrameLength[] = {
    56, 16, 56, 16
  };
  public int enemyFlip[] = {
    0, 1, 0, 1
  };
  public int enemyPause[] = {
    10, 5, 10, 5
  };

  /**
   * Start values for setBounds: enemyPosX, enemyPosY, enemySrcX and enemySrcY are its first four
   * arguments, and enemyCols and enemyRows times 8 are its last two; the cols and rows also become
   * tileX and tileY.
   */
  public int enemyPosX[][] = {
    {
      8, 64, 8, 8},
    {
      32, 328, 8, 8},
    {
      8, 8, 8, 8},
    {
      344, 168, 252, 312},

  };
  public int enemyPosY[][] = {
    {
      288, 240, 288, 48},
    {
      200, 240, 192, 96},
    {
      48, 48, 96, 192},
    {
      48, 48, 96, 192},
  };
  public int enemySrcX[][] = {
    {
      488, 246, 488, 488},
    {
      424, 152, 488, 488},
    {
      304, 160, 232, 312},
    {
      152, 328, 232, 196},
  };
  public int enemySrcY[][] = {
    {
      128, 176, 128, 32},
    {
      72, 176, 80, 80},
    {
      128, 176, 80, 224},
    {
      128, 176, 80, 224},
  };
  public int enemyCols[][] = {
    {
      27, 25, 18, 22},
    {
      7, 48, 25, 3},
    {
      11, 12, 18, 23},
    {
      45, 40, 45, 50},
  };
  public int enemyRows[][] = {
    {
      50, 44, 50, 7},
    {
      31, 50, 31, 19},
    {
      19, 14, 19, 32},
    {
      19, 20, 14, 50},
  };
  /**
   * Milliseconds that run sleeps each loop: 20 at start, 150 once a level starts, and 50 while the
   * menu is drawn.
   */
  public int frameDelay = 20;

  public Thread gameThread;

  public Level level;

  /**
   * Runs when the canvas comes back on screen. It resumes play only mid-round on the game screen
   * with no pause or intro, and restarts music when sound is on and either play is live or the
   * title is up.
   */
  public final void showNotify() {
    if (BappiDa.gameState == BappiDa.GAME_SCREEN && !roundOver && !paused && !showTitle) {
      this.gamePlaying = true;
    }

    if (soundOn) {
      if ((BappiDa.gameState == BappiDa.GAME_SCREEN &&
          !roundOver &&
          !paused) || BappiDa.gameState == BappiDa.TITLE_SCREEN) {
        this.midlet.playStateMusic(BappiDa.SPLASH_SCREEN);
      }
    }
  }

  /**
   * Fixed help text on black at 12-pixel steps; the last line blinks, drawn on 6 of every 10
   * frames.
   */
  public final void drawHelp(Graphics g) {
    g.setColor(0);
    g.fillRect(0,0, screenWidth, screenHeight);
    g.setColor(0, 0xff, 0);
    g.setFont(this.bigFont);
    int x = screenWidth>>1;
    g.drawString("Play as the colourful", x, 5, Graphics.TOP | Graphics.HCENTER);
    g.drawString("Bappida in Bappi Da", x, 17, Graphics.TOP | Graphics.HCENTER);
    g.drawString("Disco King. Submit", x, 29, Graphics.TOP | Graphics.HCENTER);
    g.drawString("your high scores and ", x, 41, Graphics.TOP | Graphics.HCENTER);
    g.drawString("win a chance to grab", x, 53, Graphics.TOP | Graphics.HCENTER);
    g.drawString("some gold chains! For ", x, 65, Graphics.TOP | Graphics.HCENTER);
    g.drawString("details, log on to ", x, 77, Graphics.TOP | Graphics.HCENTER);
    g.drawString("www.contest-", x, 89, Graphics.TOP | Graphics.HCENTER);
    g.drawString("site.example", x, 101, Graphics.TOP | Graphics.HCENTER);
    if(this.blinkFrame % 10 < 6) {
      g.drawString("press 5 to continue.", x, 113, Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * Resets the round for a level number from 0 to 3, which picks the row of levelSpawn and the
   * column of the enemy tables, and leaves play running. A failure is printed and the remaining
   * steps are skipped.
   */
  public final void startLevel(int levelNumber) {
    try {
      gamePlaying = true;
      roundOver = false;

      quitPrompt = false;
      showTitle = false;
      optionIndex = 0;
      paused = false;

      // Only level index 0 sets the jewel target; other levels keep the last value.
      if (levelIndex == 0) {
        jewelsRequired = 3;
      }

      frameDelay = 150;

      parallax = 0;

      // Same column-and-row swap as in the constructor: 40 across and 400 down.
      player.posX = player.tileY * 8;
      player.posY = player.tileX * 8;
      player.startY = player.posY;

      player.mode = 0;

      // The camera anchor is computed first and the camera copies it, so the offsets below come
      // out as position minus camera.
      centerCamera();

      level.cameraX = player.anchorX;
      level.cameraY = player.anchorY;

      player.step = 0;

      player.offsetX = player.posX - player.anchorX - (level.cameraX - player.anchorX);
      player.offsetY = player.posY - player.anchorY - (level.cameraY - player.anchorY);

      for (int i = 0; i < enemyCount; i++) {

        // Uses the tileY and tileX values from before this call, because the lines below overwrite
        // them with this level's values.
        enemies[i].posX = enemies[i].tileY * 8;
        enemies[i].posY = enemies[i].tileX * 8;

        // Example for enemy 0 on level 0: setBounds gets 8, 288, then enemySrcX and enemySrcY of
        // 488 and 128, then 27*8 = 216 and 50*8 = 400.
        enemies[i].setBounds(enemyPosX[i][levelNumber],
                             enemyPosY[i][levelNumber],
                             enemySrcX[i][levelNumber],
                             enemySrcY[i][levelNumber],
                             enemyCols[i][levelNumber] * 8,
                             enemyRows[i][levelNumber] * 8);
        enemies[i].speed = enemyFrameBase[i];
        enemies[i].grabRange = enemyFrameLength[i];
        enemies[i].variant = enemyFlip[i];
        enemies[i].patience = enemyPause[i];
        enemies[i].tileY = enemyRows[i][levelNumber];
        enemies[i].tileX = enemyCols[i][levelNumber];
        enemies[i].limit2 = 8;
        enemies[i].limit3 = 0x12;
        enemies[i].reset();

      }

      // Clears the scores, bonuses, gate and jewel meter, refills the timer, and gives the hero
      // three lives.
      level.comboBonus = 0;

      level.bonusPoints = 0;

      bonusTime = 0;

      totalScore = 0;

      level.flipGate = false;

      timer = maxTimer;

      player.lives = 3;

      level.meterCount = 0;

      level.meterProgress = 0;

      // The collected-item lists are static on Sprite, so they must be cleared here or they carry
      // over between rounds.
      Sprite.collectedItems.removeAllElements();

      Sprite.collectedRows.removeAllElements();

      Sprite.collectedCols.removeAllElements();

      // The level's tile sheet loads before its item ids are set.
      level.loadTileSheet(levelNumber);

      level.setItemIds(levelSpawn[levelNumber]);

    } catch (Exception e) {

      e.printStackTrace();

    }
  }

  /**
   * More loadImages arguments; their values overlap MENU_SETTING and MENU_LEADER, but they are
   * only ever passed to loadImages.
   */
  static final byte MENU_SPLASH = 3;

  static final byte MENU_GAME = 4;

  /**
   * Loads the image set for a stage. Failures are swallowed (printed only for the splash set),
   * which leaves fields null or only partly loaded.
   */
  public final void loadImages(byte menu) {

    switch (menu) {
      // Both menu ids load the full menu set, reloading the logo and splash images as well.
      case MENU_FIRST:
      case MENU_SECOND:
        try {
          this.logo = null;
          this.splashImage = null;
          this.logo = Image.createImage("/logo.png");
          this.splashImage = Image.createImage("/splash.png");
          this.arrowLeft = Image.createImage("/arr0.png");
          this.arrowRight = Image.createImage("/arr1.png");
          strip = Image.createImage("/strip.png");
          menuStrip = Image.createImage("/menustrip.png");
          menuText = Image.createImage("/menutext.png");
          msgBackground = Image.createImage("/msgbg.png");
        }
        catch (Exception e) {

        }
        break;

      case MENU_SPLASH:
        try {
          this.logo = Image.createImage("/logo.png");
          this.splashImage = Image.createImage("/splash.png");
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        break;

      case MENU_GAME:
        try {
          // The game set loads once; releaseImages clears hero, so the next call loads it again.
          // This case falls through to the empty default.
          if (this.hero == null) {
            hero = Image.createImage("/bappi.png");
            enemy = Image.createImage("/enemy.png");
            hudImage = Image.createImage("/hud.png");
            lifeIcon = Image.createImage("/life.png");
            fontImage = Image.createImage("/font.png");
            enemy2Image = Image.createImage("/enemy2.png");
          }
        }
        catch (Exception e) {
        }

      default:
    }
  }

  /**
   * Endless frame loop. While a round is live, it steps hint state and input, checks hits, moves
   * the hero and enemies with collision, updates the camera and offsets, runs the timer and end
   * checks, and repaints. Every pass then sleeps frameDelay, services repaints, and advances
   * blinkFrame and the menu slide.
   */
  public final void run () {
    while (true) {
      try {

        if (gamePlaying && BappiDa.gameState == BappiDa.GAME_SCREEN) {
          try {

            // showHints toggles each frame, so offset steps 0,1,2 every second frame.
            if (Level.showHints) {
              Level.showHints = false;
            }
            else {
              Level.showHints = true;
              if (Level.offset < 2) {
                Level.offset++;
              }
              else {
                Level.offset = 0;
              }
            }

            // Input bookkeeping runs before hits and movement, so a released key ends the walk in
            // this frame.
            updateStates();

            checkEnemyHits();

            // The hero moves with the stateStart and moveDxA/moveDyA tables and the enemies with
            // stateBase and moveDxB/moveDyB, the same tables that drawPlayer and drawEnemy read.
            player.move(true, level, Sprite.stateStart, Sprite.moveDxA, Sprite.moveDyA);

            // Clamps to the world before the level resolves tile collisions.
            clampPlayer(player);

            level.resolveMovement(player, player.mode);

            updateCamera();

            // Each enemy updates from the hero and the collision map, moves, checks its stun, and
            // then gets the same clamp and collision pass as the hero.
            for (int i = 0; i < this.enemyCount; i++) {
              enemies[i].update(player, Level.collisionMap, i);

              enemies[i].move(false,
                                level,
                                Sprite.stateBase,
                                Sprite.moveDxB,
                                Sprite.moveDyB);

              enemies[i].updateStun(player);
              clampPlayer(enemies[i]);
              level.resolveMovement(enemies[i], enemies[i].mode);
            }

            // The camera is recomputed after every sprite has moved, and screen offsets are then
            // derived from it.
            centerCamera();
            followCamera();
            player.computeOffsets(level, true);

            for (int i = 0; i < this.enemyCount;) {
              enemies[i++].computeOffsets(level, false);
            }

            // One timer tick on frames where blinkFrame is a multiple of 8; at 150 ms per frame
            // that is about one tick every 1.15 seconds.
            if (timer > 0 && blinkFrame % 8 == 0) {
              timer--;
            }

            // Play continues while the hero has lives and time; otherwise the round ends here.
            if (player.lives != 0 && timer > 0) {
              // the exit opens once enough jewels are collected
              if (level.meterCount >= jewelsRequired && !level.flipGate) {
                level.flipGate = true;
              }
            }
            else {
              // Game over: stops music, ends the round, and adds the time bonus through
              // updateScore. It then picks the high-score result when score is nonzero and beats a
              // stored entry; score already includes this round's total at that point.
              if (soundOn) {
                midlet.stopMusic();
              }
              roundOver = true;
              gamePlaying = false;
              resultState = GameCanvas.RESULT_GAMEOVER;
              updateScore();
              checkQualifies(score);
              if(scoreQualifies) {
                if (score != 0) {
                  midlet.clearCommand(midlet.menuCommand);
                  resultState = GameCanvas.RESULT_HIGH_SCORE;
                }
              }else {
                resultState = GameCanvas.RESULT_GAMEOVER;
              }
            }

            // The gate closes again if the meter falls below the target.
            if (level.meterCount < jewelsRequired && level.flipGate) {
              level.flipGate = false;
            }

            // Exit-zone test. Example: on level index 2, a hero at x 450, y 400 is inside because
            // 450 > 443; on other levels it is not, because 450 <= 475.
            if ( ( (player.posX > winX && levelIndex != 2) ||
                  (player.posX > winX - 32 && levelIndex == 2)) &&
                player.posY > winY) {

              // Reaching the zone with the gate closed does nothing; with it open, the round ends
              // as a win and the next command replaces the menu command.
              if (level.flipGate) {
                if(soundOn) {
                  midlet.stopMusic();
                }
                resultState = RESULT_WIN;
                midlet.clearCommand(midlet.menuCommand);
                midlet.assignCommand(midlet.nextCommand);
                gamePlaying = false;
                roundOver = true;
                updateScore();
              }
            }

            repaint();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }

        }

        try {
          // Sleeps and services repaints even when no round is live, so the menus keep animating;
          // an interrupted sleep still services repaints.
          Thread.sleep(frameDelay);
          serviceRepaints();
        }
        catch (Exception e) {
          serviceRepaints();
        }

        // blinkFrame wraps from 99 to 0, so code timed by it sees values from 0 to 99.
        blinkFrame++;

        if (blinkFrame > 99) {
          blinkFrame = 0;
        }
        // menu label slides out, then back in
        if (sliding) {
          // Trace from 0: offsets 18, 36, then 54, which flips the phase, then 36, 18 and 0, which
          // ends the slide; six frames in all.
          if (slidePhase == 0) {
            slideOffset += 18;
          }
          else {
            slideOffset -= 18;
          }
          if (slideOffset > 36) {
            slidePhase = 1;
          }
          if (slidePhase == 1 && slideOffset <= 0) {
            slideOffset = 0;
            sliding = false;
            slidePhase = 0;
          }
        }
        // Non-game screens are repainted on every loop; during play the repaint comes from the
        // round branch above.
        if (BappiDa.gameState != BappiDa.GAME_SCREEN) {
          repaint();

        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Result that drawResult shows; run sets it on game over or a win, and handleMenuSelect sets it
   * for the level intro.
   */
  public byte resultState = 0;

  /**
   * Per-frame input state for the hero: ends a walk once its key has been released and at least
   * three walk frames have shown, and counts down a stun.
   */
  public final void updateStates() {

    // Engaged clears both release flags, so an earlier release cannot end a walk while it is set.
    if (player.engaged) {
      rightReleased = leftReleased = false;
    }

    // A walk right (mode 1, facing 0) stops on a key 6 release and a walk left (facing 1) on a key
    // 4 release; both reset the step.
    if(player.mode == 1 &&
       player.facing == 0 ) {
         if(rightReleased && player.step >= 3) {
            player.mode = 0;
            player.step = 0;
            rightReleased = false;
         }
    }
    else if(player.mode == 1 &&
            player.facing == 1) {
         if(leftReleased && player.step >= 3) {
            player.mode = 0;
            player.step = 0;
            leftReleased = false;
         }



    }

    // Stun trace: while stunned, moveCount goes 1, 2, 3 over three calls and the fourth call
    // clears the stun; when not stunned, this path keeps moveCount at 0.
    if (player.stunned && moveCount < 3) {
      ++moveCount;

      return;
    }
    else {
      moveCount = 0;
      player.stunned = false;
    }

  }

  public final void updateCamera() {
    // Example: a camera x of 100 gives -25; the abs keeps the result at zero or below.
    this.parallax = Math.abs(level.cameraX / 4) * -1;
  }

  /**
   * Keeps any sprite, hero or enemy, inside the world. x is held between 0 and worldWidth - 8 -
   * width; y becomes 8 when the bottom edge is at or above 8, and worldHeight + 8 - height when y
   * passes worldHeight. Example: worldHeight 400, height 24 and y 410 give 384.
   */
  public final void clampPlayer(Sprite playerState) {

    if (playerState.posX < 0) {
      playerState.posX = 0;
    }

    if (playerState.posX + playerState.width > level.worldWidth - 8) {
      playerState.posX = level.worldWidth - playerState.width - 8;
    }

    if (playerState.posY + playerState.height <= 8) {
      playerState.posY = 8;
    }

    if (playerState.posY > level.worldHeight) {
      playerState.posY = level.worldHeight + 8 - playerState.height;
    }

  }

  /**
   * Computes the camera anchor that centres the hero, clamps it to the world with an 8-pixel right
   * margin, and rounds it down to gridSize. Example: hero x 201 and width 24 give 201 + 12 - 64 =
   * 149, which snaps to 148.
   */
  public final void centerCamera() {
    int camX = player.posX + (player.width >> 1);
    int camY = player.posY + (player.height >> 1);
    player.anchorX = camX - (screenWidth >> 1);
    player.anchorY = camY - (screenHeight >> 1);

    if (player.anchorX < 0) {
      player.anchorX = 0;
    }
    else if (player.anchorX + screenWidth + 8 > level.worldWidth) {
      player.anchorX = level.worldWidth - screenWidth - 8;
    }

    if (player.anchorY < 0) {
      player.anchorY = 0;
    }
    else if (player.anchorY + screenHeight > level.worldHeight) {
      player.anchorY = level.worldHeight - screenHeight;
    }

    // snap the target to the scroll grid
    player.anchorX /= gridSize;
    player.anchorY /= gridSize;
    player.anchorX *= gridSize;
    player.anchorY *= gridSize;
  }

  /**
   * Moves the camera to the anchor rounded down to gridSize, so the view follows the hero in whole
   * grid steps.
   */
  public final void followCamera() {

    level.cameraX = player.anchorX;
    level.cameraY = player.anchorY;

    level.cameraX /= gridSize;
    level.cameraY /= gridSize;
    level.cameraX *= gridSize;
    level.cameraY *= gridSize;

    for (int i = 0; i < 1; i++) {
      if (level.cameraY < player.anchorY &&
          level.cameraY + screenHeight < level.worldHeight) {
        level.cameraY += gridSize;
      }
      else if (level.cameraY > player.anchorY &&
               level.cameraY > 0) {
        level.cameraY -= gridSize;
      }
      if (level.cameraX < player.anchorX &&
          level.cameraX + screenWidth + 16 < level.worldWidth) {
        level.cameraX += gridSize;
      }
      else if (level.cameraX > player.anchorX &&
               level.cameraX > 0) {
        level.cameraX -= gridSize;
      }
    }

  }

  /**
   * Draws the screen for gameState, then the soft-key labels on top of whatever was drawn.
   */
  public final void paint(Graphics g) {
    switch (BappiDa.gameState) {
      case BappiDa.LOGO_SCREEN:
        drawSplash(g);
        break;

      case BappiDa.TITLE_SCREEN:
        drawTitle(g);
        break;

      case BappiDa.MAIN_MENU:
        drawMenu(g);
        break;

      case BappiDa.GAME_SCREEN:
        // A failure while drawing the game is printed, so the overlays and soft keys still draw.
        try {
          drawGame(g);
        }
        catch (Exception e) {
          System.out.println("bug's here");
        }
        // Pause overlay: a tiled background, then three options 20 pixels apart starting 20 above
        // centre, with the selected one in yellow. When sound is off, the middle row reads Sound
        // Off instead of its label.
        if (paused) {
          for (int y1 = 0; y1 < screenHeight; y1 += 10) {
            for (int x1 = 0; x1 < screenWidth; x1 += 10)
              g.drawImage(msgBackground, x1, y1, Graphics.TOP | Graphics.LEFT);
          }

          g.setColor(255, 255, 255);
          if (!quitPrompt) {
            int y = screenHeight >> 1;
            y -= 20;
            for (int i = 0; i < 3; i++) {
              if (i == optionIndex) g.setColor(255, 255, 128);
              else g.setColor(255, 255, 255);
              if (soundOn) {
                g.drawString(optionLabels[optionOrder[i]], screenWidth >> 1, y,
                             Graphics.TOP | Graphics.HCENTER);
              }
              else {
                if (i != 1) {
                  g.drawString(optionLabels[optionOrder[i]], screenWidth >> 1,
                               y, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                  g.drawString("Sound Off", screenWidth >> 1,
                               y, Graphics.TOP | Graphics.HCENTER);
                }
              }
              y += 20;
            }
          }
          else {
            // Quit confirmation inside the paused game.
            g.setColor(255, 255, 255);
            g.drawString("Do you want", screenWidth >> 1,
                         (screenHeight >> 1) - 15,
                         Graphics.TOP | Graphics.HCENTER);
            g.drawString("to quit game?", screenWidth >> 1,
                         (screenHeight >> 1) + 5,
                         Graphics.TOP | Graphics.HCENTER);
          }
        }

        // The result overlay covers both a finished round and the level intro; music is stopped on
        // each such paint.
        if (roundOver || showTitle) {
          if (soundOn) {
            midlet.stopMusic();
          }
          drawResult(g);
        }

        break;

      case BappiDa.HIGH_SCORE_DISPLAY:
        drawHighScores(g);
        break;

      // State number 6 shows the help screen.
      case 6:
        drawHelp(g);
        break;

      case BappiDa.SOUND_PROMPT:

        drawSoundPrompt(g);

        break;
    }

    g.setColor(255, 255, 255);
    // Labels are black on the high-score screen and white on the others.
    if(BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
      g.setColor(0);
    }

    g.drawString(leftText, 2, screenHeight - 2,
                 Graphics.BOTTOM | Graphics.LEFT);

    g.drawString(rightText, screenWidth - 2, screenHeight - 2,
                 Graphics.BOTTOM | Graphics.RIGHT);

  }

  /**
   * Drops every image reference; the next loadImages call for a set creates it again, and
   * MENU_GAME reloads because hero is null.
   */
  public final void releaseImages() {
    logo = null;
    splashImage = null;
    arrowLeft = arrowRight = null;
    strip = null;
    menuStrip = menuText = null;
    msgBackground = null;
    hero = enemy =  enemy2Image = null;
    hudImage = lifeIcon = fontImage = null;
  }

  public final void drawSoundPrompt(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.setColor(255, 255, 255);
    g.drawString("Do you want to", screenWidth >> 1,
                 (screenHeight >> 1) - 15,
                 Graphics.TOP | Graphics.HCENTER);
    g.drawString("play sounds?", screenWidth >> 1,
                 screenHeight >> 1,
                 Graphics.TOP | Graphics.HCENTER);

  }

  /**
   * Tiles the message background over the screen (a 10-pixel grid of 13 by 16 tiles at 128 by 160)
   * and writes the text for resultState in yellow.
   */
  public final void drawResult(Graphics g) {
    g.setColor(255, 255, 0);
    g.setFont(bigFont);
    for (int y = 0; y < screenHeight; y += 10) {
      for (int x = 0; x < screenWidth; x += 10)
        g.drawImage(msgBackground, x, y, Graphics.TOP | Graphics.LEFT);
    }
    int x, y;
    switch (resultState) {
      case RESULT_GAMEOVER:
        g.drawString("Game Over", screenWidth >> 1,
                       (screenHeight >> 1) - 15,
                       Graphics.TOP | Graphics.HCENTER);
        break;

      case RESULT_HIGH_SCORE:
        x = screenWidth >> 1;
        y = (screenHeight >> 1) - 20;
        g.drawString("Game Over.", x, y, Graphics.TOP | Graphics.HCENTER);
        y += 15;
        g.drawString("Press 5", x, y, Graphics.TOP | Graphics.HCENTER);
        y += 15;
        g.drawString("to continue", x, y, Graphics.TOP | Graphics.HCENTER);
        // Painting this result also removes the back command from the midlet.
        midlet.clearCommand(midlet.backCommand);
        break;

      // Win breakdown: score, jewel bonus, time bonus, and their sum as set by updateScore.
      case RESULT_WIN:
        y = 10;
        g.drawString("You Win!", screenWidth >> 1,
                     y, Graphics.TOP | Graphics.HCENTER);
        x = 5;
        y += 15;
        g.drawString("Score:", x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(level.bonusPoints + "", screenWidth - x, y,
                     Graphics.TOP | Graphics.RIGHT);
        y += 15;
        g.drawString("Jewel Bonus:", x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(level.comboBonus + "", screenWidth - x, y,
                     Graphics.TOP | Graphics.RIGHT);
        y += 15;
        g.drawString("Time Bonus:", x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(bonusTime + "", screenWidth - x, y,
                     Graphics.TOP | Graphics.RIGHT);
        y += 15;
        g.drawString("Total Score:", x, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(totalScore + "", screenWidth - x, y,
                     Graphics.TOP | Graphics.RIGHT);

      break;


      // Level intro, numbered from 1, showing the jewel target.
      case RESULT_NEXT_LEVEL:
        x = screenWidth >> 1;
        y = (screenHeight >> 1) - 15;
        g.drawString("Level " + (levelIndex + 1), x, y,
                     Graphics.TOP | Graphics.HCENTER);
        y += 15;
        g.drawString("Jewellery to be", x, y, Graphics.TOP |
                     Graphics.HCENTER);
        y += 15;
        g.drawString("Collected: " + jewelsRequired + "kgs", x, y,
                     Graphics.TOP | Graphics.HCENTER);

        break;

      default:
    }

  }

  /**
   * White splash with the logo. Once blinkFrame passes 45, gameState moves to the sound prompt and
   * the yes and no commands are added; at the starting 20 ms delay that is roughly a second.
   */
  public final void drawSplash(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
    g.drawImage(logo, 0, 60, Graphics.TOP | Graphics.LEFT);
    if(blinkFrame > 45) {
      BappiDa.gameState = BappiDa.SOUND_PROMPT;
      midlet.assignCommand(midlet.yesCommand);
      midlet.assignCommand(midlet.noCommand);
    }
  }

  /**
   * Splash picture with a black bar the height of the small font along the bottom, the strip image
   * at x 34 on it, and a Press 5 prompt blinking on 5 of every 10 frames.
   */
  public final void drawTitle(Graphics g) {

    g.setFont(smallFont);
    g.drawImage(splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    g.setColor(0,0,0);
    g.fillRect(0, screenHeight - fontHeight, screenWidth, fontHeight);
    g.drawImage(strip, 34, screenHeight - strip.getHeight(),
                Graphics.TOP | Graphics.LEFT);
    g.setColor(255, 255, 255);
    if (blinkFrame % 10 < 5) {
      g.drawString("Press 5", screenWidth >> 1,
                   (screenHeight - fontHeight) - 20,
                   Graphics.TOP | Graphics.HCENTER);
    }

  }

  /**
   * Draws the menu over the splash picture: the menu strip at y 120, two arrow slots, the current
   * label cut out of menutext.png, and the quit overlay. It also sets frameDelay to 50 on every
   * call.
   */
  public final void drawMenu(Graphics g) {
    frameDelay = 50;

    int x = 0;
    int y = 0;

    g.drawImage(splashImage, 0, 0,
                Graphics.TOP | Graphics.LEFT);
    g.setFont(smallFont);
    g.drawImage(menuStrip, 0, 120,
                Graphics.TOP | Graphics.LEFT);

    x = 0;
    // The right slot clips to x 114-120 and shows the first seven columns of the arrow image drawn
    // at 114. The left slot draws the image at 0 behind a clip at 7-13, so it shows columns 7-13.
    // A slot shows arrowLeft only while sliding toward its side.
    g.setClip(114, 122, 7, 11);
    if (!sliding) {
      g.drawImage(arrowRight, 114, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    else if (sliding && slideDirection == DIR_RIGHT) {
      g.drawImage(arrowLeft, 114, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    else {
      g.drawImage(arrowRight, 114, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    x = 0;
    g.setClip(7, 122, 7, 11);
    if (!sliding) {
      g.drawImage(arrowRight, 0, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    else if (sliding && slideDirection == DIR_LEFT) {
      g.drawImage(arrowLeft, 0, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    else {
      g.drawImage(arrowRight, 0, 121,
                  Graphics.TOP | Graphics.LEFT);
    }
    g.setClip(0, 0, screenWidth, screenHeight);
    // Labels are 9-pixel rows of menutext.png; drawing the image at 122 - 9 * row puts that row at
    // y 122 behind a clip 9 pixels high. Example: row 6 draws the image at y 68.
    if (sliding) {
      byte nextSelect = 0, curSelect = 0;
      // keyPressed has already changed menuIndex, so the neighbour on the side opposite the slide
      // is the label being left. Example: RIGHT from the last label wraps menuIndex to 0, and the
      // old index -1 wraps to the last label.
      if (slideDirection == GameCanvas.DIR_RIGHT) {
        nextSelect = (byte) (menuIndex - 1);
        curSelect = menuIndex;
      }
      else {
        nextSelect = (byte) (menuIndex + 1);
        curSelect = menuIndex;
      }
      if (nextSelect < 0) {
        nextSelect = (byte) (menuTargets[menuPage].length - 1);
      }
      if (nextSelect >= menuTargets[menuPage].length) {
        nextSelect = 0;
      }
      // The clip starts 73 wide and loses slideOffset on each side: the old label narrows during
      // SLIDE_LEFT and the new one widens afterwards. At offset 36 only 1 pixel shows, and at 54
      // none.
      if (slidePhase == GameCanvas.SLIDE_LEFT) {
        g.setClip( (screenWidth >> 1) - (menuText.getWidth() >> 1) + slideOffset,
                   122,
                   73 - (slideOffset * 2), 9);
        g.drawImage(menuText,
                    (screenWidth >> 1) -
                    (menuText.getWidth() >> 1),
                    122 - (9 * menuTargets[menuPage][nextSelect]),
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
      }
      else {
        g.setClip( (screenWidth >> 1) - (menuText.getWidth() >> 1) + slideOffset,
                   122,
                   73 - (slideOffset * 2),
                   9);
        g.drawImage(menuText,
                    (screenWidth >> 1) -
                    (menuText.getWidth() >> 1),
                    122 - (9 * menuTargets[menuPage][curSelect]),
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
      }
    }
    else {
      g.setClip( (screenWidth >> 1) - (menuText.getWidth() >> 1),
                 122,
                 73, 9);
      g.drawImage(menuText,
                  (screenWidth >> 1) -
                  (menuText.getWidth() >> 1),
                  122 -
                  (9 * menuTargets[menuPage][menuIndex]),
                  Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
    // Quit confirmation over the menu, on the same tiled background as the other overlays.
    if (quitPrompt) {
      for (int y1 = 0; y1 < screenHeight; y1 += 10) {
        for (int x1 = 0; x1 < screenWidth; x1 += 10)
          g.drawImage(msgBackground, x1, y1, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(255, 255, 255);
      g.drawString("Do you want", screenWidth >> 1,
                   (screenHeight >> 1) - 15,
                   Graphics.TOP | Graphics.HCENTER);
      g.drawString("to Quit?", screenWidth >> 1,
                   (screenHeight >> 1) + 5,
                   Graphics.TOP | Graphics.HCENTER);
    }
  }

  /**
   * An enemy in mode 4 within hitRangeX across and under 8 pixels vertically switches the hero to
   * mode 5 at that mode's first frame; a hero already in mode 5 is not restarted.
   */
  public final void checkEnemyHits() {

    for (int i = 0; i < this.enemyCount;) {
      if (Math.abs(player.posX - enemies[i].posX) < hitRangeX) {

        if (Math.abs(player.posY - enemies[i].posY) < 8) {
          if (enemies[i].mode == 4) {

            if (player.mode != 5) {

              player.mode = 5;
              player.step = Sprite.stateStart[
                  player.mode];
            }
          }
        }
      }

      ++i;
    }
  }

  /**
   * Draws the sky fill, the level, the hero and the enemies, with the HUD on top.
   */
  public final void drawGame(Graphics g) {

    g.setColor(125, 190, 255);
    g.fillRect(0, 0, screenWidth, screenHeight);
    level.render(g, player);
    g.setColor(0);
    drawPlayer(g, player, player.offsetX, player.offsetY);

    for (int i = 0; i < this.enemyCount;) {
      // Enemies appear once the timer drops below 177, four ticks after a round starts from 180.
      if (timer < 177) {

        drawEnemy(g, enemies[i], enemies[i].offsetX, enemies[i]
                  .offsetY);
      }
      ++i;
    }

    drawHud(g);

  }

  /**
   * Draws the HUD image, one life icon per remaining life at 14-pixel spacing up to three, then
   * the timer as three digits and the two jewel meter values as two digits each.
   */
  public final void drawHud(Graphics g) {

    g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    if(player.lives == 3) {
      g.drawImage(lifeIcon, 2, 2, Graphics.TOP | Graphics.LEFT);
      g.drawImage(lifeIcon, 16, 2, Graphics.TOP | Graphics.LEFT);
      g.drawImage(lifeIcon, 30, 2, Graphics.TOP | Graphics.LEFT);
    }
    else if (player.lives == 2) {
      g.drawImage(lifeIcon, 2, 2, Graphics.TOP | Graphics.LEFT);
      g.drawImage(lifeIcon, 16, 2, Graphics.TOP | Graphics.LEFT);
    }
    else if (player.lives == 1) {
      g.drawImage(lifeIcon, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    drawNumber(g, fontImage, timer, true, 3, 109, 5, 4, 5);

    drawNumber(g, fontImage, level.meterCount, true, 2, 64, 5, 4, 5);

    drawNumber(g, fontImage, level.meterProgress, true, 2, 76, 5, 4, 5);

  }

  /**
   * Draws n as a fixed count of digits from a strip of glyphs frameW wide, where glyph d starts d
   * * frameW into the image. Digit counts of 2 to 6 are supported, and any other value keeps 4; a
   * negative n draws as zeros.
   */
  public final void drawNumber(Graphics g,
                               Image im,
                               int n,
                               boolean horizontal,
                               int digits,
                               int x,
                               int y,
                               int frameW,
                               int frameH) {
    if (n < 0) {
      n = 0;
    }

    int _x = x, _y = y, tick = 0, digit = 1000,

        digitCount = 4,

        ch = 0;

    if (digits == 4) {
      digit = 1000;
      digitCount = 4;
    }
    else if (digits == 5) {
      digit = 10000;
      digitCount = 5;
    }
    else if (digits == 3) {
      digit = 100;
      digitCount = 3;
    }
    else if (digits == 2) {
      digit = 10;
      digitCount = 2;
    }
    else if (digits == 6) {
      digit = 100000;
      digitCount = 6;
    }
    // Digits are taken from the top down. Example: 137 with 3 digits gives 1, 3, 7. A value too
    // large for the width has each digit capped at 9: 1234 with 3 digits gives 12→9 leaving 334,
    // then 33→9 leaving 244, then 9, so 999.
    if (horizontal) {
      int _ox = frameW + 1;
      while (tick < digitCount) {
        ch = n / digit;
        if (ch > 9) {
          ch = 9;
        }
        n -= ch * digit;
        digit /= 10;
        g.setClip(_x, _y, frameW, frameH);
        g.drawImage(im, _x - (frameW * ch), _y,
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
        _x += _ox;
        tick++;
      }
    }
    else {
      // The vertical layout steps down by frameH + 1 but still picks glyphs along the strip's
      // width.
      int _ox = frameH + 1;
      while (tick < digitCount) {
        ch = n / digit;
        if (ch > 9) {
          ch = 9;
        }
        n -= ch * digit;
        digit /= 10;
        g.setClip(_x, _y, frameW, frameH);
        g.drawImage(im, _x - (frameW * ch), _y,
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, getWidth(), getHeight());
        _y += _ox;
        tick++;
      }
    }
  }

  // draws the frame mirrored, one pixel column at a time
  public final void drawRepeatedStrip(Graphics g,
                                      Image src,
                                      int x,
                                      int y,
                                      int width,
                                      int height,
                                      int xCut,
                                      int yCut) {

    // Screen column i takes source column xCut + width - 1 - i, which reverses the frame. Example:
    // width 3 draws source columns xCut + 2, xCut + 1, then xCut.
    int w = width - 1;

    for (int i = 0; i < width; i++) {
      g.setClip(x + i, y, 1, height);
      g.drawImage(src, x + i - xCut - w, y - yCut,
                  Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, getWidth(), getHeight());
      --w;
    }

  }

  /**
   * Draws one enemy at its screen offsets and, while not paused, also updates its animation state:
   * landing and falling adjustments, the locked flag, startY and the step counter, so painting
   * moves the animation forward.
   */
  public final void drawEnemy(Graphics g,
                              Sprite enemyState,
                              int clampX,
                              int clampY) {

    if (enemyState.hidden) {
      return;
    }

    int screenX = clampX, screenY = clampY;

    // Frame geometry comes from Sprite tables indexed by step: size from hitboxW and hitboxH, and
    // origin in the image from rowOffsets and spriteCol.
    int frameIndex = enemyState.step;
    int srcW = Sprite.hitboxW[frameIndex],
        srcH = Sprite.hitboxH[frameIndex];
    int offsetX = Sprite.rowOffsets[frameIndex],
        offsetY = Sprite.spriteCol[frameIndex];

    if (!paused) {

      if (enemyState.mode == 1 ||
          enemyState.mode == 5) {
        screenY += Sprite.moveDyB[enemyState.step];
      }

      if (enemyState.mode == 4 &&
          enemyState.facing == 1) {
        screenX += Sprite.moveDxB[enemyState.step];
      }

      // cycleDone shifts the frame 6 pixels down for one draw and is then cleared.
      if (enemyState.cycleDone) {
        screenY += 24 / 4;
        enemyState.cycleDone = false;
      }

      // If y has moved 7 or more since the last draw, a fixed 18 by 28 frame at 130, 0 is shown
      // and the enemy is locked; startY then takes the current y for the next comparison.
      if (enemyState.mode == 1 ||
          enemyState.mode == 0) {
        if (Math.abs(enemyState.posY - enemyState.startY) >= 7) {
          offsetX = 130;
          offsetY = 0;
          srcW = 18;
          srcH = 28;
          enemyState.locked = true;
        }
        else {
          enemyState.locked = false;
        }
      }

      enemyState.startY = enemyState.posY;

    }

    // Facing 1 draws straight from the image and facing 0 draws mirrored, column by column;
    // drawPlayer uses the opposite facing for its straight draw.
    if (enemyState.facing == 1) {

      g.setClip(screenX, screenY, srcW, srcH);
      if (enemyState.variant == 0) {
        g.drawImage(enemy,
                    screenX - offsetX,
                    screenY - offsetY,
                    Graphics.TOP | Graphics.LEFT);
      }
      else {
        g.drawImage(enemy2Image,
                    screenX - offsetX,
                    screenY - offsetY,
                    Graphics.TOP | Graphics.LEFT);
      }
      g.setClip(0, 0, screenWidth, screenHeight);
    }
    else {

      if (enemyState.variant == 0) {
        drawRepeatedStrip(g, enemy, screenX, screenY, srcW, srcH,
                          offsetX, offsetY);
      }
      else {
        drawRepeatedStrip(g,
                          enemy2Image,
                          screenX, screenY,
                          srcW, srcH, offsetX, offsetY);
      }
    }

    // Mode 0 holds its frame; other modes advance one step per draw while playing.
    if (enemyState.mode != 0 &&
        !paused && gamePlaying) {
      ++enemyState.step;
    }
  }

  /**
   * Draws the hero at screen point i, j and, while not paused, updates its animation as drawEnemy
   * does, but with the hero's frame tables, a 19 by 27 fall frame at 69, 24, and an attack effect.
   */
  public final void drawPlayer(Graphics g, Sprite playerState, int i, int j) {

    int screenX = i, screenY = j;

    int frameIndex = playerState.step;
    int srcW = Sprite.frameWidths[frameIndex], srcH = Sprite.frameHeights[
        frameIndex];
    int offsetX = Sprite.frameSrcX[frameIndex],
        offsetY = Sprite.frameSrcY[frameIndex];

    // The first frame of a jump (mode 2) or leap (mode 3) sits 5 pixels lower.
    if ( (playerState.mode == 2 ||
          playerState.mode == 3) &&
        playerState.step == Sprite.stateStart[
            playerState.mode]) {
      screenY += 5;
    }

    // During an attack facing 1, the frame shifts by moveDxA for this step, even while paused.
    if (playerState.mode == 4 &&
        playerState.facing == 1) {
      screenX += Sprite.moveDxA[playerState.step];
    }

    if (!paused) {

      if (playerState.mode == 1 ||
          playerState.mode == 5) {
        screenY += Sprite.moveDyA[playerState.step];
      }

      if (playerState.cycleDone) {
        screenY += 24 / 4;
        playerState.cycleDone = false;
      }

      if (playerState.mode == 1 ||
          playerState.mode == 0) {
        if (Math.abs(playerState.posY - playerState.startY) >= 7) {
          offsetX = 69;
          offsetY = 24;
          srcW = 19;
          srcH = 27;
          playerState.locked = true;
        }
        else {
          playerState.locked = false;
        }
      }

      playerState.startY = playerState.posY;

    }

    if (playerState.facing == 0) {
      g.setClip(screenX,
                screenY,
                srcW, srcH);
      g.drawImage(hero,
                  screenX - offsetX,
                  screenY - offsetY,
                  Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, screenWidth, screenHeight);
    }
    else {

      drawRepeatedStrip(g, hero, screenX, screenY, srcW, srcH,
                        offsetX, offsetY);
    }

    if (!paused) {

      // The attack effect alternates with frameCounter: 0 or 1 picks one of the two hit
      // geometries.
      int ticked = playerState.frameCounter % 2;

      if (playerState.mode == 4
          && playerState.facing == 0) {
        int _x = screenX + attackX[0], _y = screenY + attackY[0];

        g.setClip(_x, _y, hitWidth[ticked], hitHeight[ticked]);
        g.drawImage(hero, _x - hitOffsetX[ticked],
                    _y - hitOffsetY[ticked],
                    Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);

      }

      else if (playerState.mode == 4 &&
               playerState.facing == 1) {
        // The mirrored effect sits 46 + 7 = 53 pixels left of the hero.
        int _x = screenX + attackX[1] - 7,
            _y = screenY + attackY[1];

        drawRepeatedStrip(g,
                          hero,
                          _x, _y,
                          hitWidth[ticked], hitHeight[ticked],
                          hitOffsetX[ticked], hitOffsetY[ticked]);

      }

      if (playerState.mode != 0 &&
          gamePlaying) {
        ++playerState.step;
      }
    }
  }

  /**
   * High-score screen cursor: cursorX runs from 0 to 3 and cursorY from 0 to 5 - cursorLimit.
   */
  public byte cursorX, cursorY = 0;

  /**
   * Handles the raw key code first (-6/-7 soft keys, -1 to -5 directions and fire, and number
   * keys), then the game action for the same key, so one press can act in both switches unless a
   * case returns.
   */
  public final void keyPressed(int keyCode) {

    // while the hero is busy only the soft keys get through
    if (!((player.mode != 2 &&
           player.mode != 6 &&
           player.mode != 3) &&
          player.locked == false && player.stunned == false &&
          player.mode != 5
          || roundOver || BappiDa.gameState != BappiDa.GAME_SCREEN
          || blocked || paused || keyCode == -6 || keyCode == -7)) {
      // A key is dropped only on the game screen during a live, unpaused, unblocked round while
      // the hero is in mode 2, 3, 5 or 6, or locked or stunned, and only if the key is not a soft
      // key.
      return;
    }

    switch (keyCode) {

      case -7:
        // Label checks compare references with the "" literal, so a label counts as empty only
        // when it is that literal; a set label sends the secondary command to the midlet and stops
        // here.
        if (rightText != "") {
          midlet.commandAction(midlet.secondaryCommand,
                               midlet.display.getCurrent());
          return;
        }

        break;
      case -6:
        if (leftText != "") {
          midlet.commandAction(midlet.primaryCommand, midlet.display.getCurrent());
          return;
        }

        break;

      case -5:
      case Canvas.KEY_NUM5:
        // Fire or select first acts as the primary soft key when a label is set and no round is
        // being played, whether off the game screen or with play stopped.
        if (leftText != "" && ((BappiDa.gameState == BappiDa.GAME_SCREEN && !gamePlaying) ||
            BappiDa.gameState != BappiDa.GAME_SCREEN)) {
          midlet.commandAction(midlet.primaryCommand, midlet.display.getCurrent());
          return;
        }
        // On the title screen, 5 opens the main menu and loads its images.
        if (BappiDa.gameState == BappiDa.TITLE_SCREEN) {
          BappiDa.gameState = BappiDa.MAIN_MENU;
          loadImages(MENU_FIRST);
          if (soundOn) {
            midlet.stopMusic();
          }
          midlet.assignCommand(midlet.selectCommand);
        }
        else if (BappiDa.gameState == BappiDa.GAME_SCREEN && !paused) {
          // After a round ends, 5 opens the high-score entry form only if the score qualified;
          // otherwise it does nothing more.
          if (roundOver) {
            if (scoreQualifies)
            {
              if (soundOn) {
                midlet.stopMusic();
              }

              menuPage = 3;
              menuIndex = 1;
              roundOver = false;
              midlet.display.setCurrent(midlet.highScoreForm);
              return;
            }
            break;
          }
          // Otherwise 5 starts an attack in the current facing unless one is already running;
          // every third attack start resets waitCount and sets maxFrames to 8.
          if (player.facing == 1 && player.mode != 4) {
            player.mode = 4;
            player.facing = 1;
            player.step = Sprite.stateStart[player.mode];
            player.waitCount++;
          }
          else if (player.facing == 0 && player.mode != 4) {
            player.mode = 4;
            player.facing = 0;
            player.step = Sprite.stateStart[player.mode];
            player.waitCount++;
          }

          if (player.waitCount >= 3) {
            player.waitCount = 0;
            player.maxFrames = 8;
          }

          // Hits each enemy within hitRangeX across and under 8 pixels vertically that is on the
          // side the hero faces and not already in mode 5. That enemy enters mode 5 at its first
          // frame, its hit count rises, and the hero's engaged flag clears.
          for (int i = 0; i < this.enemyCount; i++) {
            if (Math.abs(player.posX - enemies[i].
                         posX) <
                hitRangeX) {
              if (Math.abs(player.posY - enemies[i].
                           posY) < 8) {
                if ( (player.facing == 1 &&
                      enemies[i].posX < player.posX) ||
                    (player.facing == 0 &&
                     enemies[i].posX > player.posX)) {
                  if (enemies[i].mode != 5) {
                    enemies[i].mode = 5;
                    enemies[i].hits++;
                    enemies[i].step = Sprite.stateBase[
                        enemies[i].mode];
                    player.engaged = false;
                  }
                }
              }
            }
          }
        }

        break;

      // Key 6 or right walks right (mode 1, facing 0) and clears the right release flag, so
      // updateStates waits for a fresh release.
      case -4:
      case Canvas.KEY_NUM6:
        if (BappiDa.gameState == BappiDa.GAME_SCREEN && !paused) {
          rightReleased = false;
          player.mode = 1;
          player.facing = 0;
          player.step = Sprite.stateStart[player.mode];
        }
        break;

      case -3:
      case Canvas.KEY_NUM4:
        if (BappiDa.gameState == BappiDa.GAME_SCREEN && !paused) {
          player.mode = 1;
          player.facing = 1;
          player.step = Sprite.stateStart[player.mode];
          leftReleased = false;
        }
        break;

      // Key 8 or down restarts the current mode's animation.
      case -2:
      case Canvas.KEY_NUM8:
        if (BappiDa.gameState == BappiDa.GAME_SCREEN && !paused) {
          player.step = Sprite.stateStart[player.mode];
        }
        break;

      // Key 2 or up starts a jump in the current facing, first saving the position in prevX and
      // prevY.
      case -1:
      case Canvas.KEY_NUM2:
        if (BappiDa.gameState == BappiDa.GAME_SCREEN && !paused) {

          if (player.facing == 1) {
            player.mode = 2;
            player.facing = 1;
            player.prevX = player.posX;
            player.prevY = player.posY;
            player.step = Sprite.stateStart[player.mode];
          }
          else if (player.facing == 0) {
            player.mode = 2;
            player.facing = 0;
            player.prevX = player.posX;
            player.prevY = player.posY;
            player.step = Sprite.stateStart[player.mode];
          }
        }
        break;

      // Keys 1 and 3 leap left or right when the hero is not locked; unlike the other moves, they
      // do not check paused.
      case Canvas.KEY_NUM1:
        if (!player.locked &&
            BappiDa.gameState == BappiDa.GAME_SCREEN) {
          player.mode = 3;
          player.facing = 1;
          player.prevX = player.posX;
          player.prevY = player.posY;
          player.step = Sprite.stateStart[player.mode];
        }
        break;

      case Canvas.KEY_NUM3:
        if (!player.locked &&
            BappiDa.gameState == BappiDa.GAME_SCREEN) {
          player.mode = 3;
          player.facing = 0;
          player.prevX = player.posX;
          player.prevY = player.posY;
          player.step = Sprite.stateStart[player.mode];
        }
        break;
    }

    // Second pass by game action, for menu, pause menu and high-score cursor navigation.
    int action = getGameAction(keyCode);
    switch (action) {

      case Canvas.UP:
        if (BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
          if (cursorY > 0) {
            cursorY--;
          }
        }
        else if (BappiDa.gameState == BappiDa.GAME_SCREEN && paused && !quitPrompt) {
          // The pause menu selection wraps: UP from 0 goes to 2, and DOWN from 2 goes to 0.
          optionIndex--;
          if (optionIndex < 0) {
            optionIndex = 2;
          }
          repaint();
        }

        break;

      case Canvas.LEFT:
        if (BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
          if (cursorX > 0) {
            cursorX--;
          }
        }
        else if (BappiDa.gameState == BappiDa.MAIN_MENU) {
          // A new slide waits for the current one to finish.
          if (sliding) {
            break;
          }
          slideDirection = GameCanvas.DIR_LEFT;

          sliding = true;
          slidePhase = GameCanvas.SLIDE_LEFT;
          // LEFT moves to the previous label, wrapping from 0 to the last, and scrollTop follows
          // so the selection stays in view.
          moveDelta = 0;
          if (menuIndex > moveDelta) {
            menuIndex--;
            if (scrollTop > menuIndex) {
              scrollTop = menuIndex;
            }
          }
          else {
            menuIndex = (byte) (menuLabels[menuPage].length - 1);
            scrollTop = (byte) (menuIndex - visibleRows + 1);
          }
        }

        break;

      case Canvas.RIGHT:
        if (BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
          if (cursorX < 3) {
            cursorX++;
          }
        }
        else if (BappiDa.gameState == BappiDa.MAIN_MENU) {
          if (sliding) {
            break;
          }
          slideDirection = GameCanvas.DIR_RIGHT;

          sliding = true;
          slidePhase = GameCanvas.SLIDE_LEFT;

          // RIGHT moves to the next label, wrapping from the last back to 0.
          if (menuIndex < menuLabels[menuPage].length - 1) {
            menuIndex++;
            if (menuIndex - scrollTop >= visibleRows) {
              scrollTop++;
            }
          }
          else {
            menuIndex = 0;
            scrollTop = menuIndex;
          }
        }

        break;

      case Canvas.DOWN:
        if (BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
          // cursorLimit is capped at 5, so the bound 5 - cursorLimit is never negative.
          if (5 < cursorLimit) {
            cursorLimit = 5;
          }
          if (cursorY < 5 - cursorLimit) {
            cursorY++;
          }
        }
        else if (BappiDa.gameState == BappiDa.GAME_SCREEN && paused && !quitPrompt) {
          optionIndex++;
          if (optionIndex > 2) {
            optionIndex = 0;
          }
          repaint();
        }

        break;
    }

  }

  /**
   * Records releases of the walk keys during play for updateStates; releases are ignored while
   * paused.
   */
  public final void keyReleased(int keyCode) {
    if(paused) {
      return;
    }
    switch(keyCode) {
      case -4:
      case Canvas.KEY_NUM6:
      if(BappiDa.gameState == BappiDa.GAME_SCREEN) {
        rightReleased = true;
      }
      break;
      case -3:
      case Canvas.KEY_NUM4:
      if(BappiDa.gameState == BappiDa.GAME_SCREEN) {
        leftReleased = true;
      }
      break;
    }
  }

  /**
   * Runs the action that menuNext gives for the selected label. Example: on page 0, label 3
   * (Setting) gives 3, MENU_SETTING, which opens page 1, and label 4 (High Scores) gives 8,
   * MENU_HIGHSCORE, which shows the score list.
   */
  public final void handleMenuSelect() {
    byte selection = menuNext[menuPage][menuIndex];
    switch (selection) {
      // Exit raises the quit prompt and swaps the select command for yes and no, removing no
      // first.
      case MENU_EXIT:
        midlet.clearCommand(midlet.selectCommand);
        midlet.clearCommand(midlet.noCommand);
        midlet.assignCommand(midlet.yesCommand);
        midlet.assignCommand(midlet.noCommand);
        quitPrompt = true;
        break;

      // Help and About save the menu position, build a new form with a back command handled by the
      // midlet, and show it; goBack later drops both forms.
      case MENU_HELP:
        if (soundOn) {
          midlet.stopMusic();
        }

        savedIndex[menuPage] = menuIndex;
        savedScroll[menuPage] = scrollTop;
        midlet.helpForm = new Form("Help");
        midlet.helpForm.append("Game Keys:\n");
        midlet.helpForm.append("Key 4: Move left\n");
        midlet.helpForm.append("Key 6: Move right\n");
        midlet.helpForm.append("Key 1: Leap left\n");
        midlet.helpForm.append("Key 3: Leap right\n");
        midlet.helpForm.append("Key 5: Hit\n");
        midlet.helpForm.append("Key 2: Jump/climb up.\n");
        midlet.helpForm.addCommand(midlet.backCommand);
        midlet.helpForm.setCommandListener(midlet);
        midlet.display.setCurrent(midlet.helpForm);
        break;

      case MENU_ABOUT:
        if (soundOn) {
          midlet.stopMusic();
        }
        savedIndex[menuPage] = menuIndex;
        savedScroll[menuPage] = scrollTop;
        midlet.optionsForm = new Form("About");
        midlet.optionsForm.append(
            "Bling bling jewellery and jingling music, legendary\n");
        midlet.optionsForm.append("music composer and singer Bappi Da is quite the superstar.\n");
        midlet.optionsForm.append(
            "Zap the goons to the tune of his original composition on your mobile.\n");
        midlet.optionsForm.append("Copyright :\n");
        midlet.optionsForm.append("Acme Interactive Co.\n");
        midlet.optionsForm.append("URL :\n");
        midlet.optionsForm.append("www.acme\n.example\n");
        midlet.optionsForm.append("Support :\n");
        midlet.optionsForm.append("support@acme\n.example\n");
        midlet.optionsForm.append("Bappi Da Disco King 2 : \n");
        midlet.optionsForm.append("Version 1.0\n");
        midlet.optionsForm.addCommand(midlet.backCommand);
        midlet.optionsForm.setCommandListener(midlet);
        midlet.display.setCurrent(midlet.optionsForm);
        break;

      // New game: drops the menu images, resets level 0, loads the game images, and shows the
      // level intro with play held (gamePlaying false, showTitle true) until the next command.
      case MENU_NEWGAME:

        logo = null;
        splashImage = null;
        arrowRight = null;
        arrowLeft = null;
        strip = null;
        menuText = null;
        menuStrip = null;
        strip = null;
        levelIndex = 0;
        startLevel(0);
        resultState = RESULT_NEXT_LEVEL;
        gamePlaying = false;
        BappiDa.gameState = BappiDa.GAME_SCREEN;
        loadImages(MENU_GAME);
        midlet.clearCommand(midlet.selectCommand);
        midlet.assignCommand(midlet.nextCommand);
        showTitle = true;
        if (soundOn) {
          midlet.stopMusic();
        }
        break;

      // Setting opens page 1 (On/Off) at its first label.
      case MENU_SETTING:
        savedIndex[menuPage] = menuIndex;
        savedScroll[menuPage] = scrollTop;
        menuPage = GameCanvas.PAGE_SETTING;
        menuIndex = firstIndex[menuPage];
        scrollTop = menuIndex;
        break;

      // Off stops music only if sound was on; On only sets the flag.
      case MENU_OFF:
        if (soundOn) {
          soundOn = false;
          midlet.stopMusic();
        }
        break;

      case MENU_ON:
        if (!soundOn) {
          soundOn = true;
        }
        break;

      // These two save the label but not the scroll row; MENU_HIGHSCORE also switches gameState to
      // the score list.
      case MENU_LEADER:
        savedIndex[menuPage] = menuIndex;
        menuPage = GameCanvas.PAGE_HIGH;
        menuIndex = firstIndex[menuPage];
        scrollTop = menuIndex;
        midlet.assignCommand(midlet.backCommand);
        break;

      case MENU_HIGHSCORE:
        savedIndex[menuPage] = menuIndex;
        menuPage = GameCanvas.PAGE_HIGH;
        BappiDa.gameState = BappiDa.HIGH_SCORE_DISPLAY;
        midlet.clearCommand(midlet.selectCommand);

        break;

      // Server saves the menu position, moves to page 2 and stops music; errors from stopping are
      // ignored.
      case MENU_SERVER:

        midlet.clearCommand(midlet.selectCommand);
        savedIndex[menuPage] = menuIndex;
        savedScroll[menuPage] = scrollTop;
        menuPage = 2;
        try {
          if (soundOn) {
            midlet.stopMusic();
          }
        } catch (Exception e) {}

        break;

    }

    // Every page other than the top one, and the score list, gets a back command.
    if (menuPage != 0 || BappiDa.gameState == BappiDa.HIGH_SCORE_DISPLAY) {
      midlet.assignCommand(midlet.backCommand);
    }
  }

  /**
   * Returns to the parent page and its saved label, clears the back command when that parent is
   * the top page, and drops the help and about forms.
   */
  public final void goBack() {

    if (parentPage[menuPage] == 0) {
      midlet.clearCommand(midlet.backCommand);

    }
    menuPage = parentPage[menuPage];
    menuIndex = savedIndex[menuPage];
    scrollTop = menuIndex;
    midlet.helpForm = null;
    midlet.optionsForm = null;
  }

  /**
   * Pause menu labels; optionOrder picks entries 0 to 2 for the three rows, and paint writes Sound
   * Off itself when sound is off.
   */
  public String optionLabels[] = {
      "Resume", "Sound On", "Quit", "Sound Off"};

  public byte optionOrder[] = {
      0, 1, 2};

  /**
   * Selected pause option, from 0 to 2.
   */
  public int optionIndex = 0;

  /**
   * The hero sprite, created in the constructor.
   */
  public Sprite player;

  /**
   * Fields initialise in textual order, so enemyCount is already 4 here; moving this line above
   * enemyCount would create an empty array.
   */
  public Sprite[] enemies = new Sprite[enemyCount];

  /**
   * The time bonus is 5 points per remaining tick. Example: 100 ticks, 300 points and a 50-point
   * jewel bonus give 500 + 350 = 850 for the round, which is added to score; startLevel does not
   * reset score.
   */
  public final void updateScore() {

    bonusTime = timer * 5;
    totalScore = level.bonusPoints + level.comboBonus + bonusTime;
    score += totalScore;

  }

}
