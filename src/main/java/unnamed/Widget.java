/*
 * Base for screen elements that hold a title, icon, background image, owner and a vector of child
 * widgets. Subclasses supply init, destroy, paint and key handling, and call paintChildren to draw
 * each child at the start position plus the child's own posX and posY. reset releases all
 * references and leaves the child vector null, so addChild and paintChildren belong before reset.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget implements Tables {

    public String title;
    public Image icon;
    public Image backImage;
    public ActiveWidget owner;

    private Vector children;
    public int offsetX;
    public int offsetY;
    public int width;   public int height;

    public boolean hasFocus;

    public Widget() {
        title = null;
        icon = null;
        backImage = null;
        owner = null;

        children = new Vector();
        offsetX = 0;
        offsetY = 0;
        width = height = 0;

        hasFocus = false;
    }

    public Widget(String title) {
        this();
        this.title = title;
    }

    public Widget(Image icon) {
        this();
        this.icon = icon;
    }

    public abstract void init();
    public abstract void destroy();

    public abstract void paint(Graphics g, int x, int y);
    public abstract boolean onKey(int keyCode, int heldKey);

    // === global methods ===

    public final void addChild(Widget2 child) {
        // Null children are never stored.
        if (child != null)
        children.addElement(child);
    }

    protected final void paintChildren(Graphics g, int	startX, int startY) {
        for (int i=0 ; i<children.size() ; i++) {
            Widget2 child;
            // A child at posX 10 painted from startX 30 lands at x 40.
            if ((child = (Widget2)children.elementAt(i)) != null)
                child.paint(g, startX + child.posX, startY + child.posY);
        }
    }

    /**
     * The argument is ignored; any call sets hasFocus to true.
     */
    public void setFocus(boolean focus) {
        hasFocus = true;
    }

    public final void clearChildren() {
        if (children != null && !children.isEmpty()) {
            // Each child is reset before the vector is emptied, so the children's own child lists
            // are released too.
            for (int i=0 ; i<children.size() ; i++)
            ((Widget2)children.elementAt(i)).reset();
            children.removeAllElements();
        }
    }

    public void reset() {
        title = null;
        icon = null;
        backImage = null;
        owner = null;

        clearChildren();
        // With the vector null, a later clearChildren skips its loop.
        children = null;
    }

} // Widget
