/*
 * Runs one game character, player or enemy, as a state machine keyed by mode, with step as the
 * current frame index. For enemies, update reads the tile codes in a byte grid around the sprite,
 * compares them with the player sprite passed as cat, and then sets mode, facing and an action
 * code. move is the per-call physics step: it applies gravity, then moves the sprite by speed or
 * by the moveX/moveY tables at step, and ends runs using the per-mode start indices in frames.
 * update hands modes 2 to 5 over to move, so the two calls share mode, step and facing.
 * computeOffsets turns world position into a screen offset from the level camera.
 */
import java.util.Vector;

public final class Sprite {
	/**
	 * Code of the update branch that decided last, 1 to 25; some returns leave it unchanged, such
	 * as the tile switches to mode 2 or 3 and the patience trigger.
	 */
	public int action=0;
	public int posX;
	public int posY;
	public int width;
	public int height;
	/**
	 * Selects the branch in move: 0 stands, 1 walks by speed, 2 and 3 play displacement runs, 4
	 * counts frameCounter, 5 ends in a respawn, 6 returns to 0.
	 */
	public int mode;
	/**
	 * Spawn tile; enemies are put back at tileX*8, tileY*8 when they reset or when move ends mode
	 * 5.
	 */
	public int tileX;
	public int tileY;
	/**
	 * When set, move skips its 8-pixel downward step each call.
	 */
	public boolean noGravity;
	public boolean blockedRight;
	public boolean blockedLeft;
	public boolean paused;
	public boolean stunned;
	public int speed;
	public int anchorX;
	public int anchorY;
	/**
	 * In move, 0 increases posX and 1 decreases it; in modes 2 and 3, facing 1 negates the moveX
	 * entry.
	 */
	public int facing;
	public int prevX;
	public int prevY;
	public int offsetX;
	public int offsetY;
	/**
	 * Counts move calls spent in mode 4 and is cleared when the mode ends; as a byte it holds
	 * values up to 127.
	 */
	public byte frameCounter;
	public  boolean atLimit = false;
	public boolean cycleDone = false;
	/**
	 * During modes 2 and 3 respectively, atLimit is set once step is greater than this value.
	 */
	public int limit2;
	public int limit3;
	/**
	 * Horizontal reach in which an enemy stops and waits; with the default 0, cat.posX must equal
	 * posX exactly.
	 */
	public int grabRange = 0;
	public int pauseTimer = 0;
	/**
	 * For the player in mode 4, frameCounter must pass this before the mode ends; move sets it
	 * back to 2 each time.
	 */
	public int maxFrames = 2;
	public int hits = 0;
	public  int waitCount = 0;
	public int lives = 3; 
	/**
	 * With 0 the enemy engages and strikes; any other value makes it turn away and set avoiding
	 * instead.
	 */
	public int variant = 0; 
	public boolean avoiding;
	public boolean avoided;
	/**
	 * waitCount must exceed this before a waiting enemy acts, so with patience 3 the fourth
	 * counted call triggers.
	 */
	public int patience;
	public int startY;
	public boolean locked;
	public boolean hidden;
	public boolean gapAhead;
	public boolean ceilingContact;
	
	/**
	 * Clears the avoidance flags and counters and restores three lives; mode, position and step
	 * are kept.
	 */
	public final void reset()
	{
		avoiding = false;
		avoided = false;
		pauseTimer = 0;
		hits = 0;
		waitCount = 0;
		lives = 3;
	}
	/**
	 * Static, so each list is shared by every Sprite instance.
	 */
	public static Vector collectedItems = new Vector();
	public static Vector collectedRows = new Vector();
	public static Vector collectedCols = new Vector();
	public boolean onLedge = false;
	public boolean detected;
	public boolean engaged;
	/**
	 * Rectangle tested by isNear and detectPlayer with strict bounds, so a point on an edge is
	 * outside.
	 */
	public int zoneX;
	public int zoneY;
	public int zoneW;
	public int zoneH;
	/**
	 * Tile codes probed by update at the sprite's column: one row below, the current row, and one
	 * and two rows above; 0 when not read.
	 */
	public int tileDown = 0;
	public int tileHere = 0;
	public int tileUp = 0;
	public int tileUp2 = 0;
	/**
	 * Pixel thresholds for update: nearRange to engage, farRange for large vertical gaps,
	 * heightTol for the same level, wideRange to chase or disengage.
	 */
	public int nearRange = 10;
	public int farRange = 40;
	public int heightTol = 8;
	public int wideRange = 18;
	public boolean active = false;
	public int step;

	/**
	 * Eight ascending entries, so entries m and m+1 bound a frame run for modes 0 to 6, as move
	 * reads frames[mode] and frames[mode+1].
	 */
	public static int[] stateStart = new int[] {
		0,
		1,
		5,
		15,
		25,
		27,
		37,
		46,
	};

	/**
	 * Indexed in parallel by frame index with frameSrcY, frameWidths and frameHeights.
	 */
	public static int[] frameSrcX = new int[] {
		0, 16, 32, 47, 63,
		32, 32,
		51, 51, 51, 69, 69, 69,
		32, 32,
		32, 32,
		51, 51, 51, 69, 69, 69,
		32, 32,
		78, 0, 69, 88, 69,
		48, 48, 48, 75, 110, 110, 99,
		75, 110, 110, 99,
		0, 0, 0, 0, 0, 0
	};

