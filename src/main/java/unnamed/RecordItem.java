/*
 * An Item2 of kind 6 that reads a cost, a product id, an effect type and amount, and an ingredient
 * table from a stream after the base fields. draw shows its sprite in a cell.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class RecordItem extends Item2 implements Drawable
{

	/**	價格	*/
	private short			cost;

	/**	產物 	*/
	private short			productId;

	/**	效果類別 	*/
	private byte			effectType;

	/**	效果數值 	*/
	private byte			effectAmount;

	/**	材料表 	*/
	private short[][]		ingredients;

	public RecordItem()
	{
		// productId and effectType start at -1 until load replaces them.
		super((byte) 6);

		cost = 0;
		productId = -1;
		effectType = -1;
		effectAmount = 0;

		ingredients = null;
	}

	public final void load(DataInputStream dis) throws IOException
	{
		readBase(dis);

		// 讀取類別
		cost = dis.readShort();

		// 讀取數值
		productId = dis.readShort();

		// 讀取等級
		effectType = dis.readByte();

        // 讀取標誌
        effectAmount = dis.readByte();

		// The count is a signed byte, so zero or a negative count leaves ingredients unchanged,
		// which is null on a fresh object. Each row holds a short and a byte widened to short,
		// keeping its sign.
		byte len;

        // 讀取數據表 ----------------------------------------------------------------------------
        if ((len = dis.readByte()) > 0)
		{
			ingredients = new short[len][];
			for (byte i = 0; i < len; i ++)
			{
			    ingredients[i] = new short[2];
				ingredients[i][0] = dis.readShort();
				ingredients[i][1] = dis.readByte();
			}
		}
	}

	/**
	 * Saves only the kind and id; cost, product, effect and ingredients are not written.
	 */
	public final void save(DataOutputStream dos) throws IOException
	{
		// 寫出類別
		dos.writeByte(kind);
		// 寫出ID
		dos.writeShort(spriteIndex);
	}

	public final boolean isBlocking(){	return false;	}
	public final boolean isVisible(){	return false;	}

    /**
     * Returns the cost in gold, not the base kind byte.
     */
    public final int getCost()	{	return cost;	}
	public final short getProductId()	{	return productId;	}
	public final byte getEffectType()	{	return effectType;	}
    public final byte getEffectAmount()	{	return effectAmount;	}

	public final short[][] getIngredients()
	{
		return ingredients;
	}

	/**
	 * Centres the 14 px sprite horizontally in the cell width w.
	 */
	public final void draw(Graphics g, int x, int y, int w, int h)
	{
		IconCell.drawSprite(g, this,
			x + ((w - 14) >> 1),
			y + ((w - 14) >> 1),
			20);
	}

}
