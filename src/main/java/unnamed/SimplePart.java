package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SimplePart extends Fragment
{
	// Fields
	private SpriteAnimation sprite = null;
	
	//=== Constructor ========================================================//
	
	/**
	 * Simple part constructor
	 * @param resourceId Id of the resource associated with the
	 * 		simple part.
	 */
	public SimplePart(String resourceId)
	{
		super(resourceId);
		sprite = SpriteAnimation.load(resourceId);
		
		// Add to memory
		GameResources.addPersistentEntry(sprite);
	}
	
	//=== Methods ============================================================//
	
	public final Animation getAnimation(int index)
	{
		if (sprite == null)
			return null;
		
		return sprite.getAnimation(index);
	}
	
	public final int indexOf(byte frameId)
	{
		// Always -2, whatever the id.
		return -2;
	}
	
	public final int getDrawnWidth(int index, int transform)
	{
		return 0;
	}
	
	public final void draw(Graphics g, byte id, int x, int y, boolean mirrored, byte transform)
	{
		// Mirror when exactly one of transform and mirrored is set
		Animation animation = getAnimation(id);
		if (animation == null)
			return;
		boolean mirror = false;
		if (transform != 0)
			mirror = true;
		if (mirrored)
			mirror = !mirror;
		animation.setFlipped(mirror);
		animation.draw(g, x, y);
	}
}
