package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameScreen;

/**
 * Tile map rendering, scrolling, entity management and world queries.
 */
public final class TileMap {

    // ── Constants ───────────────────────────────────────────

    /** Pixel size of one tile cell */
    public static final int TILE = 24;

    // ── Sub-systems ─────────────────────────────────────────

    public SceneObject[] npcs = null;
    public Monster2[] monsters = null;
    public Player2[] triggers = null;
    private BattleAi battleAi = null;

    // ── Map state ───────────────────────────────────────────

    public int mapId = -1;
    public String mapName = null;
    private int layerCount = 1;
    private int mapHeight = 0;
    private int mapWidth = 0;

    // ── Camera state ────────────────────────────────────────

    public int scrollX = 0;
    public int scrollY = 0;
    private int lastScrollX = -999;
    private int lastScrollY = -999;
    private boolean needsRedraw = true;
    private int shiftX = 0;   // horizontal wrap offset inside the back buffer
    private int shiftY = 0;   // vertical wrap offset inside the back buffer

    // ── Double-buffer ───────────────────────────────────────

    private Image backBuffer = null;
    private Graphics backGraphics = null;

    // ── Sprite-cover tracking ───────────────────────────────

    /** Bit-set marking which cells were drawn over this frame */
    private byte[] coverBits = null;

    // ── Minimap ─────────────────────────────────────────────

    public Image minimap = null;
    public int viewCol = 0;
    public int viewRow = 0;

    // ── Tile data ───────────────────────────────────────────

    /** width*height*2 per layer: pairs of (tile type index, frame index), -1 = empty */
    private byte[] tileCodes = null;
    private ImageTile[] tileTypes = null;

    private byte[] rawData = null;

    /** 1 bit per cell: 1 = path blocked */
    private byte[] blockBits = null;

    // ── Rendering ───────────────────────────────────────────

    public int offsetX = 0;
    public int offsetY = 0;
    public int transitionMode = 0;
    public int transitionFrames = 0;
    private int transitionStep = 0;
    public int transitionDuration = 0;
    private int transitionTick = 0;
    public int transitionArg = 0;

    // ── Scripts ─────────────────────────────────────────────

    private boolean hasExitScript = false;
    public boolean hasEnterScript = false;
    private ScriptNode enterScript = null;
    private ScriptNode exitScript = null;
    private boolean finished = false;

    // ── Flags ───────────────────────────────────────────────

    /** Set to run the enter script on the next runEnterScript call */
    public static boolean scriptPending = false;

    // ── Collision ───────────────────────────────────────────

    private static boolean entityBlocked = false;
    private static boolean monsterPhase = false;

    /** Per-cell occupancy counters */
    private byte[] tileCounters = null;

    // ── Tile animation ──────────────────────────────────────

    private int lastAnimTick = 0;
    private boolean hasAnimatedTiles = false;

    // ── Camera shake ────────────────────────────────────────

    private int shakeDirection = 0;
    private int shakeTicks = 0;

    // ── Pathfinding scratch buffer ──────────────────────────

    /** Direction buffer for the straight grid walk */
    private static byte[] pathBuffer = new byte[50];

    // ═════════════════════════════════════════════════════════
    //  Tile occupancy counters (used by AI pathfinding)
    // ═════════════════════════════════════════════════════════

    /**
     * Increment or decrement the occupancy counter for a cell.
     * A counter >= 2 indicates two or more entities overlapping,
     * which isPassable rejects.
     */
    public final void adjustTileCounter(int col, int row, boolean increment) {
        if (tileCounters == null) return;
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) return;