	public static int[] frameSrcY = new int[] {
		0, 0, 0, 0, 0,
		23, 23,
		24, 24, 24, 24, 24, 24,
		23, 23,
		23, 23,
		24, 24, 24, 24, 24, 24,
		23, 23,
		0, 24, 24, 24, 24,
		52, 52, 52, 51, 0, 24, 51,
		51, 0, 24, 51,
		0, 0, 0, 0, 0, 0
	};

	public static int[] frameWidths = new int[] {
		16, 16, 15, 16, 15,
		19, 19,
		18, 18, 18, 19, 19, 19,
		19, 19,
		19, 19,
		18, 18, 18, 19, 19, 19,
		19, 19,
		32, 32, 19, 22, 19,
		27, 27, 27, 24, 24, 24,24,
		24, 24, 24, 24,
		16, 0, 16, 0, 16, 16
	};

	public static int[] frameHeights = new int[] {
		24, 24, 23, 24, 23,
		19, 19,
		28, 28, 28, 27, 27, 27,
		19, 19,
		19, 19,
		28, 28, 28, 27, 27, 27,
		19, 19,
		24, 24, 27, 27, 27,
		17, 17, 17, 24, 24, 24, 24,
		24, 24, 24, 24,
		24, 0, 24, 0, 24, 24
	};

  /**
   * Per-frame displacement in pixels with moveDyA; a negative y moves up, because gravity in move
   * adds to posY.
   */
  public static int[] moveDxA = new int[] {
  0, 8, 8, 8, 8,
  -4, 0,
  3, 4, 4, 9, 15, -3,
  5, 2,
  -4, 0,
  4, 8, 16, 8, 8, 8,
  4, 0,
  -7, -7, -11, -14, -26,
  -30, -30, -30, -28, -28, -28, -28,
  0, 0, 0, 0,
  0, 0, 0, 0, 0}; 

  public static int[] moveDyA = new int[] {
  0, -1, 2, -1, 2,
  0, 0,
  -23, -25, -25, 24, 24, 21,
  4, 0,
  0, 0,
  -21, -8, 0, 7, 7, 6,
  4, 5,
  0, 0, -16, -18, -9,
  7, 6, 7, 0, 0, 0, 0,
  0, 0, 0, 0,
  0, 0, 0, 0, 0}; 

	/**
	 * Per-mode start indices that update uses for step; walking starts at 1, so resetting to mode
	 * 0 gives step 0.
	 */
	public static int[] stateBase = new int[] {
		0,
    1,
    5,
    13,
    21,
    24,
    40,
    41
  };

	/**
	 * Per-frame lookup tables that are indexed like the others; only their contents are shown
	 * here.
	 */
	public static int[] rowOffsets = new int[] {
		0, 19, 37, 53, 74, 91, 111, 111, 111,
		130, 130, 130, 91, 91, 111, 111, 111,
		130, 130, 130, 91, 130, 76, 0, 0,
		39, 0, 39, 0, 39, 0, 39, 104, 104,
		148, 148, 152, 152, 79, 79, 0
	};

	public static int[] spriteCol = new int[] {
		0, 0, 0, 0, 0,
		0, 0,
		0, 0, 0, 0, 0,
		0, 0,
		0, 0,
		0, 0, 0, 0, 0,
		29, 61, 61,
		24, 24, 24, 24, 24, 24, 24, 24,
		28, 28,
		0, 0, 56, 56,
		42, 42, 0
	}; 

	public static int[] hitboxW = new int[] {
		19, 18, 16, 21, 17,
		20, 19,
		19, 19, 18, 18, 18,
		20, 20, 19, 19, 19,
		18, 18, 18, 20, 23,
		50, 76, 39, 40, 39, 40,
		39, 40, 39, 40, 26, 26,
		25, 25, 25, 25,
		25, 25, 19
	}; 

	public static int[] hitboxH = new int[] {
		24, 24, 23, 24, 23,
		20, 26, 26, 26,
		28, 28, 28, 20,
		20, 26, 26, 26,
		28, 28, 28, 20, 23,
		23, 23, 37, 36,
		37, 36, 37, 36,
		37, 36, 27, 27,
		27, 27, 28, 28, 19, 19, 24
	}; 
	/**
	 * Alternative displacement table with moveDyB, suitable for the moveX/moveY parameters of
	 * move.
	 */
	public static int[] moveDxB = new int[] {
	0, 8, 8, 8, 8,
	-4, 4, 5,
	5, 9, 15, -3,
	5, -4, 8,
	12, 18, 18, 7,
	5, 4, 0,
	-27, -53, 0,
	0, 0, 0, 0,
	0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0
	}; 
	public static int[] moveDyB = new int[] {
	0, -1, 2, -1, 2,
	0, -23, -24, -35, 33, 24, 21,
	4, -1, -21, -8,
	0, 7, 11,
	11, 0, 0, 0, 0,
	-12, -12, -12, -12,
	-12, -12, -12, -12,
	0, 0, 0, 0,
	0, 0, 8, 8, 0
	}; 

	/**
	 * Position stays at 0 until setBounds, so startY records 0 here.
	 */
	public Sprite(int width, int height, int mode) 
	{
		this.width = width;
		this.height = height;
		this.mode = mode;
		this.startY = posY;
	}

