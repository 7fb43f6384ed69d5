/*
 * Keeps a frame id for each of three gear layers, so an id can be set before or after the resource
 * loads. loadResource finds each layer part by name and applies the stored id. Each setter stores
 * the id and updates the layer only if that layer was found. A part that is missing leaves its
 * layer null, and its id is then just kept.
 */
package unnamed;

/** equipped gear + weapon sprite overlay. */
public final class EquipmentLook extends AnimatedSprite {

	private int weaponId = 0;
	private int weaponTopId = 0;
	private int bodyId = 0;
	private FrameImage weaponLayer = null;
	private FrameImage weaponTopLayer = null;
	private FrameImage bodyLayer = null;

	public EquipmentLook() {
		super((byte) 8);
	}

	public final void loadResource() {
		super.loadResource();
		Fragment part = resource.findPart("z_weapon");
		if (part != null) {
			weaponLayer = (FrameImage) part;
			weaponLayer.setFrame(weaponId);
		}
		part = resource.findPart("z_weapontop");
		if (part != null) {
			weaponTopLayer = (FrameImage) part;
			weaponTopLayer.setFrame(weaponTopId);
		}
		part = resource.findPart("z_body");
		if (part != null) {
			bodyLayer = (FrameImage) part;
			bodyLayer.setFrame(bodyId);
		}
	}

	public final void setWeaponTop(int id) {
		weaponTopId = id;
		if (weaponTopLayer != null) {
			weaponTopLayer.setFrame(weaponTopId);
		}
	}

	public final void setWeapon(int id) {
		weaponId = id;
		if (weaponLayer != null) {
			weaponLayer.setFrame(weaponId);
		}
	}

	public final void setBody(int id) {
		bodyId = id;
		if (bodyLayer != null) {
			bodyLayer.setFrame(bodyId);
		}
	}
}
