package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SimplePart extends Fragment
{
	// Fields
	private SpriteAnimation sheet = null;
	
	//=== Constructor ========================================================//
	
	/**
	 * Simple part constructor
	 * @param resourceId Id of the resource associated with the
	 * 		simple part.
	 */
	public SimplePart(String resourceId)
	{
		super(resourceId);
		sheet = SpriteAnimation.load(resourceId);
		
		// Add to memory
		GameResources.addPersistentEntry(sheet);
	}
	
	//=== Methods ============================================================//
	
	public final Animation getFrame(int index)
	{
		if (sheet == null)
			return null;
		
		return sheet.getAnimation(index);
	}
	
	public final int indexOf(byte frameId)
	{
		// Always -2, whatever the id.
		return -2;
	}
	
	public final int getValue(int position, int addon)
	{
		return 0;
	}
	
	public final void draw(Graphics g, byte level, int x, int y, boolean neutral, byte flip)
	{
		// Mirror when exactly one of flip and neutral is set
		Animation sprite = getFrame(level);
		if (sprite == null)
			return;
		boolean mirror = false;
		if (flip != 0)
			mirror = true;
		if (neutral)
			mirror = !mirror;
		sprite.setFlipped(mirror);
		sprite.draw(g, x, y);
	}
}