        int idx = row * mapWidth + col;
        if (increment) {
            // Increments have no upper cap, while decrements stop at zero, so unmatched decrements
            // cannot make a counter negative.
            tileCounters[idx]++;
        } else if (tileCounters[idx] > 0) {
            tileCounters[idx]--;
        }
    }

    /**
     * Reset all occupancy counters to zero
     */
    public final void clearTileCounters() {
        if (tileCounters == null) return;
        for (int i = 0, len = tileCounters.length; i < len; i++) {
            tileCounters[i] = 0;
        }
    }

    /**
     * Get occupancy count for a cell (0 = free, 1 = single occupant, 2+ = crowded, -1 = outside)
     */
    public final int getOccupancy(int col, int row) {
        if (tileCounters == null) return -1;
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) return -1;
        return tileCounters[row * mapWidth + col];
    }

    /**
     * Returns true if 2 or more entities overlap this cell
     */
    public final boolean isTileMarked(int col, int row) {
        if (tileCounters == null) return false;
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) return false;
        return tileCounters[row * mapWidth + col] >= 2;
    }

    // ═════════════════════════════════════════════════════════
    //  Construction
    // ═════════════════════════════════════════════════════════


    public TileMap(int id) {
        mapId = id;
    }


    // ═════════════════════════════════════════════════════════
    //  Rendering pipeline
    // ═════════════════════════════════════════════════════════

    /** Render one frame into the given graphics context */
    public final void paint(Graphics canvas) {
        // Screen transition effects
        if (transitionMode != 0) {
            // A transition alternates between transitionDuration ticks of effect and
            // transitionFrames ticks of idle. Each phase resets the other's counter when it ends.
            if (transitionTick < transitionDuration) {
                transitionTick++;

                Graphics g = GameScreen.graphics;

                switch (transitionMode) {
                    case 1:
                        // Shift the screen by a shake offset
                        g.translate(-g.getTranslateX(), -g.getTranslateY());
                        g.translate(GameUtil.randomIntSigned(transitionArg), GameUtil.randomIntSigned(transitionArg));
                        break;

                    case 2:
                        GameScreen.fillScreen(g, transitionArg);
                        break;
                }

                if (transitionTick >= transitionDuration) {
                    transitionStep = 0;
                }
            } else if (transitionStep < transitionFrames) {
                transitionStep++;
                if (transitionStep >= transitionFrames) {
                    transitionTick = 0;
                }
            }
        }

        // When that flag is set, only a black screen is painted, and the map and actors are not
        // drawn.
        if (GameResources.initialized) {
            GameScreen.fillScreen(canvas, 0);
            return;
        }

        if (backBuffer != null) {
            // Apply camera shake
            int unshaken = scrollX;
            // shakeDirection flips sign every tick, and addClamped keeps the shaken scroll inside
            // the map's pixel range.
            if (shakeTicks > 0 && shakeDirection != 0) {
                scrollX = GameUtil.clampOffset(scrollX, shakeDirection,
                        mapWidth * TILE - GameScreen.viewWidth, 0);
            }

            // How far the camera moved since last frame
            int deltaX = scrollX - lastScrollX;
            int deltaY = scrollY - lastScrollY;

            // Track which tile cell the camera is over
            viewCol = (scrollX + GameScreen.viewCenterX) / TILE - 19;
            viewRow = (scrollY + GameScreen.viewCenterY) / TILE - 19;

            // Keep a 38-cell window inside the map (centred if the map is smaller)
            if (mapWidth < 38) {
                // For maps smaller than 38 cells this gives a negative start, which centres the
                // map. For example, a width of 20 gives (20-38)>>1 = -9.
                viewCol = mapWidth - 38 >> 1;
            } else {
                if (viewCol < 0) viewCol = 0;
                if (viewCol + 38 > mapWidth) {
                    viewCol = mapWidth - 38;
                }
            }
            if (mapHeight < 38) {
                viewRow = mapHeight - 38 >> 1;
            } else {
                if (viewRow < 0) viewRow = 0;
                if (viewRow + 38 > mapHeight) {
                    viewRow = mapHeight - 38;
                }
            }

            // Fast slide path: blit the already-rendered buffer with an offset to avoid full re-render on small scroll deltas
            if (!needsRedraw && Math.abs(deltaX) < GameScreen.viewWidth && Math.abs(deltaY) < GameScreen.viewHeight) {
                int vw = GameScreen.viewWidth;
                int vh = GameScreen.viewHeight;

                // Save current scroll, we will temporarily set it back
                int saveScrollX = scrollX;
                int saveScrollY = scrollY;

                // Slide by deltaX (breaking into wall-crossing segments if needed); slideY handles deltaY
                int leftoverY;
                int leftoverX;

                // shiftX must stay within 0..vw. A move that would pass an edge is split in two.
                // The first part ends exactly on the edge, and the remainder is applied after
                // wrapping to the far side.
                if (deltaX > 0 && shiftX + deltaX > vw) {
                    // Right wall crossing
                    int chunk = vw - shiftX;
                    shiftX = vw;
                    // scrollX is moved back temporarily so that the first part's strip is refilled
                    // from the position the camera had at that point. It is restored from
                    // saveScrollX below.
                    scrollX -= (deltaX - chunk);
                    leftoverY = slideY(deltaY, vh, chunk);
                    leftoverX = deltaX - chunk;
                    // Reaching the right edge wraps shiftX to 0, and the leftover then continues
                    // from there.
                    shiftX = 0;
                } else if (deltaX < 0 && shiftX + deltaX < 0) {
                    // Left wall crossing
                    int chunk = -shiftX;
                    shiftX = 0;
                    scrollX -= (deltaX - chunk);
                    leftoverY = slideY(deltaY, vh, chunk);
                    leftoverX = deltaX - chunk;
                    // Reaching the left edge wraps shiftX to vw, and the leftover then continues
                    // from there.
                    shiftX = vw;
                } else {
                    // No wall crossing
                    shiftX += deltaX;
                    leftoverY = slideY(deltaY, vh, deltaX);
                    leftoverX = 0;
                }

                // Apply the leftovers after a wall crossing
                shiftX += leftoverX;
                shiftY += leftoverY;
                scrollX = saveScrollX;
                scrollY = saveScrollY;

                // This second refill covers whatever remains after a wrap. When nothing wrapped,
                // both deltas are 0 and only the current shift is passed along.
                shiftRegion(shiftX, shiftY, leftoverX, leftoverY, scrollX, scrollY);

                // Composite the shifted buffer to screen in 4 quadrants
                canvas.setColor(0);
                canvas.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);

                // Buffer top-left to screen bottom-right
                GameUtil.drawImageRegion(canvas, backBuffer,
                        0, 0, shiftX, shiftY, 0,
                        GameScreen.viewWidth + offsetX, GameScreen.viewHeight + offsetY,
                        Graphics.BOTTOM | Graphics.RIGHT);

                // Buffer top-right to screen bottom-left
                GameUtil.drawImageRegion(canvas, backBuffer,
                        shiftX, 0, vw - shiftX, shiftY, 0,
                        offsetX, GameScreen.viewHeight + offsetY,
                        Graphics.BOTTOM | Graphics.LEFT);

                // Buffer bottom-left to screen top-right
                GameUtil.drawImageRegion(canvas, backBuffer,
                        0, shiftY, shiftX, vh - shiftY, 0,
                        GameScreen.viewWidth + offsetX, offsetY,
                        Graphics.TOP | Graphics.RIGHT);

                // Buffer bottom-right to screen top-left
                GameUtil.drawImageRegion(canvas, backBuffer,
                        shiftX, shiftY, vw - shiftX, vh - shiftY, 0,
                        offsetX, offsetY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                // Full re-render (scroll changed too much or was forced)
                backGraphics.setColor(0);
                backGraphics.fillRect(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);
                drawTileRegion(backGraphics, scrollX, scrollY, GameScreen.viewWidth, GameScreen.viewHeight, 0, 0);

                // After a full redraw the buffer is no longer rotated, so the wrap offsets go back
                // to zero.
                shiftX = 0;
                shiftY = 0;

                canvas.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                needsRedraw = false;
            }

            // Track scroll for next frame's delta
            lastScrollX = scrollX;
            lastScrollY = scrollY;

            // Restore unshaken scroll
            if (shakeTicks > 0 && shakeDirection != 0) {
                // Only the rendering saw the shaken scroll. Game logic keeps the scroll value it
                // had without the shake.
                scrollX = unshaken;
            }

            // ── Draw tiles and sprites into the visible viewport ──

            // Save caller's clip rectangle
            int clipX = canvas.getClipX();
            int clipY = canvas.getClipY();
            int clipW = canvas.getClipWidth();
            int clipH = canvas.getClipHeight();

            // Clip all rendering to the viewport
            canvas.setClip(0, 0, GameScreen.viewWidth, GameScreen.viewHeight);

            // Reset cover bitmap each frame
            for (int i = 0; i < coverBits.length; i++) {
                coverBits[i] = 0;
            }

            // Temporarily apply camera shake for tile drawing
            int savedScroll = scrollX;
            if (shakeTicks > 0 && shakeDirection != 0) {
                scrollX = GameUtil.clampOffset(scrollX, shakeDirection,
                        mapWidth * TILE - GameScreen.viewWidth, 0);
            }

            // Visible cell range, with a margin for wide and tall tiles
            final int startCol = Math.max(0, scrollX / TILE - 3);
            final int startRow = Math.max(0, scrollY / TILE);
            final int endCol = Math.min(mapWidth, startCol + GameScreen.viewWidth / TILE + 4);
            final int endRow = Math.min(mapHeight, startRow + GameScreen.viewHeight / TILE + 5);

            // Pass 1: redraw animated tiles (and what lies on them) no taller than one cell
            int screenY;
            int screenY0 = screenY = startRow * TILE - scrollY + TILE + offsetY;

            if (hasAnimatedTiles) {
                for (int row = startRow; row < endRow; row++, screenY += TILE) {
                    int screenX = startCol * TILE - scrollX + offsetX;

                    for (int col = startCol; col < endCol; col++, screenX += TILE) {
                        boolean stale = false;

                        for (int layer = 0; layer < 2 && layer < layerCount; layer++) {
                            // Layer offsets step by 2*width*height bytes per layer. The shift
                            // (layer<<1) produces that stride for layers 0 and 1.
                            int idx = (layer << 1) * mapHeight * mapWidth + ((row * mapWidth + col) << 1);

                            byte typeCode;
                            if ((typeCode = tileCodes[idx]) == -1 || typeCode >= tileTypes.length) continue;

                            ImageTile tt = tileTypes[typeCode];
                            int frame = tileCodes[idx + 1];

                            if (tt.image == null) continue;

                            int animFrame;
                            // A positive mapped offset means this frame is colour-cycling, so the
                            // tile is redrawn. Layer 1 is also redrawn above an animated layer-0
                            // tile in the same cell, which keeps it on top.
                            if ((animFrame = tt.lookupMapped(frame)) > 0) {
                                frame += animFrame;
                                stale = true;
                            } else if (layer == 0 || !stale) {
                                continue;
                            }

                            int w = tt.tileWidth;
                            int h = tt.tileHeight;

                            // Tiles taller than one cell are left to pass 2, which draws them
                            // after the rows they overlap.
                            if (h > TILE) continue;

                            // Mark every column this tile spans
                            for (int ci = w / TILE - 1; ci >= 0; ci--) {
                                markTile(col + ci, row);
                            }

                            tt.draw(canvas, frame, 1, screenX, screenY);
                        }
                    }
                }
                screenY = screenY0;
            }

            // Pass 2: tall tiles and actors, row by row
            for (int row = startRow; row < endRow; row++, screenY += TILE) {
                int screenX = startCol * TILE - scrollX + offsetX;

                for (int col = startCol; col < endCol && layerCount > 1; col++, screenX += TILE) {
                    // Pass 2 reads layer 1 only, at offset 2*width*height; a map of one layer
                    // has none.
                    int idx = (mapHeight * mapWidth << 1) + ((row * mapWidth + col) << 1);

                    byte typeCode;
                    if ((typeCode = tileCodes[idx]) == -1 || typeCode >= tileTypes.length) continue;

                    ImageTile tt = tileTypes[typeCode];
                    int frame = tileCodes[idx + 1];

                    if (tt.image == null || tt.tileHeight <= TILE) continue;

                    byte animFrame = tt.lookupMapped(frame);
                    int maxW = tt.tileWidth;

                    if (animFrame > 0) {
                        frame += animFrame;
                    } else {
                        int maxH = tt.tileHeight;
                        int w = maxW;
                        int h = maxH;

                        // Convert pixel dimensions to tile-cell dimensions (round up)
                        int colSpan = w / TILE;
                        // The height is rounded up to whole cells. For example, a height of 30
                        // spans 2 rows, while the width is truncated. The tile covers the cells
                        // from this row upward.
                        int rowSpan = (h + TILE - 1) / TILE;

                        // Without animated tiles, a one-row tile needs no redraw
                        if (!hasAnimatedTiles && rowSpan == 1) continue;

                        // Redraw only if something was drawn over the tile's area
                        boolean overlap = false;

                        for (int ci = colSpan - 1; ci >= 0 && !overlap; ci--) {
                            for (int ri = rowSpan - 1; ri >= 0 && !overlap; ri--) {
                                int r = row - ri;
                                int c2 = col + ci;

                                if (c2 < 0 || c2 >= mapWidth || r < 0 || r >= mapHeight) {
                                    overlap = false;
                                } else {
                                    int bitIdx = (r * mapWidth + c2) / 8;
                                    int bitPos = (r * mapWidth + c2) % 8;

                                    overlap = (bitIdx >= 0 && bitIdx < coverBits.length)
                                            && (coverBits[bitIdx] & 1 << bitPos) != 0;
                                }
                            }
                        }

                        // Static tall tiles already sit in the back buffer. They are drawn again
                        // only where a sprite or an animated tile was painted this frame, so that
                        // they stay in front of it.
                        if (!overlap) continue;
                    }

                    // Mark every column this tile spans
                    for (int ci = maxW / TILE - 1; ci >= 0; ci--) {
                        markTile(col + ci, row);
                    }

                    tt.draw(canvas, frame, 1, screenX, screenY);
                }

                // Collect the actors standing on this row, sorted by Y
                ObjectList actors = new ObjectList();
                insertSorted(Game.instance.player, actors, row);
                if (Game.instance.worker != null) {
                    insertSorted(Game.instance.worker, actors, row);
                }
                if (triggers != null) {
                    for (int i = triggers.length - 1; i >= 0; i--) {
                        insertSorted(triggers[i], actors, row);
                    }
                }
                if (npcs != null) {
                    for (int i = npcs.length - 1; i >= 0; i--) {
                        insertSorted(npcs[i], actors, row);
                    }
                }
                if (monsters != null) {
                    for (int i = monsters.length - 1; i >= 0; i--) {
                        insertSorted(monsters[i], actors, row);
                    }
                }
                ObjectList dynamic = Game.instance.objects;
                dynamic.startIteration();
                while (dynamic.hasNext()) {
                    insertSorted((Actor) dynamic.next(), actors, row);
                }

                // Draw them and mark the cells they cover
                actors.startIteration();
                while (actors.hasNext()) {
                    Actor actor = (Actor) actors.next();
                    // Actors are drawn at their centre (+12, which is half a tile) and at their
                    // bottom edge (+TILE), the same anchor that tiles use.
                    actor.paint(canvas, actor.posX - scrollX + 12 + offsetX, actor.posY - scrollY + TILE + offsetY);
                    int tileCol = actor.getNearestTileX();
                    // The actor's own column and the columns on both sides are marked, so tall
                    // tiles overlapping any of them are redrawn in front.
                    markTile(tileCol - 1, row);
                    markTile(tileCol, row);
                    markTile(tileCol + 1, row);
                }
            }

            scrollX = savedScroll;

            // Restore caller's clip rectangle
            canvas.setClip(clipX, clipY, clipW, clipH);
        }
    }

    /** Draw the walkability map, one pixel per cell */
    private void drawGrid(Graphics g, int w, int h) {
        if (w == 0 || h == 0) return;
        int[] clip = GameUtil.saveClip(g);
        g.clipRect(0, 0, w, h);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int color = 0x848484;
                if (isWalkable(x, y)) {
                    color = 0xDADADA;
                }
                g.setColor(color);
                g.drawLine(x, y, x, y);
            }
        }

        GameUtil.restoreClip(g, clip);
    }

    /** Mark the cover bit for a single cell */
    private void markTile(int col, int row) {
        if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) return;
        int bitIdx = (row * mapWidth + col) / 8;
        int bitPos = (row * mapWidth + col) % 8;
        if (bitIdx >= 0 && bitIdx < coverBits.length) {
            coverBits[bitIdx] |= 1 << bitPos;
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void setFinished(boolean finished) {
        // The argument is ignored, and the flag is always set to true.
        this.finished = true;
    }

    /**
     * Insert an entity into a list in painter's-algorithm order (by posY).
     * Skips entities that are off-screen or not on the row being drawn.
     */
    private void insertSorted(Actor entity, ObjectList list, int row) {
        if (entity == null || !entity.visible) return;
        if (entity.getTileY() != row) return;

        // Discard entities that are horizontally outside the screen
        if (entity.posX + (entity.targetX + TILE) / 2 < scrollX) return;
        if (entity.posX - (entity.targetX - TILE) / 2 > scrollX + GameScreen.viewWidth) return;

        // Find the first element with a Y not below this one — insert before it
        int key = entity.posY;
        list.startIteration();
        boolean found = false;

        while (list.hasNext()) {
            Actor current = (Actor) list.next();

            // A match is left as the iteration cursor, and addFirst inserts before it; with no
            // match the entity goes to the tail, so the list stays sorted by posY.
            if (current.posY >= key) {
                found = true;
                break;
            }
        }

        if (found) {
            list.addFirst(entity);
        } else {
            list.addLast(entity);
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Scrolling — buffer shifting
    // ═════════════════════════════════════════════════════════

    /**
     * Slide the vertical component of a scroll, handling the case where
     * the wrap offset would cross the bottom or top edge of the buffer.
     *
     * @param dy    vertical delta
     * @param vh    viewport height
     * @param dirX  horizontal delta applied together with it
     * @return      the part of dy left over after a wall crossing (0 otherwise)
     */
    private int slideY(int dy, int vh, int dirX) {
        int applied;

        // This works like the horizontal wrap in paint. shiftY stays within 0..vh, and crossing an
        // edge splits the move and returns the leftover to the caller.
        if (dy > 0 && shiftY + dy > vh) {
            // Bottom edge crossing: only consume the pixels up to the edge
            applied = vh - shiftY;
            shiftY = vh;
            // scrollY is moved back so that the refill matches the position before the leftover.
            // paint restores the real scroll afterwards.
            scrollY -= (dy - applied);
            shiftRegion(shiftX, shiftY, dirX, applied, scrollX, scrollY);
            shiftY = 0;
        } else if (dy < 0 && shiftY + dy < 0) {
            // Top edge crossing
            applied = -shiftY;
            shiftY = 0;
            scrollY -= (dy - applied);
            shiftRegion(shiftX, shiftY, dirX, applied, scrollX, scrollY);
            shiftY = vh;
        } else {
            // Normal vertical slide — no edge crossed
            applied = dy;
            shiftY += dy;
            shiftRegion(shiftX, shiftY, dirX, dy, scrollX, scrollY);
        }

        return dy - applied;  // non-zero only when a wall was crossed
    }

    /**
     * After a partial scroll, refill newly exposed edge strips in the back-buffer.
     *
     * @param shiftX current pixel shift X of the buffer
     * @param shiftY current pixel shift Y of the buffer
     * @param deltaX horizontal delta just applied (sign = direction, magnitude = amount)
     * @param deltaY vertical delta just applied
     * @param scrollX absolute scroll X at the time of the shift
     * @param scrollY absolute scroll Y at the time of the shift
     */
    private void shiftRegion(int shiftX, int shiftY,
                             int deltaX, int deltaY,
                             int scrollX, int scrollY) {
        int bufW = backBuffer.getWidth();
        int bufH = backBuffer.getHeight();

        // Refill horizontal (edge) columns
        if (deltaX != 0) {
            if (deltaX > 0) {
                // Scrolling right: clear the strip and redraw it in two parts
                backGraphics.setColor(0);
                // With deltaX > 0 the new strip lies just before shiftX in the rotated buffer. It
                // is filled from the map's right edge, srcX = scrollX + bufW - deltaX.
                backGraphics.fillRect(shiftX - deltaX, 0, deltaX, bufH);

                int srcX = scrollX + bufW - deltaX;
                int dstX = shiftX - deltaX;

                // The buffer is rotated vertically by shiftY, so the strip is drawn in two parts.
                // Map rows from scrollY go below shiftY, and the rest wraps to the top.
                drawTileRegion(backGraphics, srcX, scrollY, deltaX, bufH - shiftY, dstX, shiftY);
                drawTileRegion(backGraphics, srcX, scrollY + bufH - shiftY, deltaX, shiftY, dstX, 0);
            } else {
                // Scrolling left: clear the strip and redraw it in two parts
                backGraphics.setColor(0);
                backGraphics.fillRect(shiftX, 0, -deltaX, bufH);

                int dstX = shiftX;

                drawTileRegion(backGraphics, scrollX, scrollY, -deltaX, bufH - shiftY, dstX, shiftY);
                drawTileRegion(backGraphics, scrollX, scrollY + bufH - shiftY, -deltaX, shiftY, dstX, 0);
            }
        }

        // Refill vertical (edge) rows
        if (deltaY != 0) {
            if (deltaY > 0) {
                // Scrolling down: clear the strip and redraw it in two parts
                backGraphics.setColor(0);
                backGraphics.fillRect(0, shiftY - deltaY, bufW, deltaY);

                int srcY = scrollY + bufH - deltaY;
                int dstY = shiftY - deltaY;

                // Horizontal strips wrap at shiftX in the same way. Map columns from scrollX go
                // right of shiftX, and the rest wraps to x=0.
                drawTileRegion(backGraphics, scrollX, srcY, bufW - shiftX, deltaY, shiftX, dstY);
                drawTileRegion(backGraphics, scrollX + bufW - shiftX, srcY, shiftX, deltaY, 0, dstY);
            } else {
                // Scrolling up: clear the strip and redraw it in two parts
                backGraphics.setColor(0);
                backGraphics.fillRect(0, shiftY, bufW, -deltaY);

                int absDeltaY = -deltaY;
                int dstY = shiftY;

                drawTileRegion(backGraphics, scrollX, scrollY, bufW - shiftX, absDeltaY, shiftX, dstY);
                drawTileRegion(backGraphics, scrollX + bufW - shiftX, scrollY, shiftX, absDeltaY, 0, dstY);
            }
        }
    }

    /**
     * Draw a rectangular region of tiles into the back-buffer.
     *
     * @param g back-buffer graphics context
     * @param scrollX absolute scroll X offset of the region's origin
     * @param scrollY absolute scroll Y offset of the region's origin
     * @param vw region width
     * @param vh region height
     * @param bufOriginX where to anchor the region inside the back-buffer
     * @param bufOriginY where to anchor the region inside the back-buffer
     */
    private void drawTileRegion(Graphics g, int scrollX, int scrollY, int vw, int vh, int bufOriginX, int bufOriginY) {
        if (vw == 0 || vh == 0) return;

        // Save and restrict clip to the buffer slot being filled
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        g.setClip(bufOriginX, bufOriginY, vw, vh);

        // Tiles are anchored at their top-left cell in the data but can be wider than one cell.
        // Starting 5 columns early catches tiles up to 6 cells wide that reach into the region.
        final int colStart = scrollX / TILE - 5;   // 5 extra columns to the left for wide tiles
        final int rowStart = scrollY / TILE;
        final int scrollRight = scrollX + vw;
        // 144 is 6 cells of 24. Tiles are drawn upward from their bottom cell, so rows below the
        // region can still reach into it.
        final int scrollBottom = scrollY + vh + 144;   // 6 extra rows below for tall tiles
        final int layerSize = 2 * mapWidth * mapHeight;

        for (int layer = 0; layer < layerCount; layer++) {
            int hf = layer * layerSize;

            for (int py = rowStart * TILE; py < scrollBottom; py += TILE) {
                for (int px = colStart * TILE; px < scrollRight; px += TILE) {
                    int col = px / TILE;
                    int row = py / TILE;

                    // Skip cells outside the map bounds
                    if (col < 0 || col >= mapWidth || row < 0 || row >= mapHeight) continue;

                    int idx = hf + ((row * mapWidth + col) << 1);
                    byte typeCode = tileCodes[idx];
                    byte frame = tileCodes[idx + 1];

                    if (typeCode == -1 || typeCode >= tileTypes.length) continue;

                    int screenX = px - scrollX + bufOriginX;
                    int screenY = py - scrollY + bufOriginY + TILE;   // tiles are anchored at their bottom

                    ImageTile tt = tileTypes[typeCode];

                    // Only draw if the tile reaches into the region
                    if (tt.tileWidth + screenX > 0) {
                        tt.draw(g, frame, 1, screenX, screenY);
                    }
                }
            }
        }

        // Restore the caller's clip
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // ═════════════════════════════════════════════════════════
    //  Scrolling — camera control
    // ═════════════════════════════════════════════════════════

    /** Centre the camera on an actor */
    public final void centerOn(Actor actor) {
        if (actor == null) return;

        // The actor is centred on its middle, posX+12. The clamp keeps the view inside the map,
        // with 0 as the lower bound.
        int cx = actor.posX + 12 - GameScreen.viewCenterX;
        scrollX = GameUtil.clamp(cx, mapWidth * TILE - GameScreen.viewWidth, 0);

        int cy = actor.posY - 12 - GameScreen.viewCenterY;
        scrollY = GameUtil.clamp(cy, mapHeight * TILE - GameScreen.viewHeight, 0);
    }

    /** Move the camera by (dx, dy) */
    public final void scrollBy(int dx, int dy) {
        int[] result = GameUtil.easePair(scrollX, scrollY, dx, dy);
        scrollX = result[0];
        scrollY = result[1];
    }

    /** Smoothly advance camera one step toward (x, y) */
    public final void scrollTo(int x, int y, int step) {
        if (x != scrollX) scrollX = GameUtil.moveToward(scrollX, x, step);
        if (y != scrollY) scrollY = GameUtil.moveToward(scrollY, y, step);
    }

    /**
     * Centre the camera on GameResources.cameraTarget when cameraMode is 1.
     */
    public final void followCameraTarget() {
        switch (GameResources.cameraMode) {
            case 1:
                centerOn(GameResources.cameraTarget);
                break;
        }
    }

    // ═════════════════════════════════════════════════════════
    //  World queries
    // ═════════════════════════════════════════════════════════

    /** Total world width in pixels */
    public final int getPixelWidth() {
        return mapWidth * TILE;
    }

    /** Total world height in pixels */
    public final int getPixelHeight() {
        return mapHeight * TILE;
    }

    // ═════════════════════════════════════════════════════════
    //  Tick — per-frame update
    // ═════════════════════════════════════════════════════════

    /** Start a horizontal screen shake with the given duration */
    public final void shake(int amplitude, int duration) {
        // Only duration is used. The amplitude argument is ignored, and the shake is always 4
        // pixels, alternating in sign each tick.
        shakeDirection = 4;
        this.shakeTicks = duration;
    }


    /** Advance one game tick: animate tiles, update the shake */
    public final void tick() {
        // Advance colour-cycling tiles every 4 ticks
        if (hasAnimatedTiles && Game.tick - lastAnimTick > 3) {
            lastAnimTick = Game.tick;

            for (int i = 0; i < tileTypes.length; i++) {
                ImageTile tt;
                if ((tt = tileTypes[i]).colorMap == null) continue;

                // colorMap holds triples (frame offset, frame count, current step). Only the third
                // byte changes, wrapping modulo the count. Counts of 0 or 1 do not cycle.
                for (int j = 0; j < tt.colorMap.length; j += 3) {
                    byte frameCount;

                    if ((frameCount = tt.colorMap[j + 1]) > 1) {
                        tt.colorMap[j + 2] = (byte) ((tt.colorMap[j + 2] + 1) % frameCount);
                    }
                }
            }
        }

        // Flip shake direction each frame until it runs out
        if (shakeTicks > 0) {
            shakeTicks--;
            shakeDirection = -shakeDirection;
        }
    }

    /** Update all NPCs, triggers, the battle controller and monsters */
    public final void updateEntities() {
        // Update NPCs
        if (npcs != null && npcs.length != 0) {
            for (int i = 0; i < npcs.length; i++) {
                AnimatedSprite npc;

                if (!(npc = npcs[i]).visible) continue;

                npc.update(0, 0);
            }
        }

        // Update script-driven triggers
        if (triggers != null && triggers.length != 0) {
            for (int i = 0; i < triggers.length; i++) {
                Player2 trigger;
                if (!(trigger = triggers[i]).enabled) continue;

                trigger.update(0, 0);
            }
        }

        // Update the battle controller
        if (battleAi != null) {
            battleAi.update(0, 0);
        }

        // The shared Monster2 pathing flag is cleared before the monsters update.
        Monster2.isPathing = false;

        // Update combat monsters
        if (monsters != null && monsters.length != 0) {
            // isAreaFree and isTileFree read this flag while the monsters update. Monsters then cannot
            // enter the hero's rectangle and can pass through type-3 NPCs.
            monsterPhase = true;  // keeps monsters out of the hero's rectangle

            for (int i = 0; i < monsters.length; i++) {
                monsters[i].update(0, 0);
            }

            monsterPhase = false;
            Monster2.aggressive = false;

            if (Monster2.fled) {
                Monster2.aggressive = true;
            }
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Script execution
    // ═════════════════════════════════════════════════════════

    /**
     * Run the enter script if one is pending
     */
    public final void runEnterScript() {
        if (scriptPending) {
            // ScriptNode.scriptOwnerId is set to -3 only while the map script runs and is set back to -99
            // afterwards.
            ScriptNode.scriptOwnerId = -3;
            Game.instance.runScript(enterScript, true, true);
            ScriptNode.scriptOwnerId = -99;

            // The script is reset after it runs, so it can run again the next time scriptPending
            // is set. When there is no script, nothing is reset.
            if (hasEnterScript) {
                enterScript.reset();
            }

            scriptPending = false;
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Map loading
    // ═════════════════════════════════════════════════════════

    /**
     * Load the map file: header, tile metadata, layer data, block bitmap, scripts and entities
     */
    public final void loadMapData() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            // Keep file bytes in memory so scripts can be read from them later
            if (rawData == null) {
                // rawData is kept after the first read, so a second call parses the cached bytes
                // and does not read the resource again.
                String path = "/map/" + mapId + ".m2";
                rawData = GameUtil.readResource(path);
            }

            if (rawData != null) {
                bais = new ByteArrayInputStream(rawData);
                dis = new DataInputStream(bais);

                // -- File header --
                int chunkSize;
                mapName = dis.readUTF();
                // Header layout is: UTF name, one byte, an int giving the size of the script
                // section, then one more int. The 8 bytes that loadScript skips cover these two
                // ints.
                dis.readByte();
                chunkSize = dis.readInt();
                dis.readInt();
                // The script section is skipped here and read again later by loadScript from a
                // fresh stream over rawData. That is why rawData has to be kept.
                dis.skip(chunkSize);  // skip the script section

                // -- Tile types, layers and blocking bitmap --
                this.readHeader(dis);

                // -- Scripts --
                this.enterScript = this.loadScript(-3);

                exitScript = loadScript(-4);

                if (exitScript != null) {
                    hasExitScript = true;
                }

                if (enterScript != null) {
                    hasEnterScript = true;
                }

                // -- Dynamic entities --
                this.readEntities(dis);
            }
        } catch (Exception e) {
            // Any read failure, such as a truncated file, is caught here. Fields parsed before the
            // failure keep their values.
            e.printStackTrace();
        } finally {
            GameUtil.closeStream(bais);
            GameUtil.closeStream(dis);
        }
    }

    /**
     * Load tile images from the PAK packs (falling back to individual PNGs),
     * then create the back-buffer and the minimap.
     */
    public final void loadTileImages() {
        PackedResources pack = null;
        boolean allLoaded = false;

        // Try each tile pack file (3 total) until every tile type has an image
        for (int p = 0; p < 3; p++) {
            pack = PackedResources.load("/m" + p + ".pak");
            allLoaded = true;

            for (int i = 0; i < tileTypes.length; i++) {
                if (tileTypes[i].image != null) continue;

                allLoaded = false;

                ImageTile tt = tileTypes[i];
                TileMap owner = tt.info;
                String name = tt.name;
                String label = tt.label;
                Image loaded;

                if (name != null && name.length() != 0) {
                    // Reuse an image already loaded for a tile type with the same name and label
                    Image found = null;
                    search:
                    {
                        // Within one pack pass, an image already loaded for an earlier type with
                        // the same name and label is reused rather than loaded again.
                        if (owner.tileTypes != null && name != null
                                && name.trim().length() != 0) {
                            for (int j = 0; j < owner.tileTypes.length; j++) {
                                if (owner.tileTypes[j] == null
                                        || owner.tileTypes[j].name == null
                                        || owner.tileTypes[j].image == null
                                        || !owner.tileTypes[j].name.equals(name)) {
                                    continue;
                                }

                                String prevLabel = owner.tileTypes[j].label;
                                boolean emptyLabel =
                                        (label == null || label.trim().length() == 0)
                                                && (prevLabel == null || prevLabel.trim().length() == 0);
                                boolean matchLabel =
                                        label != null && prevLabel != null && prevLabel.equals(label);
                                if (emptyLabel || matchLabel) {
                                    found = owner.tileTypes[j].image;
                                    break search;
                                }
                            }
                        }
                    }

                    if (found != null) {
                        loaded = found;

                    } else if (label != null && label.trim().length() != 0) {
                        if (pack != null) {
                            byte[] pngData = pack.getBytes(name + ".png");

                            if (pngData == null) {
                                loaded = null;
                            } else {
                                // The pack bytes are copied first, so patching the palette does
                                // not change the pack's own array.
                                byte[] pngBuffer = new byte[pngData.length];
                                System.arraycopy(pngData, 0, pngBuffer, 0, pngData.length);

                                byte[] plteChunk = GameUtil.readResource("/map/" + label + ".pl");
                                loaded = GameUtil.patchPngPalette(pngBuffer, plteChunk);
                            }
                        } else {
                            loaded = GameUtil.loadMaskedImage("/map/" + name + ".png",
                                    "/map/" + label + ".pl");
                        }
                    } else {
                        loaded = pack != null
                                ? pack.getImage(name + ".png")
                                : GameUtil.loadImage("/map/" + name + ".png");
                    }
                } else {
                    loaded = null;
                }

                tt.image = loaded;

                if (tt.image != null) {
                    // Swap columns/rows for 90-degree rotations
                    int rot = (tt.flags >> 4) & 0xF;
                    if (rot == 1 || rot == 4) {
                        tt.columns = tt.image.getHeight() / tt.tileWidth;
                        tt.rows = tt.image.getWidth() / tt.tileHeight;
                    } else {
                        tt.columns = tt.image.getWidth() / tt.tileWidth;
                        tt.rows = tt.image.getHeight() / tt.tileHeight;
                    }
                }
            }

            // The packs are tried in order, and the loop stops once every type has an image. Types
            // still missing an image after all three packs have none.
            if (allLoaded) {
                break;
            }
        }

        // Create double-buffer and minimap image
        backBuffer = Image.createImage(GameScreen.viewWidth, GameScreen.viewHeight);
        backGraphics = backBuffer.getGraphics();
        needsRedraw = true;

        // The minimap has one pixel per cell, drawn by drawGrid from the blocking bitmap.
        minimap = Image.createImage(mapWidth, mapHeight);
        Graphics g = minimap.getGraphics();
        drawGrid(g, mapWidth, mapHeight);
    }

    // ═════════════════════════════════════════════════════════
    //  Map header parsing
    // ═════════════════════════════════════════════════════════

    /**
     * Parse tile metadata, layer tile data, and walkability bitmap from the DataInputStream.
     * After this call, tileTypes[], tileCodes[], and blockBits[] are ready to use.
     */
    private void readHeader(DataInputStream dis) throws IOException {
        if (dis == null) return;

        this.layerCount = dis.readByte();
        this.mapWidth = GameUtil.toUnsignedByte(dis.readByte());
        this.mapHeight = GameUtil.toUnsignedByte(dis.readByte());

        // Pixel offset to centre the map if it is smaller than the viewport
        this.offsetX = Math.max(0, (GameScreen.viewWidth - mapWidth * TILE) / 2);
        this.offsetY = Math.max(0, (GameScreen.viewHeight - mapHeight * TILE) / 2);

        // Read tile type headers
        this.tileTypes = new ImageTile[GameUtil.toUnsignedByte(dis.readByte())];

        int totalFrames = 0;
        this.hasAnimatedTiles = false;

        for (int i = 0; i < tileTypes.length; i++) {
            this.tileTypes[i] = new ImageTile(this);

            // frame holds the first global frame code of this type. For example, types with
            // frameCount 3 and 5 get frame 0 and 3, so global code 4 maps to type 1, local frame
            // 1.
            this.tileTypes[i].frame = totalFrames;
            ImageTile tt = this.tileTypes[i];
            tt.name = String.valueOf(GameUtil.toUnsignedByte(dis.readByte()));
            tt.frameCount = GameUtil.toUnsignedByte(dis.readByte());
            tt.tileWidth = dis.readUnsignedByte();
            tt.tileHeight = dis.readUnsignedByte();
            tt.flags = dis.readByte();

            // Flags: low and high nibble select the draw transform
            int axis = tt.flags & 15;
            int edge = (tt.flags >> 4) & 15;
            int transform;

            // The low nibble is the axis and the high nibble is the edge. Together they select one
            // of the transform codes 0..7 that is stored in transform.
            switch (axis) {
                case 1:
                    switch (edge) {
                        case 4:
                            transform = 7;
                            break;
                        case 2:
                            transform = 2;
                            break;
                        case 1:
                            transform = 4;
                            break;
                        default:
                            transform = 1;
                            break;
                    }
                    break;

                case 2:
                    switch (edge) {
                        case 4:
                            transform = 4;
                            break;
                        case 2:
                            transform = 1;
                            break;
                        case 1:
                            transform = 7;
                            break;
                        default:
                            transform = 2;
                            break;
                    }
                    break;

                default:
                    switch (edge) {
                        case 4:
                            transform = 6;
                            break;
                        case 2:
                            transform = 3;
                            break;
                        case 1:
                            transform = 5;
                            break;
                        default:
                            transform = 0;
                            break;
                    }
                    break;
            }

            tt.transform = transform;
            tt.label = dis.readUTF();

            // Colour-cycling entries: (frame offset, frame count, current step)
            int paletteCount;
            if ((paletteCount = GameUtil.toUnsignedByte(dis.readByte())) > 0) {
                tt.colorMap = new byte[paletteCount * 3];

                for (int i2 = 0; i2 < paletteCount; i2++) {
                    tt.colorMap[i2 * 3] = dis.readByte();
                    tt.colorMap[i2 * 3 + 1] = dis.readByte(); // frame count
                    tt.colorMap[i2 * 3 + 2] = 0;              // current frame
                }
            }

            totalFrames += tileTypes[i].frameCount;

            // Detect tiles with color-cycling animation
            this.hasAnimatedTiles |= tt.colorMap != null && tt.colorMap.length >= 3;
        }

        // Up to 127 frames: signed codes where negative values are runs of empty cells;
        // otherwise unsigned codes with 255 = empty cell
        boolean directIndex = totalFrames <= 127;

        // Read tile layer data
        this.tileCodes = new byte[(mapHeight * mapWidth << 1) * layerCount];

        for (int layer = 0; layer < layerCount; layer++) {
            int offset = layer * mapHeight * mapWidth << 1;

            for (int i = 0, cellLimit = mapHeight * mapWidth; i < cellLimit; i++) {
                int col = i % mapWidth;
                int row = i / mapWidth;

                int idx = offset + ((row * mapWidth + col) << 1);
                int code;

                if (!directIndex) {
                    code = dis.readUnsignedByte();

                    if (code == 255) {
                        // (byte) 255 is -1, which is the empty marker that every tile drawing loop
                        // skips.
                        this.tileCodes[idx] = (byte) 255;
                        this.tileCodes[idx + 1] = (byte) 255;
                        continue;
                    }
                } else if ((code = dis.readByte()) < 0) {
                    int count = -code;

                    // Negative codes mean "skip N cells" (empty cells)
                    for (int i2 = 0; i2 < count; i2++) {
                        this.tileCodes[idx] = (byte) 255;
                        idx++;
                        this.tileCodes[idx] = (byte) 255;
                        idx++;
                    }

                    // The loop's own i++ adds one more, so a run of count cells moves i forward by
                    // exactly count. The inner loop has already filled count cell pairs starting
                    // at idx.
                    i += count - 1;
                    continue;
                }

                int mappedCode;
                byte[] mapped;

                // Map the global frame code to a (tile type, frame) pair
                lookup:
                {
                    // A code that falls in no type's range, or the empty code, becomes the pair
                    // (-1, -1), so readers treat it as an empty cell.
                    if ((mappedCode = GameUtil.toUnsignedByte(code)) != 255) {
                        for (int i2 = 0; i2 < this.tileTypes.length; i2++) {
                            if (mappedCode >= this.tileTypes[i2].frame
                                    && mappedCode < this.tileTypes[i2].frame
                                    + this.tileTypes[i2].frameCount) {
                                int frame = mappedCode - this.tileTypes[i2].frame;

                                mapped = new byte[]{
                                        (byte) i2, GameUtil.toSignedByte(frame)};
                                break lookup;
                            }
                        }
                    }

                    mapped = new byte[]{-1, -1};
                }

                tileCodes[idx] = mapped[0];
                tileCodes[idx + 1] = mapped[1];
            }
        }

        // Read blocking bitmap (1 bit per cell)
        this.blockBits = new byte[mapHeight * mapWidth / 8 + (mapHeight * mapWidth % 8 != 0 ? 1 : 0)];

        // Per-cell occupancy counters
        this.tileCounters = new byte[mapHeight * mapWidth];

        for (int i = 0; i < blockBits.length; i++) {
            blockBits[i] = dis.readByte();
        }

        // coverBits uses the same 1-bit-per-cell layout as blockBits, so the two are sized alike.
        this.coverBits = new byte[blockBits.length];
    }

    // ═════════════════════════════════════════════════════════
    //  Dynamic entity parsing
    // ═════════════════════════════════════════════════════════

    /** Parse dynamic entities from the stream */
    private void readEntities(DataInputStream dis) throws IOException {
        if (dis == null || dis.available() == 0) return;

        short entityCount;
        // A count of zero or a negative count leaves npcs, monsters and triggers at their previous
        // values.
        if ((entityCount = dis.readShort()) <= 0) return;

        Vector monsterVec = new Vector();
        Vector npcVec = new Vector();
        Vector scripts = new Vector();

        for (int i = 0; i < entityCount; i++) {
            // Entity types other than 1, 2 and 3 consume only their type byte and nothing else.
            switch (dis.readByte()) {
                case 1: {
                    // NPC
                    SceneObject npc = new SceneObject();
                    npc.load(dis);
                    npcVec.addElement(npc);
                    break;
                }

                case 2: {
                    // Monster
                    Monster2 monster = new Monster2();
                    monster.load(dis);

                    // Skip if the monster template failed to load
                    if (monster.getTemplate() != null) {
                        monsterVec.addElement(monster);
                    }
                    break;
                }

                case 3: {
                    // Scripted trigger
                    Player2 trigger = new Player2();
                    trigger.load(dis);
                    scripts.addElement(trigger);
                    break;
                }
            }
        }

        int size;

        // Move vectors into final typed arrays
        if ((size = monsterVec.size()) > 0) {
            monsters = new Monster2[size];
            monsterVec.copyInto(monsters);
        }

        if ((size = npcVec.size()) > 0) {
            npcs = new SceneObject[size];
            npcVec.copyInto(npcs);
        }

        if ((size = scripts.size()) > 0) {
            triggers = new Player2[size];
            scripts.copyInto(triggers);
        }

        // Map 32 gets the battle controller, wired to its triggers
        if (mapId == 32) {
            battleAi = new BattleAi();

            for (int i = 0; i < size; i++) {
                if (triggers[i] == null) continue;

                if ("r508".equals(triggers[i].getText())) {
                    battleAi.pacer = triggers[i];
                } else if ("r521".equals(triggers[i].getText())) {
                    battleAi.firstArm = triggers[i];
                } else if ("r511".equals(triggers[i].getText())) {
                    battleAi.secondArm = triggers[i];
                } else if ("r530".equals(triggers[i].getText())) {
                    battleAi.body = triggers[i];
                }
            }

            battleAi.onInit();
        }
    }

    /**
     * Try to move an entity by (dx, dy).
     * A blocked type-2 entity is snapped to the grid and nudged by `step` pixels to slip past corners.
     */
    public final boolean moveEntity(Actor entity, int dx, int dy, int step) {
        if (step == 0) return false;
        if (dx == 0 && dy == 0) return false;

        // entityBlocked is cleared before canPlace, so it reflects only this attempt.
        entityBlocked = false;
        if (entity == null) return false;

        // Compute destination
        int newX = entity.posX;
        int newY = entity.posY;
        newX += dx;
        newY += dy;

        // Default step size
        if (step == -1) step = 4;

        boolean ok = canPlace(entity, newX, newY,
                entity.targetX, entity.targetY);

        // Corner nudging only for type 2 blocked by the grid, not by an entity
        if (entity.type != 2 || entityBlocked || ok) {
            return ok;
        }

        if (dx != 0) {
            // Snap X to the grid and Y to the step
            int col = entity.getNearestTileX();
            entity.posX = col * TILE;

            // posY is truncated to a multiple of step. yRem then tells which half of the cell the
            // entity sits in and therefore which side to test.
            entity.posY = entity.posY / step * step;
            int yRem = entity.posY % TILE;

            int row = entity.getNearestTileY();
            int before = 0;
            int after = 0;

            if (dx < 0) {
                // Moving left tests the cell column to the left of the snapped column.
                col--;
            }

            if (yRem == 0) {
                before = -1;
                after = 1;
            } else if (yRem < (TILE / 2)) {
                after = 1;
            } else {
                before = -1;
            }

            // The entity is nudged toward the free side by one step. The move itself still reports
            // failure, so the caller tries again next tick.
            if (checkBlockedCell(entity, col, row + before, false)) {
                entity.posY -= step;
                return false;
            }
            if (checkBlockedCell(entity, col, row + after, false)) {
                entity.posY += step;
                return false;
            }
        }

        if (dy != 0) {
            // Snap Y to the grid and X to the step
            int row = entity.getNearestTileY();
            entity.posY = row * TILE;

            entity.posX = entity.posX / step * step;
            int xRem = entity.posX % TILE;

            int col = entity.getNearestTileX();
            int before = 0;
            int after = 0;

            if (dy < 0) {
                row--;
            }

            if (xRem == 0) {
                before = -1;
                after = 1;
            } else if (xRem < (TILE / 2)) {
                after = 1;
            } else {
                before = -1;
            }

            if (checkBlockedCell(entity, col + before, row, true)) {
                entity.posX -= step;
            } else if (checkBlockedCell(entity, col + after, row, true)) {
                entity.posX += step;
            }
        }

        return false;
    }

    /** Check whether a two-cell area starting at the given cell is free */
    private boolean checkBlockedCell(Actor entity, int col, int row, boolean horizontal) {
        int pixelX = col * TILE;
        int pixelY = row * TILE;
        int width;
        int height;

        if (horizontal) {
            width = TILE;
            height = TILE * 2;
        } else {
            width = TILE * 2;
            height = TILE;
        }

        return canPlace(entity, pixelX, pixelY, width, height);
    }

    /**
     * Full collision test for a rectangle: grid, NPCs and monsters
     */
    public final boolean canPlace(Actor entity, int x, int y, int w, int h) {
        if (!isAreaFree(x, y, w, h)) {
            return false;
        }

        // Check NPCs
        if (!isFreeOf(entity, x, y, w, h, npcs)) {
            return false;
        }

        // Check monsters
        return isFreeOf(entity, x, y, w, h, monsters);
    }

    /** Return false if the given rect overlaps any active entity in the array */
    private static boolean isFreeOf(Actor entity, int x, int y, int w, int h,
                                    MapObject[] entities) {
        if (entities == null) return true;

        for (int i = entities.length - 1; i >= 0; i--) {
            MapObject e;

            if ((e = entities[i]) == null
                    || e.passable
                    || !e.visible
                    || e.equals(entity)) {
                continue;
            }

            // A type-2 entity passes monsters and triggers unless its power is 2 or 8
            if (entity.type == 2
                    && (e instanceof Monster2 || e instanceof Player2)) {
                if (entity instanceof MapObject) {
                    MapObject ie = (MapObject) entity;
                    if (ie.power != 2 && ie.power != 8) continue;
                }
            }

            // Calculate entity bounding rect
            int ex = e.posX - (e.targetX - TILE) / 2;
            int ey = e.posY - (e.targetY - TILE);

            if (GameUtil.rectsOverlap(x, y, w, h, ex, ey, e.targetX, e.targetY)) {
                if (entity.type == 2) {
                    entityBlocked = true;
                }
                return false;
            }
        }

        return true;
    }

    /** Check whether the given pixel rectangle lies inside the map on walkable cells */
    public final boolean isAreaFree(int x, int y, int w, int h) {
        // Out of bounds is never free
        if (x < 0 || y < 0 || x + w > mapWidth * TILE || y + h > mapHeight * TILE) {
            return false;
        }

        int x2 = w - 1;
        int y2 = h - 1;

        // Check all 4 corners of the rect
        for (int i = 0; i < 4; i++) {
            int ox = (i & 1) == 1 ? x2 : 0;
            int oy = (i & 2) == 2 ? y2 : 0;

            if (!isWalkable((x + ox) / TILE, (y + oy) / TILE)) {
                return false;
            }
        }

        // Monsters cannot enter the hero's rectangle
        if (monsterPhase) {
            MapObject hero = Game.instance.player;

            if (GameUtil.rectsOverlap(hero.posX, hero.posY, hero.targetX, hero.targetY,
                    x, y, w, h)) {
                return false;
            }
        }

        return true;
    }

    /** Try to move the entity by distance pixels in the direction given by its level */
    public final boolean stepForward(Actor entity, int distance) {
        if (entity == null) return false;

        int dis = Math.abs(distance);

        int dx = 0;
        int dy = 0;

        switch (entity.getLevel()) {
            case 0:
                dx = dis;
                break;
            case 1:
                dx = -dis;
                break;
            case 2:
                dy = dis;
                break;
            case 3:
                dy = -dis;
                break;
        }

        return moveEntity(entity, dx, dy, dis);
    }

    // ═════════════════════════════════════════════════════════
    //  Walkability queries
    // ═════════════════════════════════════════════════════════

    /** True if the cell is in bounds and not blocked on the map */
    public final boolean isWalkable(int col, int row) {
        // Check x boundary
        if (col >= mapWidth || col < 0) {
            return false;
        }

        // Y boundary
        if (row >= mapHeight || row < 0) {
            return false;
        }

        // Bit-test the block flag
        int byteIdx;
        if ((byteIdx = (row * mapWidth + col) / 8) >= 0 && byteIdx < blockBits.length) {
            // A set bit means blocked. Bits go from low to high within each byte, in row-major
            // cell order.
            if ((blockBits[byteIdx] & 1 << (row * mapWidth + col) % 8) == 0) {
                return true;
            }
        }

        return false;
    }

    /** True if the cell is free and not tile-counter-marked */
    public final boolean isPassable(int col, int row) {
        // Skip cells with two or more occupants
        if (!isTileMarked(col, row) && isTileFree(col, row)) {
            return true;
        }

        return false;
    }

    /** True if the cell is walkable and no enabled NPC stands on it */
    public final boolean isTileFree(int col, int row) {
        if (!isWalkable(col, row)) {
            return false;
        }

        if (npcs != null) {
            for (int i = npcs.length - 1; i >= 0; i--) {
                SceneObject npc;

                if ((npc = npcs[i]) == null
                        || !npc.enabled
                        || npc.passable
                        || npc.getNearestTileX() != col
                        || npc.getNearestTileY() != row) {
                    continue;
                }

                // During the monster update, type-3 NPCs do not block
                if (!monsterPhase || npc.type != 3) {
                    return false;
                }
            }
        }

        return true;
    }

    // ═════════════════════════════════════════════════════════
    //  Actor movement
    // ═════════════════════════════════════════════════════════

    /** Refresh the facing and animation of all entities */
    public final void stepEntitiesAll() {
        stepEntities(npcs);
        stepEntities(monsters);
        stepEntities(triggers);
    }

    /** Refresh each visible entity's frame, facing and animation */
    private static void stepEntities(MapObject[] entities) {
        if (entities == null) return;

        for (int i = 0; i < entities.length; i++) {
            MapObject e;

            if (!(e = entities[i]).visible) continue;

            e.loadResource();

            // Type-10 objects with index 4, 5 or 6 keep their direction
            boolean move = true;
            if (e.type == 10) {
                int idx;
                // Type 10 is read as a SceneObject for its index. Indices 4 to 6 keep a fixed
                // facing unless their direction is still -1.
                if ((idx = ((SceneObject) e).index) == 4 || idx == 5 || idx == 6) {
                    move = false;
                }
            }

            // Derive the direction from the level
            if (move || e.direction == -1) {
                switch (e.getLevel()) {
                    case 0:
                        e.direction = 2;
                        e.flipped = true;
                        break;

                    case 1:
                        e.direction = 2;
                        break;

                    case 2:
                        e.direction = 1;
                        break;

                    case 3:
                        e.direction = 0;
                        break;
                }
            }

            // Validate direction for this entity
            if (!e.hasAnimation(e.direction)) {
                e.direction = 0;
            }

            // Re-apply animation with current direction
            e.setAnimation(e.direction, e.animFrame, e.animSpeed, e.flipped, false);
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Entity queries
    // ═════════════════════════════════════════════════════════

    /** Number of enabled monsters on the map */
    public final int countActiveMonsters() {
        int count = 0;

        // A map with no monsters has no array of them.
        if (monsters == null) return 0;
        for (int i = monsters.length - 1; i >= 0; i--) {
            MapObject monster;
            if ((monster = monsters[i]) != null && monster.enabled) {
                count++;
            }
        }

        return count;
    }

    /** Find an entity by ID in npcs, monsters, or triggers (not including the player) */
    public final MapObject findObject(int id) {
        Actor entity;

        if ((entity = findActorById(npcs, id)) != null) {
            return (MapObject) entity;
        }

        if ((entity = findActorById(monsters, id)) != null) {
            return (MapObject) entity;
        }

        if ((entity = findActorById(triggers, id)) != null) {
            return (MapObject) entity;
        }

        return null;
    }

    /** First non-null actor in the array whose targetId is id, or null */
    private static Actor findActorById(Actor[] actors, int id) {
        if (actors == null) {
            return null;
        }
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null && actors[i].targetId == id) {
                return actors[i];
            }
        }
        return null;
    }

    /** Find any entity by ID, including the player, NPCs, monsters, or triggers */
    public final MapObject getActor(int id) {
        // Check the player first
        if (Game.instance != null && Game.instance.player != null) {
            MapObject hero = Game.instance.player;
            if (hero.targetId == id) {
                return hero;
            }
        }

        return findObject(id);
    }

    // ═════════════════════════════════════════════════════════
    //  Grid A* pathfinding
    // ═════════════════════════════════════════════════════════

    /** Find a grid-aligned direction sequence from (x1,y1) to (x2,y2) with at most one turn per axis switch. */
    public final byte[] findPath(int x1, int y1, int x2, int y2, Actor mover) {
        if (x1 == x2 && y1 == y2) return new byte[0];   // already there

        if (!isTileFree(x2, y2)) return null;            // target blocked

        int mcost = Math.abs(x1 - x2) + Math.abs(y1 - y2);
        int xAxisDir = x1 > x2 ? -1 : 1;
        int yAxisDir = y1 > y2 ? -1 : 1;
        int startDirX = x2 > x1 ? 0 : 1;
        int startDirY = y2 > y1 ? 2 : 3;
        // The axis whose in-cell offset from the centre (12) is larger is tried first.
        int axis = Math.abs(12 - mover.posX % TILE) > Math.abs(12 - mover.posY % TILE) ? 1 : 0;

        if (mcost > pathBuffer.length) pathBuffer = new byte[mcost];
        // Try preferred axis first, then fall back to the other
        int size = walkPath(x1, y1, x2, y2, mcost, xAxisDir, yAxisDir, (byte) startDirX, (byte) startDirY, axis == 0);

        // A walk is accepted only if it reaches the target in exactly the Manhattan distance.
        // Otherwise the other axis order is tried.
        if (size != mcost) {
            size = walkPath(x1, y1, x2, y2, mcost, xAxisDir, yAxisDir, (byte) startDirX, (byte) startDirY, axis != 0);
        }

        if (size != mcost) return null;

        // pathBuffer is static; it starts at 50 entries and grows above to hold a longer walk.
        byte[] result = new byte[size];
        System.arraycopy(pathBuffer, 0, result, 0, size);

        return result;
    }

    /** Walk the Manhattan-distance grid from (x1,y1) toward (x2,y2), starting along the given axis */
    private int walkPath(int x1, int y1, int x2, int y2, int maxLen, int xStep, int yStep, byte startDirX, byte startDirY, boolean alongX) {
        int x = x1;
        int y = y1;
        int pos = 0;

        for (int i = 0; i < maxLen; i++) {
            // Switch axis once the target is reached on the current axis
            if (alongX) {
                if (x == x2) {
                    alongX = false;
                }
            } else if (y == y2) {
                alongX = true;
            }

            byte dir;
            if (alongX) {
                dir = startDirX;
                x += xStep;
            } else {
                dir = startDirY;
                y += yStep;
            }

            // Unwalkable cell — abort entire walk
            if (!isTileFree(x, y)) return 0;

            pathBuffer[pos++] = dir;

            if (x == x2 && y == y2) break;
        }

        return pos;
    }

    /** A* search from (x1,y1) to (x2,y2) — returns path as cardinal direction array */
    public final byte[] findDirectionPath(int x1, int y1, int x2, int y2) {
        if (x1 == x2 && y1 == y2) return null;

        // frontier holds the nodes still to be expanded, and expanded holds the nodes already
        // expanded.
        ObjectList frontier = new ObjectList();
        ObjectList expanded = new ObjectList();

        // [x, y, cost, direction]
        int[] current = new int[]{x1, y1, GameUtil.manhattanDistance(x1, y1, x2, y2),
                8};
        expanded.addLast(current);

        do {
            // Expand 4 neighbors from current node
            int cx = current[0];
            int cy = current[1];

            this.expandNode(cx, cy - 1, x1, y1, x2, y2, expanded, frontier, 2);
            this.expandNode(cx, cy + 1, x1, y1, x2, y2, expanded, frontier, 3);
            this.expandNode(cx - 1, cy, x1, y1, x2, y2, expanded, frontier, 0);
            this.expandNode(cx + 1, cy, x1, y1, x2, y2, expanded, frontier, 1);

            // Pick next node: lowest cost, ties go to the current direction
            int refDir = current[3];
            int[] bestNode = null;

            if (frontier.size() != 0) {
                frontier.startIteration();
                int[] best = (int[]) frontier.next();

                while (frontier.hasNext()) {
                    int[] next = (int[]) frontier.next();

                    if (next[2] < best[2]) {
                        best = next;
                    } else if (next[2] == best[2] && next[3] == refDir) {
                        best = next;
                    }
                }

                bestNode = best;
            }

            // An empty frontier means the target cannot be reached within the cost limit.
            if ((current = bestNode) == null) return null;

            frontier.remove(current);
            expanded.addLast(current);
        } while (current[0] != x2 || current[1] != y2);  // until target reached

        return this.reconstructPath(current, expanded, x1, y1);
    }

    /** Check and add a neighbor node during A* expansion */
    private void expandNode(int x, int y, int x1, int y1, int x2, int y2, ObjectList expanded, ObjectList frontier, int dir) {
        if (!this.isTileFree(x, y)) return;

        // Cost is the distance from the start plus the distance to the goal. Nodes over 50, or
        // over 20 during the monster phase, are pruned, which caps how far the search strays.
        int f = GameUtil.manhattanDistance(x, y, x1, y1) + GameUtil.manhattanDistance(x, y, x2, y2);
        int maxF = 50;
        if (monsterPhase) maxF = 20;
        if (f > maxF) return;

        if (findNode(x, y, frontier) != null) return;
        if (findNode(x, y, expanded) != null) return;

        int[] node = new int[4];
        node[0] = x;
        node[1] = y;
        node[2] = f;
        node[3] = dir;
        frontier.addLast(node);
    }

    /** Linear search for a (x, y) pair in a list of [x, y, cost, direction] nodes */
    private static int[] findNode(int x, int y, ObjectList list) {
        list.startIteration();

        while (list.hasNext()) {
            int[] node = (int[]) list.next();
            if (node[0] == x && node[1] == y) return node;
        }

        return null;
    }

    /** Trace back from target to source through the visited list, return direction bytes */
    private byte[] reconstructPath(int[] target, ObjectList expanded, int x1, int y1) {
        if (target == null) return null;
        if (target[0] == x1 && target[1] == y1) return null;

        byte[] buf = new byte[50];
        int len = 0;
        // Each node stores the direction it was entered from. neighbourAt steps back against that
        // direction to find the node it came from.
        int[] prev = neighbourAt(target[0], target[1], target[3]);
        buf[len++] = Actor.mapDirection(target[3]);

        // Follow the predecessors back to the source
        while (prev[0] != x1 || prev[1] != y1) {
            // The path is limited to 50 steps. Longer traces return null.
            if (len == buf.length) return null;  // path too long

            int[] next = findNode(prev[0], prev[1], expanded);
            if (next == null) return null;

            prev = neighbourAt(next[0], next[1], next[3]);
            buf[len++] = Actor.mapDirection(next[3]);
        }

        // Reverse the collected directions
        byte[] result = new byte[len];
        for (int i = 0; i < result.length; i++) {
            result[i] = buf[len - 1 - i];
        }
        return result;
    }

    /** Predecessor cell of a node at (x, y) that was reached by the given direction */
    public static int[] neighbourAt(int x, int y, int dir) {
        switch (dir) {
            case 0:
                return new int[]{x + 1, y};
            case 1:
                return new int[]{x - 1, y};
            case 2:
                return new int[]{x, y + 1};
            case 3:
                return new int[]{x, y - 1};
            default:
                return null;
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Script loading (by ID from packed map file)
    // ═════════════════════════════════════════════════════════

    /** Load a single script node tree by ID from the packed map data */
    public final ScriptNode loadScript(int id) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            // Need rawData to be loaded first (loadMapData must have been called)
            if (rawData == null) {
                return null;
            }

            bais = new ByteArrayInputStream(rawData);
            dis = new DataInputStream(bais);

            // -- Skip the file header --
            dis.readUTF();              // map name
            dis.readByte();
            // These are the two ints after the name byte, one of which is the script section size.
            // The script index starts right after them.
            dis.skip(8L);

            // -- Read script index --
            int scriptCount;

            if ((scriptCount = GameUtil.toUnsignedByte(dis.readByte())) <= 0) {
                return null;
            }

            int offset = 0;
            boolean found = false;

            // The whole index is read even after a match, so the stream ends up at the start of
            // the script bodies. offset then holds the total size of the bodies that come before
            // the match.
            for (int i = 0; i < scriptCount; i++) {
                byte scriptId = dis.readByte();
                int size = dis.readInt();

                if (!found) {
                    // Match by exact script ID
                    if (id == scriptId) {
                        found = true;
                    } else {
                        offset += size;
                    }
                }
            }

            // Script ID not found
            if (!found) {
                return null;
            }

            // -- Skip to target script and read its node tree --
            dis.skip(offset);
            return ScriptNode.readNode(dis, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            GameUtil.closeStream(dis);
            GameUtil.closeStream(bais);
        }
    }

    // ═════════════════════════════════════════════════════════
    //  State management
    // ═════════════════════════════════════════════════════════

    /** Serialize map state (map ID, finished flag, NPC states) */
    public final byte[] serializeState() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try {
            dos.writeByte(GameUtil.toSignedByte(mapId));
            dos.writeBoolean(finished);

            // Write all NPCs
            int npcCount;
            npcCount = npcs == null ? 0 : npcs.length;
            // writeByte keeps only the low 8 bits of the count, and restoreState reads it back as
            // one byte.
            dos.writeByte(npcCount);

            if (npcCount > 0 && npcs != null) {
                for (int i = 0; i < npcs.length; i++) {
                    SceneObject npc = npcs[i];

                    // Entity ID for external lookup
                    dos.writeByte(npc.targetId);

                    // Entity serialized state
                    dos.write(npc.serialize());
                }
            }

            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.closeStream(baos);
            GameUtil.closeStream(dos);
        }

        return null;
    }

    /** Restore map state from serialized bytes */
    public final void restoreState(byte[] data) {
        if (data == null) return;

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // Map ID (not validated here)
            dis.readByte();

            // Restore finished flag
            finished = dis.readBoolean();

            // Restore entity states
            int itemCount;
            // The count is written as one byte. Here it is widened through toUnsignedShort and
            // tested against < 0 before the loop.
            if ((itemCount = GameUtil.toUnsignedShort(dis.readByte())) < 0) {
                return;
            }

            for (int i = 0; i < itemCount; i++) {
                byte entityId = dis.readByte();
                MapObject entity;

                // Read serialized data into the entity
                if ((entity = findObject(entityId)) != null) {
                    entity.parseExtra(dis);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GameUtil.closeStream(bais);
            GameUtil.closeStream(dis);
        }
    }

    // ═════════════════════════════════════════════════════════
    //  Unloading
    // ═════════════════════════════════════════════════════════

    /** Release the back-buffer and all tile type images */
    public final void releaseImages() {
        backBuffer = null;

        // Clear all tile type images
        if (this.tileTypes != null) {
            for (int i = this.tileTypes.length - 1; i >= 0; i--) {
                this.tileTypes[i].image = null;
            }
        }
    }

    /**
     * Release the resources held by every NPC, monster and trigger
     */
    public final void resetEntities() {
        if (this.npcs != null) {
            for (int i = this.npcs.length - 1; i >= 0; --i) {
                this.npcs[i].clearResource();
            }
        }

        if (this.monsters != null) {
            for (int i = this.monsters.length - 1; i >= 0; --i) {
                this.monsters[i].clearResource();
            }
        }

        if (this.triggers != null) {
            for (int i = this.triggers.length - 1; i >= 0; --i) {
                this.triggers[i].clearResource();
            }
        }
    }

    /**
     * Run the map's exit script
     */
    public final void runExitScript() {
        ScriptNode.scriptOwnerId = -3;
        Game.instance.runScript(this.exitScript, true, false);
        ScriptNode.scriptOwnerId = -99;

        if (this.hasExitScript) {
            this.exitScript.reset();
        }
    }

    /**
     * Check whether a monster is near the viewport: 72 pixels of margin left, top and right
     */
    public final boolean isVisibleActor(Monster2 monster) {
        int px = monster.posX;
        int py = monster.posY;

        // The bottom edge has no 72-pixel margin, unlike the left, top and right edges.
        return scrollX - 72 <= px
                && scrollY - 72 <= py
                && scrollX + GameScreen.viewWidth + 72 >= px
                && scrollY + GameScreen.viewHeight >= py;
    }
}