	/**
	 * Sets position and the detection zone together; the zone is absolute, not relative to newX,
	 * newY.
	 */
	public final void setBounds(int zoneX, int zoneY, int zoneW, int zoneH, int newX, int newY) 
	{
		this.posX = newX;
		this.posY = newY;
		this.zoneX = zoneX;
		this.zoneY = zoneY;
		this.zoneW = zoneW;
		this.zoneH = zoneH;
	}

	/**
	 * anchorX and anchorY cancel in the first branch, so both branches give posX - cameraX: posX
	 * 300 and cameraX 240 give offsetX 60.
	 */
	public final void computeOffsets(Level level, boolean autoMove) 
	{
		if(autoMove)
		{
			offsetX = posX - anchorX - (level.cameraX - anchorX);
			offsetY = posY - anchorY - (level.cameraY - anchorY);
		}
		else
		{
			offsetX = posX - level.cameraX;
			offsetY = posY - level.cameraY;
		}
	}
	/**
	 * True when the enemy's position lies strictly inside the zone, or when cat is within 128 px
	 * on either axis; cat.posY 20 px away is enough even if it is 500 px away in x.
	 */
	public final boolean isNear(Sprite cat, Sprite enemy)
	{
		if ((enemy.posX > this.zoneX) && (enemy.posX < this.zoneX + this.zoneW)
				&& (enemy.posY > this.zoneY) && (enemy.posY < this.zoneY + this.zoneH)) 
		{
			return true;
		}
		else if(java.lang.Math.abs(cat.posX - this.posX) <= 128 
				|| java.lang.Math.abs(cat.posY - this.posY) <= 128)	
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// Activate enemy if the player is near
	public final boolean detectPlayer(Sprite cat) 
	{
		// Both axes must pass here: inside the zone, or under 75 px horizontally and under 8 px
		// vertically; otherwise detected is cleared.
		if ((cat.posX > this.zoneX) && (cat.posX < this.zoneX + this.zoneW)
				&& (cat.posY > this.zoneY) && (cat.posY < this.zoneY + this.zoneH)) 
		{
			this.detected = true;
		}
		else if(java.lang.Math.abs(cat.posX - this.posX) < 75 && java.lang.Math.abs(cat.posY - this.posY) < 8)	
		{
			this.detected = true;
		}
		else
		{
			this.detected = false;
		}
		return this.detected;
	}
	
	/**
	 * Runs one AI decision per call and returns after the first branch that applies, so the order
	 * of the checks sets priority: spawn reset, busy modes, avoidance end, walk tiles, climb
	 * tiles, then the reactions that depend on detection.
	 */
	public final void update(Sprite cat, byte[][] level, int elements) 
	{
		// Return to default state if player moves too far away and
		// reset starting position.
		if ((!this.isNear(cat, this)) && (((this.mode == 0) || (mode == 1)))) 
		{
			this.posX = this.tileX * 8;
			this.posY = this.tileY * 8;
			this.mode = 0;
			// stateBase[0] is 0, so the enemy restarts from frame 0 at its spawn point.
			this.step = stateBase[this.mode];
		}

		// Cut out if not of active type.
		if (this.mode == 2 || mode == 3 || this.mode == 5 || locked || mode == 4) 
		{
			// These modes are run entirely by move until it sets mode back to 0 or 1.
			return;
		}

		// Avoidance ends once the player is more than 64 px away horizontally or beyond heightTol
		// vertically; hits is then forced to 3.
		if (avoiding
				&& (Math.abs(cat.posX - this.posX) > 64 || Math
						.abs(cat.posY - this.posY) > heightTol)) 
		{
			this.mode = 1;
			this.hits = 3;
			this.avoiding = false;
		}
	// Refreshed before any branch reads detected, so this call's decision uses the current
	// positions.
	detectPlayer(cat);
	
	// Collision uses horizontal centers: posX 100 and width 16 give 108.
	int catXCollision = cat.posX + (cat.width >> 1);
	int myXCollision = this.posX + (this.width >> 1);
	int terrainX = 0;
	int terrainY = 8;
	int myYCollision = this.posY + terrainY;
	
	// Tile indices from pixels over 8: center 108 gives column 13, and posY 40 plus 8 gives row 6,
	// so tileHere is the row below posY.
	terrainX = myXCollision / 8;
	terrainY = myYCollision / 8;
	
	if (terrainY == tileY)
	{
		this.onLedge = false;
	}

	
	
	// Cleared first so a failed or skipped read leaves 0 and not last call's value.
	this.tileDown = 0;
	this.tileHere = 0;
	this.tileUp = 0;
	this.tileUp2 = 0;
	
	if (level != null) 
	{
		// Reads run in order, so an out-of-range row stops the later reads: at row 1, tileUp2
		// needs row -1, which throws after the first three were stored.
		try 
		{
      this.tileDown = level[terrainY + 1][terrainX];
      this.tileHere =level[terrainY][terrainX];
			this.tileUp = level[terrainY - 1][terrainX];
			this.tileUp2 = level[terrainY - 2][terrainX];
		} catch (Exception ex) 
		{
    }
	}

	int enemyOnLedge = 0;

	// Walk right on a pair of 15 tiles, left on a pair of 10 tiles
	if (tileDown == 15 && tileHere == 15)	
	{
	  this.mode = 1;
	  this.step = stateBase[mode];
		this.facing = 0;
		this.onLedge = true;
		// Avoidance is dropped only beyond 2 * nearRange, 20 px with the default.
		if (java.lang.Math.abs(cat.posX - this.posX) > nearRange * 2) 
		{
			this.avoiding = false;
		}
		action=4;
		return;
	} 
	else if (this.tileDown == 10 && this.tileHere == 10)	
	{
	  this.mode = 1;
	  this.step = stateBase[mode];
		this.facing = 1;
		this.onLedge = true;
		if (java.lang.Math.abs(cat.posX - this.posX) > nearRange * 2) 
		{
			this.avoiding = false;
		}
		action=5;
		return;
	}

	// Switch to mode 2 or 3 when a 120/121 tile is above
	if (this.tileUp == 120 && this.facing == 0) 
	{
		if (this.tileDown == 120) 
		{
			this.mode = 2;
		} 
		else if (this.tileDown == 121) 
		{
			this.mode = 3;
		}
		// If tileDown is neither 120 nor 121, mode is kept but step still restarts at that mode's
		// base.
		this.step = stateBase[mode];
		return;
	} 
	else if (this.tileUp == 121 && this.facing == 1) 
	{
		if (this.tileDown == 120) 
		{
			this.mode = 2;
		} 
		else if (this.tileDown == 121) 
		{
			this.mode = 3;
		}
		this.step = stateBase[this.mode];
		return;
	}

	// The detected path checks engage, stay engaged, wait and strike, then tile-driven chase;
	// otherwise the else path only follows walk tiles.
	if (this.detected) 
	{
		// Engaging needs centers within 10 px, but release at the engaged check needs more than
		// 18, so between 11 and 18 px an engaged pair stays engaged.
		if (java.lang.Math.abs(catXCollision - myXCollision) <= nearRange
			&& java.lang.Math.abs(cat.posY - this.posY) < heightTol
			&& !this.engaged
			&& variant == 0
			&& !stunned) 
		{
			this.engaged = true;
			cat.engaged = true;
			cat.mode = 0;
			// step is taken from the current mode before the tile checks may switch to mode 1 and
			// set it again.
			this.step = stateBase[mode];
			if (this.tileHere == 15 || tileHere == 120) 
			{
			  this.mode = 1;
			  this.step = stateBase[mode];
				this.facing = 0;
			} 
			else if (this.tileHere == 10 || tileHere == 121) 
			{
			  this.mode = 1;
			  this.step = stateBase[mode];
				this.facing = 1;
			}
			action=1;
			return;
		} 
		else if (this.engaged) 
		{
			// Both sprites are released together; action 2 is set whether or not the release
			// happened.
			if (Math.abs(catXCollision - myXCollision) > this.wideRange) 
			{
				this.engaged = false;
				cat.engaged = false;
				this.mode = 1;
				if (this.tileHere == 120) 
				{
					this.facing = 0;
				} 
				else if (this.tileHere == 121) 
				{
					this.facing = 1;
				}
			}
			action=2;
			return;
		}

		// The enemy stands facing the player and counts calls in range; waitCount is not cleared
		// when the player leaves, so it builds up across visits.
		if (java.lang.Math.abs(cat.posX - this.posX) <= this.grabRange
				&& java.lang.Math.abs(cat.posY - this.posY) < heightTol
				&& mode != 4
				&& !avoiding) 
		{
			this.waitCount ++;
			this.mode = 0;
			if (cat.posX < this.posX) 
			{
				this.facing = 1;
			} else 
			{
				this.facing = 0;
			}
			// variant 0 strikes by entering mode 4 and adding a hit to cat; other variants turn by
			// tile code and walk away.
			if (this.waitCount > this.patience && !this.stunned) 
			{
				this.waitCount = 0;
				if (variant == 0) 
				{
					this.mode = 4;
					cat.hits++;
					this.step = stateBase[mode];
					if (cat.posX > this.posX) 
					{
						this.facing = 0;
					} else 
					{
						this.facing = 1;
					}
				} else 
				{
					this.avoiding = true;
					cat.avoided = true;
					if ((this.tileHere == 15) || (this.tileHere == 120)) 
					{
						this.facing = 0;
					} 
					else if ((this.tileHere == 10)	|| (this.tileHere == 121)) 
					{
						this.facing = 1;
					}
					this.mode = 1;
				}
				return;
			} else 
			{
				action=3;
				return;
			}

		} 
		else 
		{
			// tileDown 15 or 10 alone still sets walking here; the pair case returned earlier with
			// a different action code.
			switch (tileDown) 
			{
			case 15:
        this.mode = 1;
				this.facing = 0;
        this.step = stateBase[mode];
				action=19;
				break;
			case 10:
        this.mode = 1;
				this.facing = 1;
        this.step = stateBase[mode];
				action=20;
				break;
			case 0:

        if (!avoiding) 
        {
          if (java.lang.Math.abs(cat.posX - this.posX) > this.wideRange
					&& java.lang.Math.abs(cat.posY - this.posY) < heightTol) 
          {
                  this.mode = 1;
                  if (cat.posX >= this.posX && java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
                  {
                          this.facing = 0;
                  }
                  else if(java.lang.Math.abs(cat.posY - this.posY) <= heightTol)
                  {
                          this.facing = 1;
                  }
          }
          else
          {
                  this.mode = 1;

                  if (cat.posX >= this.posX && java.lang.Math.abs(cat.posY - this.posY) < heightTol) 
                  {
                          this.facing = 0;
                  }
                  else if(java.lang.Math.abs(cat.posY - this.posY) <= heightTol)
                  {
                          this.facing = 1;
                  }
          }
        }

				// Hard limits turn the enemy around at x 472 or above and x 24 or below, whatever
				// the chase chose.
				if (this.posX >= 472) 
				{
					this.facing = 1;
				}
				if (this.posX <= 24) 
				{
					this.facing = 0;
				}
				action=21;
				break;
			case 120:
				// Reached with tileDown 120, so this block runs; its first branch needs the player
				// above by more than farRange.
				if (tileDown == 121 || tileDown == 120) 
				{
					if ((cat.posY < this.posY) && java.lang.Math.abs(cat.posY - this.posY) > farRange) 
					{
						if (tileDown == 121 && this.facing == 1) 
						{
							this.mode = 2;
							this.step = stateBase[mode];
							action=6;
							return;
						} 
						else if (tileDown == 120	&& this.facing == 0) 
						{
							this.mode = 2;
							this.step = stateBase[mode];
							action=7;
							return;
						}
					} 
					else 
					{
						if (this.tileHere == 121) 
						{
							this.facing = 1;
						} 
						else if (this.tileHere == 120) 
						{
							this.facing = 0;
						}
					}

					if (java.lang.Math.abs(cat.posX - this.posX) >= nearRange) 
					{
						this.avoiding = false;
					}
					action=25;
				}

				// On a ledge with the player above beyond heightTol, the enemy climbs in mode 2,
				// taking its direction from the tile two rows up.
				if (this.onLedge	&& java.lang.Math.abs(cat.posY - this.posY) > heightTol
						&& cat.posY < this.posY) 
				{
					if (this.tileUp2 == 120) 
					{
						this.facing = 0;
					} else if (this.tileUp2 == 121) 
					{
						this.facing = 1;
					}
					this.mode = 2;
					this.step = stateBase[mode];
					action=8;
					return;
				} 
				else if (cat.mode != 2	&& cat.mode != 3) 
				{
					// While the player is not in mode 2 or 3: climb if the player is far above,
					// walk if far below, chase if far sideways, else wait and maybe strike.
					if (java.lang.Math.abs(cat.posY - this.posY) > farRange && cat.posY < this.posY) 
					{
						if (this.tileUp2 == 120) 
						{
							this.facing = 0;
						} 
						else if (this.tileUp2 == 121) 
						{
							this.facing = 1;
						}
						this.mode = 2;
						this.step = stateBase[mode];
						action=10;
						return;
					} else if ((java.lang.Math.abs(cat.posY - this.posY) >= farRange) && cat.posY > this.posY)
					{
						this.mode = 1;
						if (this.tileHere == 120) 
						{
							this.facing = 1;
						} 
						else if (this.tileHere == 121) 
						{
							this.facing = 0;
						}
						action=11;
						return;
					} 
					else if (java.lang.Math.abs(cat.posX - this.posX) > this.wideRange
							&& !this.avoiding) 
					{

						this.mode = 1;
						if (cat.posX >= this.posX && java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
						{
							this.facing = 0;
						} else if (java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
						{
							this.facing = 1;
						}
						action=12;
						return;
					} 
					else 
					{
					
						if (this.mode != 4 && !avoiding) 
						{
							this.waitCount++;
							this.mode = 0;
							if (cat.posX < this.posX) 
							{
								this.facing = 1;
							} 
							else 
							{
								this.facing = 0;
							}
							if (this.waitCount > this.patience && !this.stunned) 
							{
							  this.waitCount = 0;
								if (variant == 0) 
								{
								  this.mode = 4;
									cat.hits++;
									this.step = stateBase[mode];
									if (cat.posX > this.posX && java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
									{
										this.facing = 0;
									} 
									else if(java.lang.Math.abs(cat.posY - this.posY) <= heightTol)
									{
										this.facing = 1;
									}
								} 
								else 
								{
									this.avoiding = true;
									cat.avoided = true;
									if (this.facing == 1) 
									{
										this.facing = 0;
									} 
									else 
									{
										this.facing = 1;
									}
									this.mode = 1;
								}
								action=13;
								return;
							}
						}

					}
				} 
				else 
				{
					// When the player is in mode 2 or 3, the enemy stands still.
					this.mode = 0;
					action=9;
					return;
				}

				break;
			case 121:
				// A 121 tile below leads to mode 3 when the player is on the same level; otherwise
				// the enemy walks or waits as in case 120.
				if (cat.mode != 2 && cat.mode != 3) 								
				{
					if (java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
					{
						if (this.tileUp2 == 120) 
						{
							this.facing = 0;
						} else if (this.tileUp2 == 121) 
						{
							this.facing = 1;
						}
						this.mode = 3;
						this.step = stateBase[mode];
						action=15;
						return;

					} 
					else if (java.lang.Math.abs(cat.posY - this.posY) >= farRange)
					{
						this.mode = 1;
						if (cat.posX >= this.posX && java.lang.Math.abs(cat.posY - this.posY) <= heightTol) 
						{
							this.facing = 0;
						} 
						else if(java.lang.Math.abs(cat.posY - this.posY) <= heightTol)
						{
							this.facing = 1;
						}
						action=16;
						return;
					} 
					else 
					if (java.lang.Math.abs(cat.posX - this.posX) > this.wideRange) 
					{
						if (this.tileHere == 15 || this.tileHere == 120) 
						{
							this.mode = 1;
							this.step = stateBase[mode];
							this.facing = 0;
						} 
						else if (this.tileHere == 10 || this.tileHere == 121) 
						{
							this.mode = 1;
							this.step = stateBase[mode];
							this.facing = 1;
						}
						action=17;
						return;
					} 
					else if (this.mode != 4 && !this.avoiding) 
					{
						this.waitCount++;
						this.mode = 0;
						if (cat.posX < this.posX) 
						{
							this.facing = 1;
						} 
						else 
						{
							this.facing = 0;
						}
						if (this.waitCount > this.patience && !this.stunned) 
						{
						  this.waitCount=0;
							if (variant == 0) 
							{
								this.mode = 4;
								this.step = stateBase[mode];
								cat.hits++;
								this.step = stateBase[mode];
								if (cat.posX > this.posX) 
								{
									this.facing = 0;
								} else 
								{
									this.facing = 1;
								}
							} else 
							{
								this.avoiding = true;
								cat.avoided = true;
								if (this.facing == 1) 
								{
									this.facing = 0;
								} else 
								{
									this.facing = 1;
								}
								this.mode = 1;
								this.step = stateBase[mode];
							}
							action=18;
							return;
						}

					}
					action=18;
				} else 
				{
					this.mode = 0;
					action=14;
					return;
				}
				break;
			}
			
		}
	} 
	else 
	{
		// Undetected enemies follow walk-arrow tiles only; with other tiles only action changes.
		if (tileHere == 15 && !avoiding)
			{
			this.mode = 1;
			this.facing = 0;
		} else if (this.tileHere == 10 && !this.avoiding)
			{
			this.mode = 1;
			this.facing = 1;
		} 
		else if (this.tileHere == 120) 
		{
			this.mode = 1;
		} 
		else if (this.tileHere == 121) 
		{
			this.mode = 1;
		}
		action=22;
		return;
	}
	}

	/**
	 * A stunned enemy stays stunned until the player is more than 128 px away horizontally.
	 */
	public final void updateStun(Sprite cat) {
		if (this.stunned) {
			if (java.lang.Math.abs(cat.posX - this.posX) > 128) {
				this.stunned = false;
			}
		}
	}

  /**
   * frames holds per-mode start indices; moveX and moveY are indexed by step. move never advances
   * step, and only resets it at run ends.
   */
  public final void move(boolean isPlayer, Level level, int[] frames, int[] moveX, int[] moveY) 
  {
		// A stunned sprite is frozen, with no gravity either.
		if(this.stunned)
			return;
		// State manager

		if (this.posY + this.height + 8 < level.worldHeight && !this.noGravity) 
		{
			// Falls 8 px while the bottom plus 8 is under worldHeight: posY 100, height 24 and
			// worldHeight 140 give 108; next call 140 is not less, so it stops.
			this.posY += 8;
		}

		switch (this.mode) 
		{
		case 0:
			// Stand still
			this.step = frames[this.mode];
			break;
		case 1:
			if (this.facing == 0) 
			{
				// Wraps step inside the walk run; with start indices 1 and 5, step cycles through
				// 1 to 4.
				if (this.step >= frames[this.mode + 1]) 
				{
					this.step = frames[this.mode];
				}
				// The right edge keeps 8 px of margin beyond width, while the left edge only needs
				// posX above 0.
				if ((this.posX + this.width + 8 < level.worldWidth)	&& !this.blockedRight) 
				{
					this.posX += this.speed;
				}
				break;
			} 
			else if (this.facing == 1) 
			{
				if (this.step >= frames[this.mode + 1]) 
				{
					this.step = frames[this.mode];
				}
				if ((this.posX > 0) && (!this.blockedLeft)) 
				{
					this.posX -= this.speed;
				}
				break;
			}			
			break;
		case 2:
			if (this.facing == 1) 
			{
				// At the end of the run or when paused, the sprite returns to mode 0; the player
				// re-anchors first.
				if ((this.step >= frames[this.mode + 1]) || (this.paused)) 
				{
					if (isPlayer) 
					{
						// The anchor is shifted by the displacement since prevX/prevY when the
						// sprite has moved more than half its size from it.
						if ((java.lang.Math.abs(this.posX - this.anchorX) > this.width >> 1)
								|| (java.lang.Math.abs(this.posX - this.anchorX + this.width) > this.width >> 1)) 
						{
							this.anchorX += (this.posX - this.prevX);
						}
						if ((java.lang.Math.abs(this.posY - this.anchorY) > this.height >> 1)
								|| (java.lang.Math.abs(this.posY - this.anchorY
										+ this.height) > this.width >> 1)) 
								{
							this.anchorY += (this.posY - this.prevY);
						}
						
						// The anchor is then moved in steps of 4 until it sits at about half the
						// width from the position.
						while (Math.abs((this.anchorY - this.posY + this.height) >> 1) > (this.width >> 1)) 
						{
							this.anchorY += (this.anchorY - this.posY + this.height > 0) ? -4 : 4;
						}
						while (Math.abs((this.anchorY - this.posY + this.height) >> 1) < (this.width >> 1)) 
						{
							this.anchorY -= 4;
						}
						while (Math.abs((this.anchorX - this.posX)) > (this.width >> 1)) 
						{
							this.anchorX += (this.anchorX > this.posX) ? -4 : 4;
						}

						while (Math.abs((this.anchorX - this.posX)) < (this.width >> 1)) 
						{
							this.anchorX -= 4;
						}
						// Integer division truncates toward zero, so 37 becomes 36 and -37 becomes
						// -36.
						this.anchorX /= 4;
						this.anchorX *= 4;
						this.anchorY /= 4;
						this.anchorY *= 4;
					}

					// Returning here skips this call's displacement, so the finishing call does
					// not move the sprite.
					this.cycleDone = true;
					this.mode = 0;
					this.step = frames[this.mode];
					this.atLimit = false;
					this.paused = false;
					return;
				}
				// Facing 1 moves only while posX lies strictly between 0 and worldWidth; facing 0
				// below has no such check.
				if ((this.posX > 0) && (this.posX < level.worldWidth)) 
				{

					if (!this.blockedLeft) 
					{
						this.posX += (moveX[this.step] * (-1));
					}

					this.posY += moveY[this.step];
				}
				// atLimit marks the late part of the run and is cleared when the run ends.
				if (this.step > this.limit2) 
				{
					this.atLimit = true;
				}
				break;
			} 
			else if (this.facing == 0) 
			{
				if ((this.step >= frames[this.mode + 1]) || (this.paused)) 
				{
					if (isPlayer) 
					{
						if ((java.lang.Math.abs(this.posX - this.anchorX) > this.width >> 1)
								|| (java.lang.Math.abs(this.posX - this.anchorX + this.width) > this.width >> 1)) 
						{
							this.anchorX += (this.posX - this.prevX);
						}
						if ((java.lang.Math.abs(this.posY - this.anchorY) > this.height >> 1)
								|| (java.lang.Math.abs(this.posY - this.anchorY
										+ this.height) > this.width >> 1)) 
						{
							this.anchorY += (this.posY - this.prevY);
						}
						
						while (java.lang.Math.abs((this.anchorY - this.posY + this.height) >> 1) > (this.width >> 1)) 
						{
							this.anchorY += (this.anchorY - this.posY + this.height > 0) ? -4 : 4;
						}
						while (java.lang.Math.abs((this.anchorY - this.posY + this.height) >> 1) < (this.width >> 1)) 
						{
							this.anchorY -= 4;
						}
						while (java.lang.Math.abs((this.anchorX - this.posX)) > (this.width >> 1)) 
						{
							this.anchorX += (this.anchorX > this.posX) ? -4 : 4;
						}

						while (java.lang.Math.abs((this.anchorX - this.posX)) < (this.width >> 1)) 
						{
							this.anchorX -= 4;
						}
						this.anchorX /= 4;
						this.anchorX *= 4;
						this.anchorY /= 4;
						this.anchorY *= 4;
					}
					this.cycleDone = true;
					this.mode = 0;
					this.step = frames[this.mode];
					this.atLimit = false;
					this.paused = false;
					return;
				}
				if (!this.blockedRight) 
				{
					this.posX = this.posX + moveX[this.step];
				}
				this.posY += moveY[this.step];
				if (this.step > this.limit2) 
				{
					this.atLimit = true;
				}
				break;
			}
			break;
		case 3:
			if (this.facing == 1) 
			{
				// Unlike mode 2, paused does not end this run and stays set.
				if (this.step >= frames[this.mode + 1]) 
				{
					if (isPlayer) 
					{
						if ((Math.abs(this.posX - this.anchorX) > (this.width >> 1))
								|| (java.lang.Math.abs(this.posX - this.anchorX + this.width) > (this.width >> 1))) 
						{
							this.anchorX += (this.posX - this.prevX);
						}
						if ((java.lang.Math.abs(this.posY - this.anchorY) > (this.height >> 1))
								|| (java.lang.Math.abs(this.posY - this.anchorY + this.height) > (this.width >> 1))) 
						{
							this.anchorY += (this.posY - this.prevY);
						}
						while (java.lang.Math.abs((this.anchorY - this.posY + this.height) >> 1) > (this.width >> 1)) 
						{
							this.anchorY += (this.anchorY - this.posY + this.height > 0) ? -4 : 4;
						}
						while (java.lang.Math.abs((this.anchorY - this.posY + this.height) >> 1) < (this.width >> 1)) 
						{
							this.anchorY -= 4;
						}
						while (java.lang.Math.abs((this.anchorX - this.posX)) > (this.width >> 1)) 
						{
							this.anchorX += (this.anchorX > this.posX) ? -4 : 4;
						}

						while (java.lang.Math.abs((this.anchorX - this.posX)) < (this.width >> 1)) 
						{
							this.anchorX -= 4;
						}
						this.anchorX /= 4;
						this.anchorX *= 4;
						this.anchorY /= 4;
						this.anchorY *= 4;
					}
					this.cycleDone = true;
					this.mode = 0;
					this.step = frames[this.mode];
					this.atLimit = false;
					break;
				}
				if ((this.posX > 0) && (this.posX < level.worldWidth)) 
				{
					if (!this.blockedLeft) 
					{
						this.posX += (moveX[this.step] * (-1));
					}
					this.posY = this.posY + moveY[this.step];
				}
				if (this.step > this.limit3) 
				{
					this.atLimit = true;
					break;
				}
				break;
			}
			if (this.facing == 0) {
				if (this.step >= frames[this.mode + 1]) {
					if (isPlayer) 
					{
						if ((Math.abs(this.posX - this.anchorX) > (this.width >> 1))
								|| (java.lang.Math.abs(this.posX - this.anchorX + this.width) > (this.width >> 1))) 
						{
							this.anchorX += (this.posX - this.prevX);
						}
						if ((java.lang.Math.abs(this.posY - this.anchorY) > (this.height >> 1))
								|| (java.lang.Math.abs(this.posY - this.anchorY + this.height) > (this.width >> 1))) 
						{
							this.anchorY += (this.posY - this.prevY);
						}
						while (Math.abs((this.anchorY - this.posY + this.height) >> 1) > (this.width >> 1)) 
						{
							this.anchorY += (this.anchorY - this.posY + this.height > 0) ? -4 : 4;
						}
						while (Math.abs((this.anchorY - this.posY + this.height) >> 1) < (this.width >> 1)) 
						{
							this.anchorY -= 4;
						}
						while (Math.abs((this.anchorX - this.posX)) > (this.width >> 1)) 
						{
							this.anchorX += (this.anchorX > this.posX) ? -4 : 4;
						}

						while (Math.abs((this.anchorX - this.posX)) < (this.width >> 1)) 
						{
							this.anchorX -= 4;
						}
						this.anchorX /= 4;
						this.anchorX *= 4;
						this.anchorY /= 4;
						this.anchorY *= 4;
					}
					this.cycleDone = true;
					this.mode = 0;
					this.step = frames[this.mode];
					this.atLimit = false;
					break;
				}
				if (!this.blockedRight) {
					this.posX += moveX[this.step];
				}
				this.posY += moveY[this.step];
				if (this.step > this.limit3) {
					this.atLimit = true;
					break;
				}
				break;
			}
			
			break;
		case 4:
			// For the player, frameCounter is compared with maxFrames: with 2, the third call ends
			// the mode.
			if (isPlayer) {
				if (this.facing == 0) 
				{
					if (this.step >= frames[(this.mode + 1)]) 
					{
						this.step = frames[this.mode];
					}
					this.frameCounter++;
					if (this.frameCounter > this.maxFrames) 
					{
						this.mode = 0;
						this.frameCounter = 0;
						this.maxFrames = 2;
					}
				}
				if (this.facing == 1) 
				{
					if (this.step >= frames[(this.mode + 1)]) 
					{
						this.step = frames[this.mode];
					}
					this.frameCounter++;
					if (this.frameCounter > this.maxFrames) 
					{
						this.mode = 0;
						this.frameCounter = 0;
						this.maxFrames = 2;
						break;
					}
					
					break;
				}
				break;
			}
			// Enemies use a fixed limit of 3, so the fourth call in mode 4 returns them to
			// standing.
			if (this.facing == 0)
		{
				if (this.step >= frames[(this.mode + 1)]) 
				{
					this.step = frames[this.mode];
				}
				this.frameCounter++;
				if (this.frameCounter > 3) 
				{
					this.mode = 0;
					this.frameCounter = 0;
				}
			}
			if (this.facing == 1) 
			{
				if (this.step >= frames[(this.mode + 1)]) 
				{

					this.step = frames[this.mode];
				}
				this.frameCounter++;
				if (this.frameCounter > 3) {
					this.mode = 0;
					this.frameCounter = 0;
					break;
				}
				
				break;
			}
			break;

		case 5:
			if (isPlayer){
				// For the player, the end of the run costs a life, moves to mode 6 and clears
				// hits.
				if (this.step >= frames[(this.mode + 1)]) 
				{
					this.mode = 6;
					lives = lives - 1;
					this.posX = this.tileY*8;
					this.posY = this.tileX*8;
					this.step = frames[this.mode];
					this.hits = 0;
					break;
				}
				// Five frames in, with start index 27, at step 32, the player recovers early
				// unless hits has reached 3.
				if (this.step >= frames[(this.mode)] + 5) 
				{
					if (this.hits >= 3) 
					{
						break;
					}
					this.mode = 0;
					this.step = frames[this.mode];
					break;
				}
				break;
			}
			// For an enemy, the end of the run respawns it at its tile, stunned and walking.
			if (this.step >= frames[(this.mode + 1)]) 
			{
				this.mode = 1;
				if (this.tileHere == 15 || this.tileHere == 120) 
				{
					this.mode = 1;
					this.step = this.stateBase[this.mode];
					this.facing = 0;
				} 
				else if (this.tileHere == 10 || this.tileHere == 121) 
				{
					this.mode = 1;
					this.step = this.stateBase[this.mode];
					this.facing = 1;
				}
				this.hits = 0;
				this.posX = this.tileX*8;
				this.posY = this.tileY*8;
				this.stunned = true;
				// This final assignment sets the step the enemy resumes with, over the stateBase
				// values above.
				this.step = frames[this.mode];
				if(variant == 1)
				{
					this.avoiding = false;
				}
				break;
			}
			// Eight frames in, with start 27, at step 35, an enemy with fewer than 3 hits walks
			// again.
			if (this.step >= frames[(this.mode)] + 8) 
			{
				if (this.hits >= 3) 
				{
					break;
				}
				this.mode = 1;
				if (this.tileHere == 15 || this.tileHere == 120) 
				{
					this.mode = 1;
					this.step = this.stateBase[this.mode];
					this.facing = 0;
				} 
				else if (this.tileHere == 10 || this.tileHere == 121) 
				{
					this.mode = 1;
					this.step = this.stateBase[this.mode];
					this.facing = 1;
				}
				this.step = frames[this.mode];
				break;
			}
			break;
		//Post death manager
		case 6:
			// After the post-death run, the player stands again.
			if (this.step >= frames[(this.mode + 1)]) 
			{
					this.mode = 0;
					this.step = frames[this.mode];
					break;
			}
			break;
		}

	}
}
