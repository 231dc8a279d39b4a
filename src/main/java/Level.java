/*
 * Draws a scrolling tile map with collectable items on it, and answers collision queries for a
 * moving sprite. loadTileSheet reads a level's map and collision grids from text resources and
 * cuts the top row of a tile sheet into 8x8 images. It must run before render. render walks the
 * visible part of the map, lets processTile pick up or restore items near the sprite, queues item
 * positions in the static pending vectors, and draws the items and then the door gate over the
 * tiles. Collecting an item raises meterProgress and meterCount, and restoring one lowers them.
 * resolveMovement samples collisionMap through readCollision to set the sprite's ground, wall and
 * landing flags and to snap its position.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {

    public int levelIndex;
    public static boolean showHints = true;
    /**
     * Static shift added to each spriteIndex (0, 3, 6, 9 or 12) when indexing the 15-entry offset
     * tables, so it must stay within 0 to 2 for index 12 + offset to stay inside the tables.
     */
    public static int offset = 0;
    public int spriteIndex;
    /**
     * Positions of the 5x5 hint marker inside each item frame, indexed by spriteIndex + offset and
     * paired entry by entry with offsetYTable.
     */
    public int[] offsetXTable = new int[]{1, 10, 10, 1, 8, 9, 3, -1, 13, 0, 4, 7, 0, 8, 5};
    public int[] offsetYTable = new int[]{2, 11, 0,  1, 9, 1, -1, 9, 5,  8, 18,0, 2, 10, -2};
    
    /**
     * Bit masks tested against collisionMap values in resolveMovement: solid for the ground and
     * landing checks, wall for the right-side scan, spike for mode 51 and platform for the
     * left-side scan.
     */
    public int solidFlag = 1;
    public int wallFlag = 2;
    public int spikeFlag = 4;
    public int platformFlag = 8;
    // items waiting to be drawn on top of the tiles
    public static Vector pendingItemIds = new Vector();
    /**
     * The three vectors are parallel, so entry i of each holds one item's image index, x and y.
     * render fills them through visitTile, and drawPendingItems empties all three.
     */
    public static Vector pendingItemXs = new Vector();
    public static Vector pendingItemYs = new Vector();
    public int cameraX = 0;
    public int cameraY = -10;
    /**
     * Static so that the static readCollision can reach collisionMap. Both grids are indexed
     * [row][column] with cols + 1 entries per row. A levelMap entry is a tile image index plus
     * one, so 0 draws nothing, and a negative entry is a collected item.
     */
    public static byte[][] levelMap;
    public static byte[][] collisionMap;
    private int maxTileCols;
    private int maxTileRows;
    public int tileWidth;
    public int tileHeight;
    public int worldWidth;
    public int worldHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Written by readCollision whenever a collision value has bits set above its low byte.
     */
    public static int lastMeta = 0;
    public Image tileSheet;
    private int tileSheetWidth;
    public Image spriteSheet;
    /**
     * Each item kind has two image ids, filled by setItemIds. An id is a tile image index, which
     * is one less than the levelMap value.
     */
    public int[] lowItemIds;
    public int[] midItemIds;
    public int[] highItemIds;
    public int[] bonusItemIds;
    public int[] exitItemIds;
    /**
     * meterProgress counts toward 100 and rolls over into meterCount as items are collected.
     */
    public int meterCount;
    public int meterProgress;
    public int frameCounter;
    /**
     * Selects which half of the gate image drawSavedTile shows. While it is set, each collection
     * also adds 100 to comboBonus.
     */
    public boolean flipGate;
    public Image[] tileImages;
    public boolean tilesCached;
    public int bonusPoints;
    public int comboBonus;
    public Image gateImage;
    /**
     * savedTile holds the map value that loadLevel replaced with doorTile, the value that marks
     * the door cell.
     */
    public int savedTile;
    public int doorTile;
    public int pointsForHigh;
    public int pointsForLow;
    public int pointsForBonus;
    public int pointsForExit;
    public int pointsForMid;
    /**
     * Visible map range and pixel offsets, recomputed at the start of each render.
     */
    public int firstRow;
    public int lastRow;
    public int firstColumn;
    public int offsetX;
    public int offsetY;
    public int lastColumn;
    /**
     * Scratch values for resolveMovement. Each call overwrites them, so after a call they hold its
     * last sample.
     */
    public int spriteX;
    public int spriteY;
    public int sampleX;
    public int sampleY;
    public int sampleCol;
    public int sampleRow;
    public int sampleTile;
    public int sampleRightX;
    public int tilesPerRow;
    
    /**
     * Expects at least ten ids, in pairs for low, mid, high, bonus and then exit, each pair
     * filling slots 0 and 1 of its kind.
     */
    public final void setItemIds(int[] itemIds){
    	this.lowItemIds[0] = itemIds[0];this.lowItemIds[1] = itemIds[1];
    	this.midItemIds[0] = itemIds[2];this.midItemIds[1] = itemIds[3];
    	this.highItemIds[0] = itemIds[4];this.highItemIds[1] = itemIds[5];
    	this.bonusItemIds[0] = itemIds[6];this.bonusItemIds[1] = itemIds[7];
    	this.exitItemIds[0] = itemIds[8];this.exitItemIds[1] = itemIds[9];
    }
    
    /**
     * Sets up a 64 by 54 map of 8-pixel tiles (512 by 432 pixels) and a 128 by 160 view. A failed
     * image load is printed and leaves that image null.
     */
    public Level() {
        super();
        this.maxTileCols = 64;
        this.maxTileRows = 54;
        this.tileWidth = 8;
        this.tileHeight = 8;
        this.worldWidth = 512;
        this.worldHeight = 432;
        this.viewWidth = 128;
        this.viewHeight = 160;
        this.lowItemIds = new int[2];
        this.midItemIds = new int[2];
        this.highItemIds = new int[2];
        this.bonusItemIds = new int[2];
        this.exitItemIds = new int[2];
        this.meterCount = 0;
        this.meterProgress = 0;
        this.frameCounter = 0;
        this.flipGate = false;
        this.tileImages = new Image[65];
        this.tilesCached = false;
        this.bonusPoints = 0;
        this.comboBonus = 0;
        this.doorTile = 70;
        this.pointsForHigh = 30;
        this.pointsForLow = 30;
        this.pointsForBonus = 30;
        this.pointsForExit = 50;
        this.pointsForMid = 50;
        this.spriteX = 0;
        this.spriteY = 0;
        this.sampleX = 0;
        this.sampleY = 0;
        this.sampleCol = 0;
        this.sampleRow = 0;
        this.sampleTile = 0;
        this.sampleRightX = 0;
        try {
            //create sprite sheet image
            this.spriteSheet = Image.createImage("/jwel.png");
            //create gate image
            this.gateImage = Image.createImage("/gate.png");            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadTileSheet(int sheetIndex) {
        // The grids load first, with 54 rows of 63 + 1 columns. Failures are swallowed: if the
        // image can't load, tileSheet stays null and the earlier tile images are kept.
        this.loadLevel(sheetIndex, 54, 63);
    	try {
    		this.tileSheet = null;
    		this.tileSheet = Image.createImage("/Tiles" + sheetIndex + ".png");
    		this.tileSheetWidth = this.tileSheet.getWidth();
    		//cut the tiles from the tilesheet
    		this.buildTileImages(this.tileSheet);
    	} catch (Exception e) {
    	}
    }

    private final void buildTileImages(Image tileSheet) {
        // The 64 mutable 8x8 images are created once and reused for every later sheet. Slot 64 of
        // tileImages is never filled here.
        if(!this.tilesCached) {
            for(int i = 0; i < 64; i++) {
                this.tileImages[i] = Image.createImage(8,8);
            }
            this.tilesCached = true;
        }
        for(int i = 0; i < 64; i++) {
            Graphics g = this.tileImages[i].getGraphics();
            // Drawing the sheet shifted left by i * 8 leaves its i-th 8-pixel strip of the top row
            // in image i. For i = 3 the sheet starts at x = -24, so sheet pixels 24 to 31 land in
            // the tile.
            int startX = i * 8 * -1;
            g.drawImage(tileSheet, startX, 0, Graphics.LEFT|Graphics.TOP);
        }
    }

    public final void loadLevel(int levelIndex, int rows, int cols) {
        try {
            this.levelIndex = levelIndex;
            levelMap = null;
            levelMap = this.loadGrid("level" + levelIndex + ".txt", 1, rows, cols);
            // The door replaces one fixed cell: row 48, column 59, or column 55 on level 2. The
            // old value goes to savedTile so that drawSavedTile can paint it behind the gate.
            if(levelIndex != 2) {
                this.savedTile = levelMap[48][59];
                levelMap[48][59] = (byte)this.doorTile;
            } else {
                this.savedTile = levelMap[48][55];
                levelMap[48][55] = (byte)this.doorTile;
            }
            collisionMap = null;
            collisionMap = this.loadGrid("level" + levelIndex + "_col.txt", 1, rows, cols);
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Reads comma-separated numbers into a rows by cols + 1 grid, filling each row from left to
     * right. The first commaLimit - 1 fields of the stream are skipped. An IOException returns the
     * grid as filled so far.
     */
    public final byte[][] loadGrid(String resourceName, int commaLimit, int rows, int cols) {
        byte[][] result = null;
        int col = 0;
        try {
            result = new byte[rows][cols + 1];
            InputStream stream = this.getClass().getResourceAsStream("/" + resourceName);
            int field = 1;
            int row = 0;
            String token = "";
            // With commaLimit 1, as loadLevel passes, skipLimit is 0 and no field is skipped.
            int skipLimit = commaLimit - 1;

            while(row < rows) {
                int read = stream.read();
                // skip the leading fields
                if((char)read == ',' && field <= skipLimit) {
                    field++;
                    continue;
                }
                if((char)read != ',' && field > skipLimit) {
                    // Spaces are dropped and a minus sign is kept. Any other character is appended
                    // as its code minus 48, which for a digit is the digit itself: '7' (55)
                    // appends 7.
                    if((char)read != ' ') {
                        if((char)read == '-') {
                            token += '-';
                            continue;
                        }
                        token += read - 48;
                    }
                    continue;
                }
                // A comma closes the token. After the value at col == cols the row advances, so
                // each row takes cols + 1 values.
                if(field > skipLimit) {
                    // The parsed number is narrowed to a byte, so values must lie in -128 to 127
                    // to keep their meaning.
                    byte value = (byte)Integer.parseInt(token);
                    result[row][col] = value;
                    if(col == cols) {
                        col = 0;
                        ++row;
                    } else {
                        ++col;
                    }
                    token = "";
                }
            }
            stream.close();
            return result;
        } catch (IOException e) {
            ;
        }
        return result;
    }

    public final void render(Graphics g, Sprite p) {
        // frameCounter cycles from 0 to 99, one step per render.
        this.frameCounter++;
        if(this.frameCounter > 99) {
            this.frameCounter = 0;
        }
        // firstRow is the first visible map row, taken from cameraY. With
        // cameraY = 20 it is 2 and offsetY is 20 - 16 = 4, which becomes -4.
        this.firstRow = this.cameraY > 0?this.cameraY / this.tileHeight:0;
        this.offsetY = this.cameraY - this.firstRow * this.tileHeight;
        // Java's remainder keeps the sign, so the starting cameraY of -10 leaves offsetY at -2.
        this.offsetY %= 8;
        if(this.offsetY > 0) {
            this.offsetY *= -1;
        }

        // Rows cover the view height in tiles plus two spare, capped at maxTileRows. With the
        // 160-pixel view that is firstRow + 22.
        this.lastRow = this.firstRow + this.viewHeight / this.tileHeight + 2;
        this.lastRow = this.lastRow <= this.maxTileRows?this.lastRow:this.maxTileRows;
        // firstColumn is the first visible map column. It is pushed one further
        // when scrolled, so cameraX = 20 gives column 3 and offsetX = 20 - 24 = -4.
        this.firstColumn = this.cameraX > 0?this.cameraX / this.tileWidth:0;
        this.firstColumn += this.firstColumn > 0?1:0;
        this.offsetX = this.cameraX - this.firstColumn * this.tileWidth;
        this.offsetX %= 8;
        if(this.offsetX > 0) {
            this.offsetX *= -1;
        }

        // Columns cover the view width in tiles plus one, capped at maxTileCols. 128 / 8 + 1 gives
        // firstColumn + 17, and the cap keeps the last column read at 63 in rows of 64 entries.
        this.lastColumn = this.firstColumn + this.viewWidth / this.tileWidth + 1;
        this.lastColumn = this.lastColumn <= this.maxTileCols?this.lastColumn:this.maxTileCols;
        this.tilesPerRow = this.tileSheetWidth / this.tileWidth;
        int tileX = this.offsetX;
        int tileY = this.offsetY;
        boolean doorVisible = false;
        int doorX = 0;
        int doorY = 0;

        for(int row = this.firstRow; row < this.lastRow; row++) {
            for(int col = this.firstColumn; col < this.lastColumn; col++) {
                int imageIndex = levelMap[row][col];
                boolean plainTile = false;
                boolean visited = true;

                // negative entries mark collected items
                if(imageIndex < 0) {
                    imageIndex *= -1;
                    visited = false;
                }
                // The door cell is only remembered here. Its own image is skipped below, and
                // drawSavedTile paints it after the items.
                if(imageIndex == this.doorTile) {
                    doorVisible = true;
                    doorX = tileX;
                    doorY = tileY;
                }
                // Map values are one above the tile image index, so an empty 0 becomes -1 and is
                // not drawn.
                imageIndex--;
                // Any of the ten item ids marks the cell as an item, which visitTile then queues
                // to be drawn on top.
                if( imageIndex != lowItemIds[0] &&
            	    imageIndex != midItemIds[0] &&
            	    imageIndex != highItemIds[0] &&
            	    imageIndex != bonusItemIds[0] &&
            	    imageIndex != exitItemIds[0] &&
            	    imageIndex != lowItemIds[1] &&
            	    imageIndex != midItemIds[1] &&
            	    imageIndex != highItemIds[1] &&
            	    imageIndex != bonusItemIds[1] &&
            	    imageIndex != exitItemIds[1]
            	  ) {
                    plainTile = true;
                }
                
                if(imageIndex >= 0 && imageIndex != this.doorTile - 1) {
                    g.drawImage(this.tileImages[imageIndex], tileX, tileY, Graphics.LEFT | Graphics.TOP);
                }
                // Collected cells still draw their tile, but they are neither checked for pickup
                // nor queued.
                if(visited) {
                    this.visitTile(g, imageIndex, tileX, tileY, row, col, p, plainTile);
                }
                tileX += this.tileWidth;
            }

            tileY += this.tileHeight;
            tileX = this.offsetX;
        }
        // The clip is reset to the whole view before the items and the gate, which set their own
        // clips.
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
        // Items are drawn after every tile so that a frame wider than 8 pixels is not covered by
        // later tiles. The door and gate come last.
        this.drawPendingItems(g);
        if(doorVisible) {
            this.drawSavedTile(g, doorX, doorY);
        }
    }

    public final void drawSavedTile(Graphics g, int x, int offY) {
        // Level 0 paints a flat colour square instead of the saved tile.
        if(this.levelIndex != 0) {
            g.drawImage(this.tileImages[this.savedTile], x, offY, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(119, 187, 255);
            g.fillRect(x, offY, 8, 8);
        }
        // The 38-pixel clip shows gate image columns 0 to 37 when flipGate is set, and columns 38
        // to 75 otherwise, because the image is then drawn 38 pixels to the left.
        g.setClip(x, offY, 38, 39);
        if(this.flipGate) {
        	g.drawImage(this.gateImage, x, offY, Graphics.LEFT | Graphics.TOP);
        } else {
           g.drawImage(this.gateImage, x - 38, offY, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
    }

    public final void drawPendingItems(Graphics g) {
        // Each queued item is drawn as visible. The queue is then emptied, so every render
        // rebuilds it.
        for(int i = 0; i < pendingItemIds.size(); ++i) {
            Integer imageIndex = (Integer)pendingItemIds.elementAt(i);
            Integer startX = (Integer)pendingItemXs.elementAt(i);
            Integer startY = (Integer)pendingItemYs.elementAt(i);
            this.drawItem(g, imageIndex.intValue(), startX.intValue(), startY.intValue(), true);
            g.setColor(0);
        }

        pendingItemIds.removeAllElements();
        pendingItemXs.removeAllElements();
        pendingItemYs.removeAllElements();
    }

    /**
     * Clips to the item's frame size and shifts the sprite sheet so that the frame lands at
     * startX, startY; anchor 20 is TOP | LEFT. Ids above 65 are ignored, and with visible false
     * the id is negated and nothing is drawn.
     */
    public final void drawItem(Graphics g, int imageIndex, int startX, int startY, boolean visible) {
        if(!visible) {
            imageIndex *= -1;
        }
        if(imageIndex > this.tileImages.length) {
            return;
        }
        if( imageIndex == this.lowItemIds[0] || imageIndex == this.lowItemIds[1]) {
            if(visible) {
            	g.setClip(startX, startY, 20, 16);
            	// The low item's frame starts at sheet x 61, mid at 46, high at 0, bonus at 31 and
            	// exit at 18.
            	g.drawImage(this.spriteSheet, startX - 61, startY, 20);
            	this.spriteIndex = 0;
                if(showHints) {
                    // small hint marker taken from the sprite sheet
                    g.setClip( startX + this.offsetXTable[this.spriteIndex + offset],
                            startY + this.offsetYTable[this.spriteIndex + offset],
                            5,
                            5);
                    // With offset 0 the clip starts at startX + 1, startY + 2 and the sheet at
                    // startX - 45, startY - 16, so sheet pixels from (46, 18) fill the marker.
                    // Every kind shows that same region, and only its position changes. Anchor 0
                    // is treated as TOP | LEFT.
                    g.drawImage(
                        this.spriteSheet,
                        (startX - 46) + this.offsetXTable[this.spriteIndex + offset],
                        (startY - 18) + this.offsetYTable[this.spriteIndex + offset],
                        0);
                }
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
        } else if( imageIndex == this.midItemIds[0] || imageIndex == this.midItemIds[1]){
            if(visible) {
            	g.setClip(startX, startY, 15, 18);
            	g.drawImage(this.spriteSheet, startX - 46, startY, 20);
            	this.spriteIndex = 3;
                if(showHints) {
                    g.setClip( startX + this.offsetXTable[this.spriteIndex + offset],
                            startY + this.offsetYTable[this.spriteIndex + offset],
                            5,
                            5);
                    g.drawImage(
                        this.spriteSheet,
                        (startX - 46) + this.offsetXTable[this.spriteIndex + offset],
                        (startY - 18) + this.offsetYTable[this.spriteIndex + offset],
                        0);
                }
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
        } else if( imageIndex == this.highItemIds[0] || imageIndex == this.highItemIds[1]) {
            if(visible) {
            	g.setClip(startX, startY, 18, 20);
            	// The high item is the only one drawn without a shift, so its frame sits at the
            	// sheet's left edge.
            	g.drawImage(this.spriteSheet, startX, startY, 20);
            
            	this.spriteIndex = 6;
                if(showHints) {
                    g.setClip( startX + this.offsetXTable[this.spriteIndex + offset],
                            startY + this.offsetYTable[this.spriteIndex + offset],
                            5,
                            5);
                    g.drawImage(
                        this.spriteSheet,
                        (startX - 46) + this.offsetXTable[this.spriteIndex + offset],
                        (startY - 18) + this.offsetYTable[this.spriteIndex + offset],
                        0);
                }
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
        } else if( imageIndex == this.bonusItemIds[0] || imageIndex == this.bonusItemIds[1]) {
            if(visible) {
            	g.setClip(startX, startY, 15, 24);
            	g.drawImage(this.spriteSheet, startX - 31, startY, 20);
            	this.spriteIndex = 9;
                if(showHints) {
                    g.setClip( startX + this.offsetXTable[this.spriteIndex + offset],
                            startY + this.offsetYTable[this.spriteIndex + offset],
                            5,
                            5);
                    g.drawImage(
                        this.spriteSheet,
                        (startX - 46) + this.offsetXTable[this.spriteIndex + offset],
                        (startY - 18) + this.offsetYTable[this.spriteIndex + offset],
                        0);
                }
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
        } else if( imageIndex == this.exitItemIds[0] || imageIndex == this.exitItemIds[1]){
            if(visible) {
            	g.setClip(startX, startY, 13, 18);
            	g.drawImage(this.spriteSheet, startX - 18, startY, 20);
            	this.spriteIndex = 12;
                if(showHints) {
                    g.setClip( startX + this.offsetXTable[this.spriteIndex + offset],
                            startY + this.offsetYTable[this.spriteIndex + offset],
                            5,
                            5);
                    g.drawImage(
                        this.spriteSheet,
                        (startX - 46) + this.offsetXTable[this.spriteIndex + offset],
                        (startY - 18) + this.offsetYTable[this.spriteIndex + offset],
                        0);
                }
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
            }
        }
    }

    public final void visitTile(Graphics g, int imageIndex, int startX, int startY, int row, int col, Sprite p, boolean plainTile) {
        // Pickup runs before queuing, so an item collected during this frame is still drawn once
        // from its queued entry.
        processTile(row, col, p, imageIndex);
        if(!plainTile) {
            pendingItemIds.addElement(new Integer(imageIndex));
            pendingItemXs.addElement(new Integer(startX));
            pendingItemYs.addElement(new Integer(startY));
        }
    }

    public final void processTile(int row, int col, Sprite p, int imageIndex) {
        // The tile's pixel position in the world. The sprite touches it when both coordinates are
        // within 16 pixels, and mode 0 never collects. Example: a tile at column 10, row 5 sits at
        // (80, 40), so posX 64 to 96 and posY 24 to 56 qualify.
        int tileX = col * 8;
        int tileY = row * 8;
        // pick up any item the sprite is touching
        if( p.posX >= tileX - 16 && p.posX <= tileX + 16 && p.posY >= tileY - 16 && p.posY <= tileY + 16 && p.mode != 0 && (
            		imageIndex == this.lowItemIds[0] || imageIndex == this.midItemIds[0] || imageIndex == this.highItemIds[0] ||
            		imageIndex == this.bonusItemIds[0] || imageIndex == this.exitItemIds[0] || imageIndex == this.lowItemIds[1] ||
            		imageIndex == this.midItemIds[1] || imageIndex == this.highItemIds[1] || imageIndex == this.bonusItemIds[1] ||
            		imageIndex == this.exitItemIds[1]
            )) {
            // Recorded newest first, at index 0 of Sprite's collected vectors, and its points are
            // added.
            this.addPendingItem(imageIndex, row, col, p);
            // Negating the entry marks the cell as collected, so render stops checking it for
            // pickup.
            levelMap[row][col] *= -1;
        }

        // put the most recently collected item back into the map
        if(p.avoided) {
            p.avoided = false;
            // The flag is cleared first, so only one item is restored per setting of avoided, even
            // though processTile runs for every visible tile.
            if(Sprite.collectedItems.isEmpty()) {
                return;
            }
            Integer item = (Integer)Sprite.collectedItems.elementAt(0);
            Integer itemRow = (Integer)Sprite.collectedRows.elementAt(0);
            Integer itemCol = (Integer)Sprite.collectedCols.elementAt(0);
            // The stored id is a tile image index, so adding 1 restores the positive map value
            // that render treats as an uncollected item.
            levelMap[itemRow.intValue()][itemCol.intValue()] = (byte)(item.intValue() + 1);
            this.deductPoints(item.intValue());
            Sprite.collectedItems.removeElementAt(0);
            Sprite.collectedRows.removeElementAt(0);
            Sprite.collectedCols.removeElementAt(0);
        }
    }

    /**
     * Reverses the meter gain of addPendingItem. Example: meterProgress 20 minus 50 for a mid item
     * gives -30, so meterCount drops by one and progress becomes 70. If meterCount goes below 0,
     * both reset to 0.
     */
    public final void deductPoints(int itemId) {
        if( itemId == this.lowItemIds[0] || itemId == this.lowItemIds[1]) {
            this.meterProgress -= this.pointsForLow;
        } else if( itemId == this.midItemIds[0] || itemId == this.midItemIds[1]) {
            this.meterProgress -= this.pointsForMid;
        } else if( itemId == this.highItemIds[0] || itemId == this.highItemIds[1]) {
            this.meterProgress -= this.pointsForHigh;
        } else if( itemId == this.bonusItemIds[0] || itemId == this.bonusItemIds[1]) {
            this.meterProgress -= this.pointsForBonus;
        } else if( itemId == this.exitItemIds[0] || itemId == this.exitItemIds[1]) {
            this.meterProgress -= this.pointsForExit;
        }

        if(this.meterProgress < 0) {
            --this.meterCount;
            this.meterProgress += 100;
        }
        if(this.meterCount < 0) {
            this.meterCount = 0;
            this.meterProgress = 0;
        }
    }

    /**
     * Arguments are column then row, the reverse of the [row][column] array order. Any exception,
     * such as an index outside the map or a map that was never loaded, returns 0, which
     * resolveMovement treats as empty.
     */
    public static final int readCollision(int tileCol, int tileRow) {
        byte value = 0;
        try {
            value = collisionMap[tileRow][tileCol];
            if((value & 65280) != 0) {
                lastMeta = (value & 65280) >> 8;
            }

            return value;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Every item kind adds 50 to bonusPoints, and the meter rolls over at most once per call.
     * Example: meterProgress 80 plus 50 for an exit item is 130, giving one more meterCount with
     * 30 left.
     */
    public final void addPendingItem(int imageIndex, int row, int col, Sprite spr) {
        Sprite.collectedItems.insertElementAt(new Integer(imageIndex), 0);
        Sprite.collectedRows.insertElementAt(new Integer(row), 0);
        Sprite.collectedCols.insertElementAt(new Integer(col), 0);
        if( imageIndex == this.lowItemIds[0] || imageIndex == this.lowItemIds[1]) {
            this.meterProgress += this.pointsForLow;
            this.bonusPoints += 50;
        } else if( imageIndex == this.midItemIds[0] || imageIndex == this.midItemIds[1]) {
            this.meterProgress += this.pointsForMid;
            this.bonusPoints += 50;
        } else if( imageIndex == this.highItemIds[0] || imageIndex == this.highItemIds[1]) {
            this.meterProgress += this.pointsForHigh;
            this.bonusPoints += 50;
        } else if( imageIndex == this.bonusItemIds[0] || imageIndex == this.bonusItemIds[1]) {
            this.meterProgress += this.pointsForBonus;
            this.bonusPoints += 50;
        } else if( imageIndex == this.exitItemIds[0] || imageIndex == this.exitItemIds[1]) {
            this.meterProgress += this.pointsForExit;
            this.bonusPoints += 50;
        }

        if(this.flipGate) {
            this.comboBonus += 100;
        }
        if(this.meterProgress >= 100) {
            ++this.meterCount;
            this.meterProgress -= 100;
        }
    }

    /**
     * Samples collisionMap at points derived from the sprite's posX, posY, width and height,
     * updates its flags and may snap posX or posY. Returns true on a wall hit, a mode 50 ground
     * hit, a mode 51 spike hit or a jump landing, and false otherwise.
     */
    public final boolean resolveMovement(Sprite sprite, int direction) {
        this.spriteX = sprite.posX;
        this.spriteY = sprite.posY;
        this.sampleX = this.spriteX;
        this.sampleY = this.spriteY;
        this.sampleCol = 0;
        this.sampleRow = 0;
        this.sampleTile = 0;

        this.sampleRightX = this.spriteX + (sprite.width >> 1); //horizontal centre
        // Example: posX 40, width 16 and posY 24 give column 48 / 8 = 6 and row 3 + 3 = 6.
        this.sampleCol = this.sampleRightX / this.tileWidth;
        this.sampleRow = this.sampleY / this.tileHeight;
        this.sampleRow += 3; //check 3 tiles below
        //read collision map value
        this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
        // tiles 120 and 121 never collide; 10 and 15 don't count as solid
        if(sampleTile != 120 && sampleTile != 121 && ((this.sampleTile & this.solidFlag) == 0 || sampleTile == 10 || sampleTile == 15)) {
            sprite.gapAhead = true;
        }

        //downward collision with ground
        if (sprite.mode != 2 && sprite.mode != 3) {
            // Samples run down the centre column from posY to posY + width in steps of 4. Each
            // empty sample clears noGravity and each solid one snaps the sprite and sets it, so
            // the last matching sample decides.
            for (int counter = 0; counter <= sprite.width; counter += 4) {
                this.sampleY = this.spriteY + counter;
                this.sampleX = this.spriteX + (sprite.width >> 1);
                this.sampleRow = this.sampleY / this.tileHeight;
                this.sampleCol = this.sampleX / this.tileWidth;

                //read collision map value
                this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
                if (this.sampleTile == 0) { //if we don't collide with anything
                    sprite.noGravity = false;
                }
                
                if(sampleTile != 120 && sampleTile != 121 && (this.sampleTile & this.solidFlag) != 0 && sampleTile != 10 && sampleTile != 15) {
                  // Puts the sprite's bottom on the top of the solid row, then floors to a
                  // multiple of 8. Example: row 10 with height 16 gives posY 64.
                  sprite.posY = this.sampleRow * this.tileHeight - sprite.height;
                  sprite.posY = (sprite.posY / 8) * 8; // snap to pixels
                  sprite.noGravity = true;
                }
            }
        }

        //horizontal collision with walls
        if ((sprite.mode == 1 || sprite.mode >= 2 || sprite.mode == 0) && sprite.facing == 0) {
            // Samples at mid-height run from 20 pixels behind posX to just before posX + width.
            // Any value other than 2 clears blockedRight before the wall test.
            for (int counter = -20; counter < sprite.width; counter += 4) { //right
                this.sampleY = this.spriteY + (sprite.height >> 1); // body
                this.sampleX = this.spriteX + counter;
                this.sampleRow = this.sampleY / this.tileHeight;
                this.sampleCol = this.sampleX / this.tileWidth;

                // read collision map value
                this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
                if (this.sampleTile != 2) {
                    sprite.blockedRight = false;
                }
                if(sampleTile != 120 && sampleTile != 121 && (this.sampleTile & this.wallFlag) != 0 && sampleTile != 10 && sampleTile != 15) {
                    sprite.blockedRight = true;
                    // snap to pixels to right edge
                    sprite.posX = this.sampleCol * this.tileWidth - sprite.width - 1;
                    return true;
                }
            }
        }

        // The mode 50 and 51 branches below hang off this test, so they run only when facing is
        // not 1.
        if ((sprite.mode == 1 || sprite.mode >= 2 || sprite.mode == 0) && sprite.facing == 1) {
            // Facing 1 scans from posX to posX + width + 28 and stops at the first cell with the
            // platform bit, placing posX 2 pixels into that column.
            for (int counter = 0; counter < sprite.width + 32; counter += 4) { //left looking to the left
                this.sampleX = this.spriteX + counter;
                this.sampleY = this.spriteY + (sprite.height >> 1); //body
                this.sampleRow = this.sampleY / this.tileHeight;
                this.sampleCol = this.sampleX / this.tileWidth;

                // Read collision map value
                this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
                if (this.sampleTile != 8) {
                    sprite.blockedLeft = false;
                }
                if(sampleTile != 120 && sampleTile != 121 && (this.sampleTile & this.platformFlag) != 0 && sampleTile != 10 && sampleTile != 15) {
                  // snap to pixels to left edge
                  sprite.posX = (this.sampleCol * this.tileWidth) + 2;
                  sprite.blockedLeft = true;
                  return true;
                }
            }
        } else if (sprite.mode == 50) {// check the tile below the sprite for ground
            this.sampleY = this.spriteY + sprite.height;
            this.sampleX = this.spriteX + (sprite.width >> 1);
            this.sampleRow = this.sampleY / this.tileHeight;
            this.sampleCol = this.sampleX / this.tileWidth;

            // Read collision map value
            this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
            if (this.sampleTile == 0) {
              sprite.noGravity = false;
            }
 
            // Unlike the other ground checks, values 10 and 15 count here when their solid bit is
            // set.
            if(sampleTile != 120 && sampleTile != 121 && (this.sampleTile & this.solidFlag) != 0) {
              sprite.noGravity = true;
              return true;
            }
        } else if (sprite.mode == 51) {
            this.sampleY = this.spriteY;
            this.sampleX = this.spriteX + (sprite.width >> 1);
            this.sampleRow = this.sampleY / this.tileHeight;
            this.sampleCol = this.sampleX / this.tileWidth;

            // Read collision map value
            this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
            // Mode 51 tests only the cell under the sprite's top centre for the spike bit.
            if(sampleTile != 120 && sampleTile != 121 && (this.sampleTile & this.spikeFlag) != 0) {
              return true;
            }
        }

        if (sprite.mode >= 2 && sprite.mode <= 3) {// landing while jumping
          // While jumping, the centre column is scanned from posY to posY + height + 20. A landing
          // needs atLimit; it then snaps like the ground check, sets mode 0 and returns.
          for (int counter = 0; counter <= sprite.height + 20; counter += 4) {
                this.sampleY = this.spriteY + counter;
                this.sampleX = this.spriteX + (sprite.width >> 1);
              this.sampleRow = this.sampleY / this.tileHeight;
              this.sampleCol = this.sampleX / this.tileWidth;

              // Read collision map value
              this.sampleTile = readCollision(this.sampleCol, this.sampleRow);
              if(sampleTile != 120 && sampleTile != 121 && sprite.atLimit && (this.sampleTile & this.solidFlag) != 0 && sampleTile != 10 && sampleTile != 15) {
                sprite.posY = this.sampleRow * this.tileHeight - sprite.height;
                sprite.posY = (sprite.posY / 8) * 8;// snap to pixels according y
                sprite.mode = 0;
                sprite.atLimit = false;
                return true;
              }
              if (this.sampleTile == 0) {
                sprite.ceilingContact = false;
              }
            }
        }
        return false;
    }

    /**
     * Changes the view used for the visible range and for the clip resets after drawing. The
     * constructor sets 128 by 160.
     */
    public final void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }
}
