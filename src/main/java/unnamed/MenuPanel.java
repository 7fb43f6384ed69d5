/*
 * Panel showing a map image with position markers, above a carousel of tabs (tab 0 for the story
 * log, then one tab per quest) and a text box. init builds the carousel from the quest count and
 * lays out the children. After setFocus, left and right change tabs, fire opens the story dialogs
 * or the quest text, and key 2 or soft key -7 hands control back to the owner. Each tab change
 * refreshes the map hint and the text box; paint draws background, children, map and markers, and
 * the hint marker bobs while focused.
 */
package unnamed;

import game.GameScreen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel extends Widget {
    private ImageCarousel buttons = null;
    private ItemView textBox = null;
    /**
     * Carousel index: 0 is the story tab, and n above 0 is quest n-1.
     */
    private int selected;
    /**
     * Cycles 0 to 3, one step per focused paint, to move the hint marker up and down.
     */
    private int blinkTick = 0;

    /**
     * Rows from GameResources.findSpriteRow; entries 1 and 2 are used as x and y offsets on the
     * map image.
     */
    private short[] mapMarker;
    private short[] hintPosition;
    /**
     * Top-left of the map image inside the panel.
     */
    private int mapX;
    private int mapY;

    public MenuPanel() {
    }

    public MenuPanel(Image image, Image backImage) {
        this.icon = image;
        this.backImage = backImage;
    }

    /**
     * mapMarker marks the current map's entry; hintPosition marks the selected item (tab 0) or the selected
     * quest's sprite (later tabs).
     */
    private void refreshHint() {
        mapMarker = null;
        // Cleared first, so a tab with no story marker or no quest ends up with no hint marker.
        hintPosition = null;

        mapMarker = GameResources.findSpriteRow(Game.instance.stage.mapId);

        // The story tab shows a hint only when a story marker id other than -1 is set.
        if( this.selected == 0 && Game.instance.storyMarkerId != -1 ) {
            hintPosition = GameResources.findSpriteRow(Game.instance.storyMarkerId);
        } else if( this.selected > 0 ) {
            QuestRecord record = Game.instance.getQuest(this.selected - 1);
            if(record != null) {
                hintPosition = GameResources.findSpriteRow(record.getTriggerId());
            }
        }
    }

    /**
     * Layout example: a 176x208 panel with a 160x100 map image gives mapX 8. The carousel then
     * sits at y 100 with height 108, and the text box at (2,126) with size 172x80.
     */
    public final void init() {
        this.selected = 0;
        this.blinkTick = 0;

        int mapHeight = Game.getImage(93).getHeight();
        this.mapX = (this.width - Game.getImage(93).getWidth()) >> 1;
        this.mapY = 2;
        Vector vector = new Vector();
        // Image 91 is the story tab and image 92 each quest tab, so there are quests+1 buttons and
        // index i maps to quest i-1.
        vector.addElement(Game.getImage(91));
        int count = Game.instance.quests.size();
        for ( int i = 0; i < count; i++ ) {
			vector.addElement(Game.getImage(92));
		}

        // Buffer Image to Draw Content
        Image[] images = new Image[vector.size()];

        vector.copyInto(images);
        vector.removeAllElements();

        this.buttons = new ImageCarousel(images);

        this.buttons.posX = 0;
		this.buttons.posY = mapHeight;
        this.buttons.width = this.width;
        this.buttons.height = (this.height - mapHeight) ;
        this.buttons.layout();
        this.addChild(this.buttons);

        this.textBox = new ItemView();
        this.textBox.posX = this.buttons.posX + 2;
        // The text box starts 26 pixels below the carousel top and is inset 2 pixels on the sides
        // and 2 at the bottom.
        this.textBox.posY = this.buttons.posY + 24 + 2;
        this.textBox.width = this.buttons.width - 4;
        this.textBox.height = this.buttons.height - 24 - 4;
        this.textBox.borderColor = 0xfaffa8;
        this.textBox.textColor = 0x486e66;

        this.addChild(this.textBox);
        // Only the hint is set here; the text box is filled when setFocus runs.
        this.refreshHint();
    }

    /**
     * Removes the children, then resets and drops the carousel and text box; the null checks let
     * it run after reset or more than once.
     */
    public final void destroy() {
        this.clearChildren();
        if(this.buttons != null) {
            this.buttons.reset();
            this.buttons = null;
        }
        if(this.textBox != null) {
            this.textBox.reset();
            this.textBox = null;
        }
    }
    
    public final void reset() {
        super.reset();

        if(this.buttons != null) {
            this.buttons.reset();
            this.buttons = null;
        }
        if(this.textBox != null) {
            this.textBox.reset();
            this.textBox = null;
        }
    }

    /**
     * Children are drawn first, then the map image and markers on top of them.
     */
    public final void paint( Graphics g, int x, int y ) {
		GameUtil.fillRectColor( g, 0x3d8073, x, y, this.width, this.height );
        this.paintChildren( g, x, y );
        int baseX = x + this.mapX;
        int baseY = y + this.mapY;

        GameUtil.drawImageWidth( g, Game.getImage(93), baseX, baseY, Graphics.TOP|Graphics.LEFT );

        if(this.mapMarker != null) {
            GameUtil.drawImageWidth( g, Game.getImage(94)
                    , baseX + this.mapMarker[1], baseY + this.mapMarker[2], Graphics.TOP|Graphics.LEFT );
        }
        if(this.hasFocus && this.hintPosition != null) {
            // blinkTick / 2 is 0, 0, 1, 1, so the hint marker rises one pixel every other frame.
            // With a 10-pixel-high marker image it sits 12 or 13 pixels above the hinted point.
            this.blinkTick = ( this.blinkTick + 1 ) % 4;
            // Centres the marker over where the map marker image would be drawn.
            int offset = (Game.getImage(94).getWidth()
                    - Game.getImage(95).getWidth()) >> 1;
            GameUtil.drawImageWidth( g, Game.getImage(95)
                    , baseX + offset + this.hintPosition[1]
                    , baseY + this.hintPosition[2]
                    - Game.getImage(95).getHeight() - 2 - this.blinkTick / 2
                    , Graphics.TOP|Graphics.LEFT );
        }
    }

    /**
     * Keys are only handled after setFocus has activated the panel; the method always reports
     * the key as not consumed.
     */
    public final boolean onKey( final int keyCode, final int heldKey ) {
        if(!this.hasFocus) {
            return false;
        }

        switch ( keyCode ) {
            // Leaving: the owner is re-enabled, the carousel goes idle and focus drops, so the
            // refreshText call below clears the text box.
            case -7:
            case Canvas.KEY_NUM2:
            	if ( this.owner != null ) {
		            this.owner.setEnabled(true);
		        }
		        this.buttons.setState( ImageCarousel.STATE_IDLE );
		        this.hasFocus = false;
		        this.refreshHint();
		        this.refreshText();
            	break;
            case Canvas.KEY_NUM4:
                // The new index is read back from the carousel rather than worked out here.
                this.buttons.selectPrevious();
                this.selected = this.buttons.getSelected();
                this.refreshHint();
                this.refreshText();
				break;
            case Canvas.KEY_NUM6:
                this.buttons.selectNext();
                this.selected = this.buttons.getSelected();
                this.refreshHint();
                this.refreshText();
                break;
            case Canvas.KEY_NUM5:
		        // The story tab plays the story nodes as dialogs; a quest tab opens that quest's
		        // name and description.
		        if(this.selected == 0) {
                    playDialogs(Game.instance.storyNodes);
		        } else if(this.selected > 0) {
                    QuestRecord record = Game.instance.getQuest(this.selected - 1);
                    if(record != null) {
			            MessagePanel questPanel = new MessagePanel(record.getName(), record.getDescription());
			            // The quest text opens in a box 30 pixels smaller than the frame, centred
			            // inside it.
			            int boxWidth = GameScreen.frameWidth - 30;
			            // With a 176x208 frame at (0,0) the box is 146x178 at (15,15).
			            int boxHeight = GameScreen.frameHeight - 30;
			            int boxX = GameScreen.frameX + (GameScreen.frameWidth - boxWidth) / 2;
			            int boxY = GameScreen.frameY + (GameScreen.frameHeight - boxHeight) / 2;
			            WidgetHolder holder = new WidgetHolder(questPanel, boxX, boxY, boxWidth, boxHeight);
			            holder.run();
		            }
		        }
		        break;
		}
        return false;
    }

    /**
     * Unfocused, the text is cleared. On the story tab each type-1 node adds a speaker line and
     * its text, and every node adds a newline; two such nodes A "hello" and B "bye" give
     * "A\nhello\nB\nbye\n". Quest tabs pass the quest record to setTask.
     */
    private void refreshText() {
        if(!this.hasFocus) {
            this.textBox.setPlainText(null);
            return;
        }
        
        if(this.selected == 0) {
            String text;
            if (Game.instance.storyNodes != null && Game.instance.storyNodes.length != 0) {
                GameUtil.buffer.delete( 0, GameUtil.buffer.length() );

                for ( int i = 0; i < Game.instance.storyNodes.length; i++ ) {
                    ScriptNode node = Game.instance.storyNodes[ i ];

                    String who = node.text2;
                    Actor speaker = Game.instance.stage.getActor(node.subId);
                    // When bit 0 of targetId is clear, the speaker is the stage actor named by
                    // subId, or "" if none; otherwise text2 is used as stored.
                    if((node.targetId & 1) == 0) {
                        who = (speaker == null ? "" : speaker.label);
                    }

                    if (node.type == 1) {
                        GameUtil.buffer.append(who);
                        GameUtil.buffer.append("\n");
                        GameUtil.buffer.append(node.text);
                    }
                    if( i + 1 <= Game.instance.storyNodes.length )
                        GameUtil.buffer.append( "\n" );
                }
                text = GameUtil.buffer.toString();
            } else {
                text = null;
            }
            this.textBox.setPlainText(text);
            return;
        }
        this.textBox.setTask(Game.instance.getQuest(this.selected - 1), true);
    }

    /**
     * Gives the panel keys, highlights the carousel and fills the text box for the current tab.
     */
    public final void setFocus( boolean focus ) {
        this.hasFocus = true;
        this.buttons.setState( ImageCarousel.STATE_SELECTED );
        this.refreshText();
    }

    /**
     * Shows each type-1 node as a dialog and skips the others. When bit 0 of targetId is clear,
     * the speaker name is written into text2; when bit 1 is clear, the portrait id is written into
     * mode. Both come from the stage actor subId, or "" and -1 when there is none. Nodes are
     * changed in place, so these values stay on the node after the call.
     */
    public static void playDialogs( ScriptNode nodes[] ) {
        if( nodes != null && nodes.length != 0 ) {
            for ( int i = 0; i < nodes.length; i++ ) {
                ScriptNode node = nodes[i];
                if(node.type != 1) {
                    continue;
                }
                MapObject speaker = Game.instance.stage.getActor(node.subId);

                if((node.targetId & 1) == 0) {
                    node.text2 = (speaker == null ? "" : speaker.label);
                }
                if((node.targetId & 2) == 0) {
                    node.mode = (speaker == null ? -1 : speaker.spriteIndex);
                }

                Object head = GameResources.getRecordHead(node.mode);
                Scene scene = null;
                if(null == head){
                    new DialogBox(node.text2, node.text, node.option);
                }
                // An Image head gives a still portrait, a SpriteAnimation gives an animated one
                // from animation node.amount, anything else a plain text box.
                if (head instanceof Image){
                     scene = new DialogBox( node.text2, node.text, (Image) head,node.option );
                }else if(head instanceof SpriteAnimation){
                    SpriteAnimation sprite = (SpriteAnimation) head;
                    Animation animation = sprite.selectAnimation(node.amount, false);
                    if(animation != null) {
                        animation.setLoopLimit(0);
                    }
                    scene = new DialogBox( node.text2, node.text, animation,node.option );
                }else{
                    scene = new DialogBox( node.text2, node.text,node.option);
                }
                scene.run();

            }

        }

    }
}
