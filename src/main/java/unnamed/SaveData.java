/*
 * Holds one save and turns it into a byte array and back. load reads the same fields in the same
 * order that toBytes writes them: header values, map states, slots, collected ids, values, player,
 * quests, story, the finished flag and the checksum. Both directions return null when any
 * exception occurs, so a truncated stream gives no partial save. The checksum is only carried
 * through here and is never computed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SaveData implements Tables {
    public int mapId = 0;
    public int tileX = 0;
    public int tileY = 0;
    public int format = 2;
    public String name = "";
    public String description = "";
    public int achievementPoints = 0;
    public int gold = 0;
    public byte[][] mapStates = null;
    public byte[] values = null;
    public PlayerCharacter player = null;
    public Slot[] slots = null;
    public Vector quests = null;
    public ObjectList collectedIds = null;
    public ScriptNode[] storyNodes = null;
    public byte storyMarkerId = 1;
    public boolean finished = false;
    public short checksum = 0;

    public static SaveData load(DataInputStream in) {
        SaveData save = new SaveData();
        try {
            save.mapId = in.readInt();
            save.name = in.readUTF();
            save.description = in.readUTF();
            save.tileX = in.readInt();
            save.tileY = in.readInt();
            save.format = in.readByte();
            save.achievementPoints = in.readInt();
            save.gold = in.readInt();
            // The writer passes this count through GameUtil.toSignedByte and the reader through
            // GameUtil.toUnsignedByte, so the two must stay paired for counts above 127.
            int mapStateCount = GameUtil.toUnsignedByte(in.readByte());
            save.mapStates = new byte[mapStateCount][];

            for (int i = 0; i < mapStateCount; ++i) {
                int length = in.readInt();
                save.mapStates[i] = new byte[length];
                in.read(save.mapStates[i]);
            }

            // Each slot begins with a presence boolean, and slots marked false stay null.
            save.slots = new Slot[GameUtil.toUnsignedByte(in.readByte())];

            for (int i = 0; i < save.slots.length; ++i) {
                if (in.readBoolean()) {
                    Slot slot;
                    save.slots[i] = slot = new Slot();
                    slot.count = GameUtil.toUnsignedByte(in.readByte());
                    save.slots[i].unit = null;
                    // Kinds 1 to 11 store only an object id, which is looked up again in
                    // GameResources. Kinds 21, 22 and 25 read full records. Any other kind leaves
                    // unit null and reads no more bytes for the slot.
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
                        // Creature.read starts just after this kind byte, which Creature.save
                        // wrote first.
                        case 25:
                            slot.unit = Creature.read(in);
                    }
                }
            }

            // Always created here, even when the count is zero; writeCollectedIds writes 0 for a
            // null list, so a null list and an empty list save the same way.
            save.collectedIds = new ObjectList();

            // A zero or negative count reads no ids.
            for (int remaining = in.readShort(); remaining > 0; --remaining) {
                short value = in.readShort();
                save.collectedIds.addLast(new Short(value));
            }

            // readValues, the player, readQuests and readStory must stay in the same order as
            // writeValues, the player's bytes, writeQuests and writeStory.
            save.readValues(in);
            save.player = new PlayerCharacter();
            save.player.parseExtra(in);
            save.readQuests(in);
            save.readStory(in);
            save.finished = in.readBoolean();
            save.checksum = in.readShort();
            return save;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null on any exception. Both streams are closed in finally, after the bytes have been
     * copied out.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(this.mapId);
            out.writeUTF(this.name);
            out.writeUTF(this.description);
            out.writeInt(this.tileX);
            out.writeInt(this.tileY);
            out.writeByte(this.format);
            out.writeInt(this.achievementPoints);
            out.writeInt(this.gold);
            this.writeMapStates(out);
            this.writeSlots(out);
            this.writeCollectedIds(out);
            this.writeValues(out);
            // Here player, values, slots and quests must be non-null, or the catch returns null.
            out.write(this.player.serialize());
            this.writeQuests(out);
            this.writeStory(out);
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

    /**
     * Writes the marker byte, then a count byte that is 0 for null or empty, then each node's own
     * bytes. readStory rebuilds each node with ScriptNode.readNode, so the two formats must match.
     */
    private void writeStory(DataOutputStream out) throws IOException {
        out.writeByte(this.storyMarkerId);
        if (this.storyNodes != null && this.storyNodes.length != 0) {
            out.writeByte(this.storyNodes.length);

            for (int i = 0; i < this.storyNodes.length; ++i) {
                out.write(this.storyNodes[i].toBytes());
            }
        } else {
            out.writeByte(0);
        }

    }

    private void readStory(DataInputStream in) throws IOException {
        this.storyMarkerId = in.readByte();
        byte count;
        // The count is a signed byte, so a count of 128 or more reads back as negative and loads
        // no story nodes.
        if ((count = in.readByte()) > 0) {
            // With a count of 0, storyNodes keeps whatever it held before.
            this.storyNodes = new ScriptNode[count];

            for (int i = 0; i < count; ++i) {
                this.storyNodes[i] = ScriptNode.readNode(in, null);
            }
        }

    }

    /**
     * A length written from more than 32767 values reads back negative, and the array creation
     * then throws, which load catches.
     */
    private void readValues(DataInputStream in) throws IOException {
        int length = in.readShort();
        this.values = new byte[length];

        for (int i = 0; i < length; ++i) {
            this.values[i] = in.readByte();
        }

    }

    private void writeValues(DataOutputStream out) throws IOException {
        out.writeShort(this.values.length);

        for (int i = 0; i < this.values.length; ++i) {
            out.writeByte(this.values[i]);
        }

    }

    /**
     * A null array writes a count of 0. Each entry is written as an int length followed by its raw
     * bytes, so every entry must be non-null.
     */
    private void writeMapStates(DataOutputStream out) throws IOException {
        int count = 0;
        if (this.mapStates != null) {
            count = this.mapStates.length;
        }

        out.writeByte(GameUtil.toSignedByte(count));

        for (int i = 0; i < count; ++i) {
            out.writeInt(this.mapStates[i].length);
            out.write(this.mapStates[i]);
        }

    }

    /**
     * A present slot writes its count, then leaves the rest to unit.save, which must begin with
     * the kind byte that load switches on.
     */
    private void writeSlots(DataOutputStream out) throws IOException {
        out.writeByte(GameUtil.toSignedByte(this.slots.length));

        for (int i = 0; i < this.slots.length; ++i) {
            Slot slot = this.slots[i];
            if (this.slots[i] == null) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                out.writeByte(GameUtil.toSignedByte(slot.count));
                slot.unit.save(out);
            }
        }

    }

    /**
     * QuestRecord.loadProgress has to consume exactly the bytes that QuestRecord.serialize wrote.
     * After that, ids with no matching task are dropped, so the list can come back shorter than
     * the count.
     */
    private void readQuests(DataInputStream in) throws IOException {
        QuestRecord.loadProgress(in);
        this.quests = new Vector();
        int count = in.readInt();

        for (int i = 0; i < count; ++i) {
            int recordId = in.readInt();
            QuestRecord record;
            if ((record = QuestRecord.findTask(recordId)) != null) {
                this.quests.addElement(record);
            }
        }

    }

    private void writeQuests(DataOutputStream out) throws IOException {
        out.write(QuestRecord.serialize());
        int count = this.quests.size();
        out.writeInt(count);

        for (int i = 0; i < count; ++i) {
            out.writeInt(((QuestRecord) this.quests.elementAt(i)).getTaskId());
        }

    }

    private void writeCollectedIds(DataOutputStream out) throws IOException {
        short count;
        if (this.collectedIds == null) {
            out.writeShort(0);
        } else {
            count = (short) this.collectedIds.size();
            out.writeShort(count);

            for (int i = 0; i < count; ++i) {
                // Every element must be a Short, or the cast throws and toBytes returns null.
                out.writeShort(((Short) this.collectedIds.get(i)).shortValue());
            }

        }
    }
}
