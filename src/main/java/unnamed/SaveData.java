package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveData implements Tables {
    public int id = 0;
    public int version = 0;
    public int flags = 0;
    public int format = 2;
    public String name = "";
    public String description = "";
    public int xp = 0;
    public int gold = 0;
    public byte[][] blobs = null;
    public byte[] data = null;
    public PlayerCharacter profile = null;
    public Slot[] slots = null;
    public Vector units = null;
    public ObjectList shortIds = null;
    public ScriptNode[] extras = null;
    public byte mode = 1;
    public boolean finished = false;
    public short checksum = 0;

    /**
     * The field order must mirror toBytes() exactly. Any exception, including end of stream, is
     * printed and gives null instead of a partial save.
     */
    public static SaveData load(DataInputStream in) {
        SaveData save = new SaveData();
        try {
            save.id = in.readInt();
            save.name = in.readUTF();
            save.description = in.readUTF();
            save.version = in.readInt();
            save.flags = in.readInt();
            save.format = in.readByte();
            save.xp = in.readInt();
            save.gold = in.readInt();
            // Counts are stored as one byte and read back unsigned, so from 0 to 255. A value of
            // 200 is written as byte -56 and read again as 200.
            int blobCount = GameUtil.toUnsignedByte((int) in.readByte());
            save.blobs = new byte[blobCount][];

            for (int i = 0; i < blobCount; ++i) {
                int length = in.readInt();
                save.blobs[i] = new byte[length];
                // A single read() may fill less than the whole array. The stream is then
                // misaligned for every field after it.
                in.read(save.blobs[i]);
            }

            save.slots = new Slot[GameUtil.toUnsignedByte((int) in.readByte())];

            for (int i = 0; i < save.slots.length; ++i) {
                if (in.readBoolean()) {
                    Slot slot;
                    save.slots[i] = slot = new Slot();
                    slot.level = GameUtil.toUnsignedByte((int) in.readByte());
                    save.slots[i].unit = null;
                    // Kinds 1 to 11 are stored as a bare object id. Kinds 21, 22 and 25 carry
                    // their own payload. An unknown kind leaves the unit null and reads nothing
                    // more.
                    switch (in.readByte()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            short objectId = in.readShort();
                            slot.unit = GameResources.getObject(objectId);
                            break;
                        case 21:
                            slot.unit = Weapon.read(in);
                            break;
                        case 22:
                            slot.unit = Animal.read(in);
                            break;
                        case 25:
                            slot.unit = Creature.read(in);
                    }
                }
            }

            save.shortIds = new ObjectList();

            for (int remaining = in.readShort(); remaining > 0; --remaining) {
                short value = in.readShort();
                save.shortIds.addLast(new Short(value));
            }

            // readData, profile, unit refs and extras must stay in the same order as writeData,
            // profile bytes, writeUnitRefs and writeExtras.
            save.readData(in);
            save.profile = new PlayerCharacter();
            save.profile.parseExtra(in);
            save.readUnitRefs(in);
            save.readExtras(in);
            save.finished = in.readBoolean();
            save.checksum = in.readShort();
            return save;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(this.id);
            out.writeUTF(this.name);
            out.writeUTF(this.description);
            out.writeInt(this.version);
            out.writeInt(this.flags);
            out.writeByte(this.format);
            out.writeInt(this.xp);
            out.writeInt(this.gold);
            this.writeBlobs(out);
            this.writeSlots(out);
            this.writeShortIds(out);
            this.writeData(out);
            // Here profile, data, slots and units must be non-null, or the catch returns null.
            out.write(this.profile.serialize());
            this.writeUnitRefs(out);
            this.writeExtras(out);
            out.writeBoolean(this.finished);
            out.writeShort(this.checksum);
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            GameUtil.closeStream(bytes);
            GameUtil.closeStream(out);
        }
    }

    private void writeExtras(DataOutputStream out) throws IOException {
        out.writeByte(this.mode);
        if (this.extras != null && this.extras.length != 0) {
            out.writeByte(this.extras.length);

            for (int i = 0; i < this.extras.length; ++i) {
                out.write(this.extras[i].toBytes());
            }
        } else {
            out.writeByte(0);
        }

    }

    private void readExtras(DataInputStream in) throws IOException {
        this.mode = in.readByte();
        byte count;
        // The count is a signed byte, so a count of 128 or more reads back as negative and loads
        // no extras.
        if ((count = in.readByte()) > 0) {
            this.extras = new ScriptNode[count];

            for (int i = 0; i < count; ++i) {
                this.extras[i] = ScriptNode.readNode(in, null);
            }
        }

    }

    private void readData(DataInputStream in) throws IOException {
        // The length is a signed short, so arrays longer than 32767 bytes do not round-trip.
        int length = in.readShort();
        this.data = new byte[length];

        for (int i = 0; i < length; ++i) {
            this.data[i] = in.readByte();
        }

    }

    private void writeData(DataOutputStream out) throws IOException {
        out.writeShort(this.data.length);

        for (int i = 0; i < this.data.length; ++i) {
            out.writeByte(this.data[i]);
        }

    }

    private void writeBlobs(DataOutputStream out) throws IOException {
        int count = 0;
        if (this.blobs != null) {
            count = this.blobs.length;
        }

        out.writeByte(GameUtil.toSignedByte(count));

        for (int i = 0; i < count; ++i) {
            out.writeInt(this.blobs[i].length);
            out.write(this.blobs[i]);
        }

    }

    private void writeSlots(DataOutputStream out) throws IOException {
        out.writeByte(GameUtil.toSignedByte(this.slots.length));

        for (int i = 0; i < this.slots.length; ++i) {
            Slot slot = this.slots[i];
            if (this.slots[i] == null) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                out.writeByte(GameUtil.toSignedByte(slot.level));
                // Each unit writes its own kind byte first, which the switch in load() reads.
                slot.unit.save(out);
            }
        }

    }

    /**
     * Only ids that match a loaded QuestRecord are kept. Unknown ids are dropped without notice.
     */
    private void readUnitRefs(DataInputStream in) throws IOException {
        QuestRecord.loadProgress(in);
        this.units = new Vector();
        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            int recordId = in.readInt();
            QuestRecord record;
            if ((record = QuestRecord.findTask(recordId)) != null) {
                this.units.addElement(record);
            }
        }

    }

    private void writeUnitRefs(DataOutputStream out) throws IOException {
        out.write(QuestRecord.serialize());
        int count = this.units.size();
        out.writeInt(count);

        for (int i = 0; i < count; ++i) {
            out.writeInt(((QuestRecord) this.units.elementAt(i)).getTaskId());
        }

    }

    private void writeShortIds(DataOutputStream out) throws IOException {
        short count;
        if (this.shortIds == null) {
            out.writeShort(0);
        } else {
            count = (short) this.shortIds.size();
            out.writeShort(count);

            for (int i = 0; i < count; ++i) {
                out.writeShort(((Short) this.shortIds.get(i)).shortValue());
            }

        }
    }
}
