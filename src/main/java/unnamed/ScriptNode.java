/*
 * Reads a tree of script commands from a binary stream and runs it one step per execute call.
 * readNode reads a tag byte, builds a node of that type, fills only the fields that type's format
 * carries, and recurses for child lists, linking each child to its parent. The caller then calls
 * execute repeatedly on the root. Each call advances the current node, whose status changes from 2
 * to 1 when it finishes, while state and childIndex keep its progress between calls. Container
 * types pass execution down to their children, and the static skipCount lets a deeply nested node
 * end several enclosing containers within a single call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import game.GameScreen;
import javax.microedition.lcdui.Image;

/**
 * The generic int and String fields mean something different for each type, according to the
 * matching case of readNode. Several cases of execute also reuse them as working storage, so after
 * a node has run its fields may no longer hold the values read from the stream.
 */
public final class ScriptNode implements Tables {
    /**
     * Number of enclosing runParallel calls that must return at once. Type 28 sets it to 2,
     * markSiblingsDone sets it to the depth up to the nearest type 79 node, and endSequence sets
     * it to 99. Each runParallel level that sees a positive value after running a child decrements
     * it and returns, so the value unwinds that many container levels in one call.
     */
    private static int skipCount = 0;
    /**
     * Public so other code can request a one-time redraw and key clear. flushIfPending consumes it
     * at the point where a node is about to open a dialog, show a popup or start moving.
     */
    public static boolean flushPending = false;

    /**
     * Branch choice for runBranch in types 49 and 82. Type 49 computes it only while state is 0,
     * so later calls keep following the same branch even if the option check would now give a
     * different answer.
     */
    private boolean condition;

    private static void flushIfPending() {
        // The game is redrawn and held keys are dropped once after flushPending is set. This
        // stops a key press from carrying over into the new screen.
        if(flushPending) {
            gameState.redraw();
            GameScreen.clearKeys();
            flushPending = false;
        }
    }

    /**
     * Redraws and drops held keys every time it is called, whatever the argument. Unlike
     * flushIfPending, it neither reads nor clears flushPending.
     */
    public static void clearAll(boolean flag) {
        gameState.redraw();
        GameScreen.clearKeys();
    }

    /**
     * Tag byte read by readNode and key of the switch in execute. Types with no case in execute,
     * such as 3 or 25, fall to its default case and finish on their first call.
     */
    public int type;
    /**
     * Per-type object. Type 1 holds its DialogBox, types 5, 10, 32 and 64 the moving or animating
     * MapObject, types 39 and 65 their effect sprite, type 40 an int array of ids, type 43 the
     * pairs array, type 77 its BulletPattern, type 78 the step bytes, and type 79 the default
     * branch node.
     */
    private Object payload;
    private int value;
    private int value2;
    public int amount;
    private int amount2;
    public int targetId;
    public int subId;
    public int mode;
    public int option;
    /**
     * Progress counter kept between calls. It is 0 before the node's setup has run. Some types
     * count steps or ticks in it, and type 1 uses -1 to mean that its dialog has closed.
     */
    private int state;
    private ScriptNode[] children;
    /**
     * Index of the child currently being run by runChildren, runParallel or selectChild.
     * selectChild also uses -1 here to mean that the default branch is active.
     */
    private int childIndex;
    public String text;
    public String text2;
    /**
     * 2 while running and 1 once finished. A finished node returns at once from execute until
     * reset sets it back to 2.
     */
    private int status;
    /**
     * Set by readNode only after a node is built without error. It stays null for the root and is
     * set to null for nodes copied into gameState.storyNodes. Types 28, 78 and 81 read it, and
     * root follows it upward.
     */
    private ScriptNode parent;

    /**
     * Id of the map object that owns the running script, with -99 meaning none. Type 38 uses it to
     * find the chest it opens.
     */
    public static int scriptOwnerId = -99;
    /**
     * Shared game instance used by most cases. Some cases use Game.instance instead, so both must
     * be set before execute is called.
     */
    public static Game gameState = null;

    /**
     * Every field starts at -1 or null, so readNode only needs to set the fields a format carries.
     * execute relies on these defaults: in type 14, a subId or amount2 still at -1 means that
     * coordinate stays unchanged. status starts at 2, meaning not done.
     */
    private ScriptNode(int nodeType) {
        type = -1;
        payload = null;
        value = -1;
        value2 = -1;
        amount = -1;
        amount2 = -1;
        targetId = -1;
        subId = -1;
        mode = -1;
        option = -1;
        state = 0;
        children = null;
        childIndex = 0;
        text = null;
        text2 = null;
        status = 2;
        parent = null;
        type = nodeType;
    }

    // builds a single walk step (type 5)
    private static ScriptNode createNode(int targetId, int mode, int value, int option, int subId) {
        // Argument order matches the type 5 stream layout: actor id, move direction (mode), tile
        // count (value), the value passed to setLevel (option), and pixels per move (subId).
        ScriptNode node;
        (node = new ScriptNode(5)).targetId = targetId;
        node.mode = mode;
        node.value = value;
        node.option = option;
        node.subId = subId;
        return node;
    }

    public final boolean isDone() {
        if(status == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sets this node and all its current descendants back to not started. payload and the data
     * fields keep their present values, and a type 2 node keeps the branch it replaced its
     * children with.
     */
    public final void reset() {
        status = 2;
        childIndex = 0;
        state = 0;
        if(children != null) {
            for(int n = 0; n < children.length; n++) {
                children[n].reset();
            }
        }
    }

    /**
     * Reads data depth-first: a node's own fields come first, then each child in full, including
     * that child's own children, before the next sibling. An unknown tag, or any exception while
     * reading, returns null after printing the stack trace, and the enclosing list stores that
     * null as its child entry.
     */
    public static ScriptNode readNode(DataInputStream stream, ScriptNode parent) {
        // A null stream yields null without reading anything.
        if(stream == null) {
            return null;
        }
        ScriptNode r;
        try {
            switch(stream.readByte()) {
                // Dialog line: a UTF text, a speaker actor id byte, and a flags byte kept in
                // targetId. Bit 0 of the flags means a name string follows, and bit 1 means a
                // portrait index byte follows. Then come the option and amount bytes. toBytes
                // writes exactly this layout.
                case 1: {
                    ScriptNode node;
                    (node = new ScriptNode(1)).text = stream.readUTF();
                    node.subId = GameUtil.toUnsignedByte(stream.readByte());
                    node.targetId = stream.readByte();
                    // For example, flags 3 reads both the name and the portrait index, while flags
                    // 0 reads neither, and execute then takes both from the speaking actor.
                    if((node.targetId & 1) != 0) {
                        node.text2 = stream.readUTF();
                    }
                    if((node.targetId & 2) != 0) {
                        node.mode = stream.readByte();
                    }
                    node.option = stream.readByte();
                    node.amount = stream.readByte();
                    r = node;
                    break;
                }

                // Choice menu with a signed byte count. A count of 0 or less leaves children null.
                // Each child's text becomes an option label, and that child's children form the
                // branch that runs if it is picked.
                case 2: {
                    ScriptNode node = new ScriptNode(2);
                    byte count = stream.readByte();
                    ScriptNode[] kids = null;
                    if(count > 0) {
                        kids = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            kids[k] = readNode(stream, node);
                        }
                    }
                    node.children = kids;
                    r = node;
                    break;
                }

                // Text plus a child list counted by a short. Only a positive count allocates the
                // array.
                case 3: {
                    ScriptNode node;
                    (node = new ScriptNode(3)).text = stream.readUTF();
                    short count;
                    if((count = stream.readShort()) > 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                // Sequence container whose child count is a full int. Like the other containers
                // read here, the children array stays null when the count is not positive.
                case 4: {
                    ScriptNode node = new ScriptNode(4);
                    int count;
                    if((count = stream.readInt()) > 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                // Walk step: actor id, move direction, tile count, the setLevel value, and pixels
                // per move. createNode builds the same node in code.
                case 5: {
                    ScriptNode node;
                    (node = new ScriptNode(5)).targetId = stream.readShort();
                    node.mode = stream.readByte();
                    node.value = stream.readShort();
                    node.option = stream.readByte();
                    node.subId = stream.readShort();
                    r = node;
                    break;
                }

                case 6: {
                    ScriptNode node;
                    (node = new ScriptNode(6)).mode = stream.readByte();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                // Camera move. mode packs the target kind in its low four bits and the motion kind
                // in its high four bits. targetId is the scroll speed for scrollTo, and subId is
                // the actor to centre on.
                case 7: {
                    ScriptNode node;
                    (node = new ScriptNode(7)).mode = stream.readByte();
                    node.targetId = stream.readByte();
                    node.value = stream.readInt();
                    node.value2 = stream.readInt();
                    node.subId = stream.readShort();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                case 8: {
                    ScriptNode node;
                    (node = new ScriptNode(8)).mode = stream.readByte();
                    r = node;
                    break;
                }

                // Map change or teleport. value is the map id, and value2 selects the form: 0
                // reads two tile coordinates into amount and amount2, and anything else reads an
                // object id into targetId.
                case 9: {
                    ScriptNode node;
                    (node = new ScriptNode(9)).value = stream.readShort();
                    node.value2 = stream.readByte();
                    if(node.value2 == 0) {
                        node.amount = stream.readShort();
                        node.amount2 = stream.readShort();
                    } else {
                        node.targetId = GameUtil.toUnsignedByte(stream.readByte());
                    }
                    // The boolean is stored inverted: true becomes 0 and false becomes 1.
                    node.subId = stream.readBoolean() ? 0 : 1;
                    r = node;
                    break;
                }

                // Animation play for actor targetId. mode is passed as the frame argument of
                // setAnimation, and a value of -1 makes the node finish as soon as the animation
                // is set. The two booleans become value (flip) and value2, which skips the
                // follow-up direction animation when it is 1.
                case 10: {
                    ScriptNode node;
                    (node = new ScriptNode(10)).targetId = stream.readShort();
                    node.subId = stream.readShort();
                    node.mode = stream.readByte();
                    node.amount2 = stream.readShort();
                    node.value = stream.readBoolean() ? 1 : 0;
                    node.value2 = stream.readBoolean() ? 1 : 0;
                    short count;
                    if((count = stream.readShort()) > 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                case 12: {
                    ScriptNode node;
                    (node = new ScriptNode(12)).mode = GameUtil.toUnsignedByte(stream.readByte());
                    node.option = stream.readByte();
                    node.value = stream.readByte();
                    r = node;
                    break;
                }

                // Object state change. The extra value and value2 shorts are present only when the
                // amount byte is exactly 1.
                case 14: {
                    ScriptNode node;
                    (node = new ScriptNode(14)).targetId = stream.readShort();
                    node.mode = stream.readByte();
                    node.subId = stream.readShort();
                    node.amount2 = stream.readShort();
                    node.option = stream.readByte();
                    node.amount = stream.readByte();
                    if(node.amount == 1) {
                        node.value = stream.readShort();
                        node.value2 = stream.readShort();
                    }
                    node.text = stream.readUTF();
                    r = node;
                    break;
                }

                case 15: {
                    ScriptNode node;
                    (node = new ScriptNode(15)).targetId = stream.readShort();
                    node.mode = stream.readByte();
                    node.subId = stream.readShort();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                // Condition node. The mode byte chooses what is compared and so which extra fields
                // follow. Modes 0 to 2 carry a stat or value index, modes 1 and 2 also an object
                // id, and mode 4 a task id byte. Every mode then reads the comparison kind, the
                // value to compare against, and the child list.
                case 16: {
                    ScriptNode node = new ScriptNode(16);
                    byte b = stream.readByte();
                    node.mode = b;
                    switch(b) {
                        case 0: {
                            node.option = GameUtil.toUnsignedByte(stream.readByte());
                            break;
                        }

                        case 1: {
                            node.targetId = stream.readShort();
                            node.option = GameUtil.toUnsignedByte(stream.readByte());
                            break;
                        }

                        case 2: {
                            node.targetId = stream.readShort();
                            node.option = GameUtil.toUnsignedByte(stream.readByte());
                            break;
                        }

                        case 4: {
                            node.targetId = stream.readByte();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    node.amount = stream.readByte();
                    node.value = stream.readShort();
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                // Unlike most containers here, a count of exactly 0 gives an empty array rather
                // than null. Type 17's execute handles both by finishing immediately.
                case 17: {
                    ScriptNode node = new ScriptNode(17);
                    short count;
                    if((count = stream.readShort()) >= 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                case 18: {
                    ScriptNode node = new ScriptNode(18);
                    short count;
                    if((count = stream.readShort()) >= 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                // Types 19 and 20 are the true and false arms that runBranch looks for among its
                // parent's two children.
                case 19: {
                    ScriptNode node;
                    (node = new ScriptNode(19)).children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 20: {
                    ScriptNode node;
                    (node = new ScriptNode(20)).children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 24: {
                    r = new ScriptNode(24);
                    break;
                }

                // The count is read as an unsigned byte, so one node can hold up to 255 children.
                case 25: {
                    ScriptNode node = new ScriptNode(25);
                    node.mode = stream.readByte();
                    int count;
                    if((count = GameUtil.toUnsignedByte(stream.readByte())) > 0) {
                        node.children = new ScriptNode[count];
                        for(int k = 0; k < count; k++) {
                            node.children[k] = readNode(stream, node);
                        }
                    }
                    r = node;
                    break;
                }

                case 26: {
                    ScriptNode node;
                    (node = new ScriptNode(26)).text = stream.readUTF();
                    node.mode = stream.readByte();
                    r = node;
                    break;
                }

                case 27: {
                    ScriptNode node;
                    (node = new ScriptNode(27)).children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 28: {
                    r = new ScriptNode(28);
                    break;
                }

                case 32: {
                    ScriptNode node;
                    (node = new ScriptNode(32)).targetId = stream.readShort();
                    node.subId = stream.readShort();
                    node.value = stream.readShort();
                    node.mode = stream.readByte();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                case 34: {
                    ScriptNode node;
                    (node = new ScriptNode(34)).mode = stream.readByte();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                case 35: {
                    ScriptNode node;
                    (node = new ScriptNode(35)).mode = stream.readByte();
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                case 36: {
                    ScriptNode node;
                    (node = new ScriptNode(36)).targetId = stream.readShort();
                    node.mode = stream.readByte();
                    node.subId = stream.readShort();
                    r = node;
                    break;
                }

                case 37: {
                    ScriptNode node;
                    (node = new ScriptNode(37)).mode = stream.readByte();
                    r = node;
                    break;
                }

                case 38: {
                    ScriptNode node;
                    (node = new ScriptNode(38)).targetId = stream.readShort();
                    node.subId = stream.readShort();
                    node.mode = stream.readByte();
                    r = node;
                    break;
                }

                case 39: {
                    ScriptNode node;
                    (node = new ScriptNode(39)).text = stream.readUTF();
                    node.mode = stream.readByte();
                    node.option = stream.readByte();
                    node.subId = stream.readShort();
                    node.value = stream.readShort();
                    node.amount = stream.readByte();
                    node.value2 = stream.readBoolean() ? 1 : 0;
                    r = node;
                    break;
                }

                // The shorts are widened into an int array for the inventory panel that type 40
                // opens. A count of 0 or less leaves payload null, and execute then opens nothing.
                case 40: {
                    ScriptNode node = new ScriptNode(40);
                    short count;
                    if((count = stream.readShort()) > 0) {
                        int[] arr = new int[count];
                        for(int k = 0; k < count; k++) {
                            arr[k] = stream.readShort();
                        }
                        node.payload = arr;
                    }
                    r = node;
                    break;
                }

                case 42: {
                    ScriptNode node;
                    (node = new ScriptNode(42)).mode = (byte) (stream.readBoolean() ? 1 : 0);
                    r = node;
                    break;
                }

                // Pair check: targetId keeps the pair count, and payload keeps the pairs as two
                // shorts each, passed to gameState.validate.
                case 43: {
                    ScriptNode node = new ScriptNode(43);
                    byte count = stream.readByte();
                    node.targetId = count;
                    if(count > 0) {
                        short[][] arr = new short[count][2];
                        for(int k = 0; k < count; k++) {
                            arr[k][0] = stream.readShort();
                            arr[k][1] = stream.readShort();
                        }
                        node.payload = arr;
                    }
                    // Inverted like type 9: true gives subId 0, and checkPairs then requires every
                    // pair to pass. false gives 1, and any single passing pair is enough.
                    node.subId = stream.readBoolean() ? 0 : 1;
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 44: {
                    r = new ScriptNode(44);
                    break;
                }

                case 45: {
                    r = new ScriptNode(45);
                    break;
                }

                case 46: {
                    r = new ScriptNode(46);
                    break;
                }

                case 47: {
                    r = new ScriptNode(47);
                    break;
                }

                case 49: {
                    ScriptNode node;
                    (node = new ScriptNode(49)).text = stream.readUTF();
                    node.mode = stream.readByte();
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 50: {
                    r = new ScriptNode(50);
                    break;
                }

                case 51: {
                    r = new ScriptNode(51);
                    break;
                }

                case 52: {
                    r = new ScriptNode(52);
                    break;
                }

                case 53: {
                    ScriptNode node;
                    (node = new ScriptNode(53)).targetId = stream.readShort();
                    r = node;
                    break;
                }

                case 54: {
                    ScriptNode node;
                    (node = new ScriptNode(54)).mode = stream.readByte();
                    node.option = stream.readByte();
                    node.amount = stream.readByte();
                    node.targetId = stream.readByte();
                    r = node;
                    break;
                }

                case 55: {
                    ScriptNode node;
                    (node = new ScriptNode(55)).mode = stream.readByte();
                    node.option = stream.readByte();
                    node.value = stream.readInt();
                    r = node;
                    break;
                }

                case 56: {
                    r = new ScriptNode(56);
                    break;
                }

                case 57: {
                    ScriptNode node;
                    (node = new ScriptNode(57)).mode = stream.readByte();
                    node.option = stream.readByte();
                    node.amount = stream.readByte();
                    r = node;
                    break;
                }

                case 58: {
                    r = new ScriptNode(58);
                    break;
                }

                case 60: {
                    ScriptNode node;
                    (node = new ScriptNode(60)).mode = stream.readByte();
                    node.option = stream.readByte();
                    node.amount = stream.readByte();
                    r = node;
                    break;
                }

                case 62: {
                    ScriptNode node;
                    (node = new ScriptNode(62)).text = stream.readUTF();
                    node.text2 = stream.readUTF();
                    node.value = stream.readByte();
                    r = node;
                    break;
                }

                case 63: {
                    ScriptNode node;
                    (node = new ScriptNode(63)).mode = stream.readByte();
                    node.value = stream.readBoolean() ? 1 : 0;
                    r = node;
                    break;
                }

                case 64: {
                    ScriptNode node;
                    (node = new ScriptNode(64)).targetId = stream.readByte();
                    node.value = stream.readByte();
                    node.mode = stream.readByte();
                    node.option = stream.readByte();
                    node.value2 = stream.readByte();
                    node.amount = stream.readByte();
                    node.amount2 = stream.readByte();
                    r = node;
                    break;
                }

                case 65: {
                    ScriptNode node;
                    (node = new ScriptNode(65)).mode = GameUtil.toUnsignedByte(stream.readByte());
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                // Story or quest effect. value2 below 100 means an option byte follows.
                // applyEffect treats value2 0 as a story marker and any other value as a quest id.
                case 66: {
                    ScriptNode node;
                    (node = new ScriptNode(66)).value = stream.readByte();
                    byte arg = stream.readByte();
                    node.value2 = arg;
                    if(arg < 100) {
                        node.option = stream.readByte();
                    }
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                // The text string is present only when the boolean is true, and value becomes 1 in
                // that case.
                case 67: {
                    ScriptNode node;
                    (node = new ScriptNode(67)).targetId = stream.readShort();
                    if(stream.readBoolean()) {
                        node.value = 1;
                        node.text = stream.readUTF();
                    }
                    r = node;
                    break;
                }

                case 69: {
                    ScriptNode node;
                    (node = new ScriptNode(69)).targetId = stream.readShort();
                    node.subId = stream.readShort();
                    node.value = stream.readShort();
                    node.amount2 = stream.readShort();
                    r = node;
                    break;
                }

                case 70: {
                    r = new ScriptNode(70);
                    break;
                }

                case 71: {
                    ScriptNode node;
                    (node = new ScriptNode(71)).mode = stream.readByte();
                    r = node;
                    break;
                }

                case 72: {
                    ScriptNode node;
                    (node = new ScriptNode(72)).value = stream.readByte();
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 73: {
                    ScriptNode node;
                    (node = new ScriptNode(73)).value = stream.readShort();
                    node.value2 = stream.readByte();
                    node.amount = stream.readByte();
                    r = node;
                    break;
                }

                case 74: {
                    r = new ScriptNode(74);
                    break;
                }

                case 75: {
                    r = new ScriptNode(75);
                    break;
                }

                case 76: {
                    ScriptNode node;
                    (node = new ScriptNode(76)).value = stream.readByte();
                    node.value2 = GameUtil.toUnsignedByte(stream.readByte());
                    r = node;
                    break;
                }

                case 77: {
                    ScriptNode node;
                    (node = new ScriptNode(77)).value = stream.readByte();
                    node.value2 = stream.readShort();
                    r = node;
                    break;
                }

                // Timed step list. The step count is unsigned. When it is positive, a delay byte
                // (value2) and then that many step bytes follow.
                case 78: {
                    ScriptNode node;
                    (node = new ScriptNode(78)).value = stream.readUnsignedByte();
                    if(node.value > 0) {
                        node.value2 = stream.readUnsignedByte();
                        byte[] vals = new byte[node.value];
                        for(int k = 0; k < vals.length; k++) {
                            vals[k] = stream.readByte();
                        }
                        node.payload = vals;
                    }
                    r = node;
                    break;
                }

                case 79: {
                    ScriptNode node;
                    (node = new ScriptNode(79)).children = readChildren(stream, node);
                    Vector vector = new Vector();
                    if(node.children != null) {
                        int length;
                        // The loop runs from the last child to the first, so when several children
                        // have key 0, the one earliest in the stream ends up as the default. The
                        // vector collects the other children in reverse stream order.
                        for(int i = (length = node.children.length) - 1; i >= 0; i--) {
                            ScriptNode child;
                            // the branch keyed 0 is the default branch
                            if((child = node.children[i]).value == 0) {
                                node.payload = child;
                            } else {
                                vector.addElement(child);
                            }
                        }
                        if(node.payload != null) {
                            // The rebuilt array is only used when a default exists. Without a
                            // default, children keeps the stream order.
                            node.children = new ScriptNode[length - 1];
                            vector.copyInto(node.children);
                        }
                    }
                    r = node;
                    break;
                }

                case 80: {
                    ScriptNode node = new ScriptNode(80);
                    node.value = stream.readByte();
                    node.children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 81: {
                    r = new ScriptNode(81);
                    break;
                }

                case 82: {
                    ScriptNode node;
                    (node = new ScriptNode(82)).children = readChildren(stream, node);
                    r = node;
                    break;
                }

                case 83: {
                    r = new ScriptNode(83);
                    break;
                }

                case 84: {
                    ScriptNode node;
                    (node = new ScriptNode(84)).value = stream.readShort();
                    r = node;
                    break;
                }

                case 85: {
                    r = new ScriptNode(85);
                    break;
                }

                case 86: {
                    r = new ScriptNode(86);
                    break;
                }

                case 87: {
                    r = new ScriptNode(87);
                    break;
                }

                case 88: {
                    ScriptNode node;
                    (node = new ScriptNode(88)).mode = GameUtil.toUnsignedByte(stream.readByte());
                    node.option = stream.readByte();
                    r = node;
                    break;
                }

                // Tags with no case here, such as 11 or 13, are not read further and give null.
                default: {
                    return null;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when a node was built, so a null result never receives a parent.
        r.parent = parent;
        return r;
    }

    /**
     * Shared child-list reader for tags whose count is a short. A count of 0 or less returns null,
     * so callers get null rather than an empty array.
     */
    private static ScriptNode[] readChildren(DataInputStream stream, ScriptNode parent) {
        try {
            short count;
            if((count = stream.readShort()) <= 0) {
                return null;
            }
            ScriptNode[] result = new ScriptNode[count];
            for(int n = 0; n < count; n++) {
                result[n] = readNode(stream, parent);
            }
            return result;
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows parent links up to the top. Types 9 and 24 mark the result done to end the whole
     * script.
     */
    private ScriptNode root() {
        ScriptNode node = this;
        while(node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * Advances this node by one call. inputCode is the key code offered to dialogs and to type
     * 79's selection, and containers pass it on to their children.
     */
    public final void execute(int inputCode) {
        if(isDone()) {
            return;
        }
        // Types 4, 16, 27 and 28 pause the game and every other type unpauses it. Because each
        // child sets this again when it runs, the type of the last node executed in a call decides
        // the pause state.
        switch(type) {
            case 4:
            case 16:
            case 27:
            case 28: {
                gameState.setPaused(true);
                break;
            }
            default: {
                gameState.setPaused(false);
                break;
            }
        }

        switch(type) {
            // Dialog line. On the first call it builds and shows the box. Later calls pass input
            // to the box until onKey returns true, which closes it and sets state to -1. The node
            // reports done on the following call.
            case 1: {
                if(state == -1) {
                    status = 1;
                }
                if(state == 0) {
                    MapObject speaker = Game.instance.stage.getActor(subId);
                    // A clear flag bit means the stream did not supply that value, so the speaking
                    // actor's label and sprite index are used instead. A missing actor gives an
                    // empty name and portrait index -1.
                    if((targetId & 1) == 0) {
                        text2 = speaker == null ? "" : speaker.label;
                    }
                    if((targetId & 2) == 0) {
                        mode = speaker == null ? -1 : speaker.spriteIndex;
                    }
                    Object portrait;
                    if((portrait = GameResources.getRecordHead(mode)) == null) {
                        new DialogBox(text2, text, option);
                    }
                    DialogBox box;
                    // A portrait can be a still image or a sprite animation. For an animation,
                    // amount selects the clip and its loop limit is set to 0.
                    if(portrait instanceof Image) {
                        box = new DialogBox(text2, text, (Image) portrait, option);
                    } else if(portrait instanceof SpriteAnimation) {
                        Animation animation;
                        if((animation = ((SpriteAnimation) portrait).selectAnimation(amount, false)) != null) {
                            animation.setLoopLimit(0);
                        }
                        box = new DialogBox(text2, text, animation, option);
                    } else {
                        box = new DialogBox(text2, text, option);
                    }
                    box.layout();
                    // When the speaker exists, a talk icon effect is added to the game and
                    // attached to the box next to the speaker.
                    if(speaker != null) {
                        AnimatedSprite talkIcon;
                        (talkIcon = new AnimatedSprite("rtalk")).loadResource();
                        talkIcon.setAnimId(1);
                        gameState.addEffect(talkIcon);
                        box.attach(speaker, talkIcon);
                    }
                    // The box is registered with the game's dialog list and kept in payload, so
                    // later calls reach the same box.
                    gameState.dialogs.addElement(box);
                    payload = box;
                    state++;
                    flushIfPending();
                }
                DialogBox box;
                // The box receives both the current input code and the key held on the screen. A
                // true result means the dialog should close.
                if((box = (DialogBox) payload).onKey(inputCode, GameScreen.getHeldKey())) {
                    box.hide();
                    gameState.dialogs.removeElement(payload);
                    state = -1;
                }
                return;
            }

            // Choice menu. After the player picks an option, this node's children are replaced by
            // the chosen option's children, which then run one after another. An out-of-range
            // selection leaves children null, so runChildren reports done at once.
            case 2: {
                if(state == 0) {
                    if(children == null || children.length <= 0) {
                        status = 1;
                        return;
                    }
                    String[] array = new String[children.length];
                    for(int j = 0; j < children.length; j++) {
                        array[j] = children[j].text;
                    }
                    PagedTextBox optionBox;
                    (optionBox = new PagedTextBox(array, 4, 0, false)).run();
                    // getSelectedOption is read right after run returns. For example, picking
                    // option 1 of three makes children[1].children the new child list.
                    int selected = optionBox.getSelectedOption();
                    if(children != null && children.length > 0) {
                        if(selected >= 0 && selected < children.length) {
                            children = children[selected].children;
                        } else {
                            children = null;
                        }
                    }
                    state++;
                    flushIfPending();
                }
                if(runChildren(inputCode)) {
                    status = 1;
                }
                return;
            }

            // Plain sequences: one child advances per call, and the node finishes after its last
            // child finishes.
            case 4:
            case 18:
            case 19:
            case 20: {
                if(runChildren(inputCode)) {
                    status = 1;
                }
                return;
            }

            // Walks actor targetId by value tiles plus a direction-dependent offset, in moves of
            // subId pixels. The setup call turns the distance into a count of moves (value2),
            // reusing targetId for the remainder and amount as a flag that the first move covers
            // that remainder.
            case 5: {
                if(state == 0) {
                    MapObject mapObject;
                    if((mapObject = Game.instance.stage.getActor(targetId)) == null) {
                        status = 1;
                        return;
                    }
                    payload = mapObject;
                    // A speed of 0 would divide by zero below, so it is replaced by 4 pixels per
                    // move.
                    if(subId == 0) {
                        subId = 4;
                    }
                    int offset = Combatant.directionOffsetFor(mapObject, option, false);
                    // Example: if the distance is 50 pixels at speed 4, value2 is 12 and the
                    // remainder 2 sets amount to 1 and value2 to 13. The first move goes 2 pixels
                    // and the next twelve go 4 each, giving 50.
                    int distance = value * TileMap.TILE + offset;
                    value2 = distance / subId;
                    amount = 0;
                    targetId = distance % subId;
                    if(targetId != 0) {
                        amount = 1;
                        value2++;
                    }
                    flushIfPending();
                    // The actor's level is set to option before walking, and setFacing(true) is
                    // called for the walk. At the end the level is set again and setFacing(false)
                    // is called.
                    if(option != mapObject.getLevel()) {
                        mapObject.setLevel(option);
                    }
                    mapObject.setFacing(true);
                }
                // After setup, each call makes exactly one move and increments state. The node
                // finishes on the call where state reaches value2.
                MapObject mover = (MapObject) payload;
                // the first step covers the remainder when the distance is not a multiple of the speed
                if(amount == 1 && state == 0) {
                    mover.move(mode, targetId);
                } else {
                    mover.move(mode, subId);
                }
                state++;
                if(state >= value2) {
                    status = 1;
                    mover.setLevel(option);
                    mover.setFacing(false);
                }
                return;
            }

            // Sets actor mode's level to option and calls setFacing(false) in a single call. A
            // missing actor still finishes the node.
            case 6: {
                MapObject mapObject;
                if((mapObject = Game.instance.stage.getActor(mode)) != null) {
                    mapObject.setLevel(option);
                    mapObject.setFacing(false);
                }
                status = 1;
                return;
            }

            // On the first call, computes the scroll target in pixels. A low nibble of 2 centres
            // the view on actor subId, or uses the current scroll when that actor is missing. Any
            // other low nibble converts the tile coordinates value and value2 into a centred pixel
            // position.
            case 7: {
                if(state == 0) {
                    TileMap tileMap = Game.instance.stage;
                    if((mode & 0xF) == 2) {
                        Actor focus;
                        if((focus = tileMap.getActor(subId)) != null) {
                            value = focus.posX + 12 - GameScreen.viewCenterX;
                            value2 = focus.posY - 12 - GameScreen.viewCenterY;
                        } else {
                            value = tileMap.scrollX;
                            value2 = tileMap.scrollY;
                        }
                    } else {
                        value = value * TileMap.TILE + 12 - GameScreen.viewCenterX;
                        value2 = value2 * TileMap.TILE + 12 - GameScreen.viewCenterY;
                    }
                    GameResources.cameraMode = 2;
                    // The target is clamped so the view stays inside the map. For example, a
                    // target x of -30 becomes 0. When the view is wider or taller than the map,
                    // that axis is forced to 0.
                    if(value < 0) {
                        value = 0;
                    } else if(value + GameScreen.viewWidth > tileMap.getPixelWidth()) {
                        value = tileMap.getPixelWidth() - GameScreen.viewWidth;
                    }
                    if(value2 < 0) {
                        value2 = 0;
                    } else if(value2 + GameScreen.viewHeight > tileMap.getPixelHeight()) {
                        value2 = tileMap.getPixelHeight() - GameScreen.viewHeight;
                    }
                    // These checks come after the clamping above, so a map narrower than the view
                    // always scrolls to 0 on that axis.
                    if(GameScreen.viewWidth > tileMap.getPixelWidth()) {
                        value = 0;
                    }
                    if(GameScreen.viewHeight > tileMap.getPixelHeight()) {
                        value2 = 0;
                    }
                    state++;
                    flushIfPending();
                }
                TileMap tileMap = Game.instance.stage;
                // The high nibble picks the motion: 1 uses scrollBy, 2 uses scrollTo with targetId
                // as the speed, and 3 jumps straight there. Any other value does not scroll, so
                // the node finishes only if the view is already at the target.
                switch(mode >> 4 & 0xF) {
                    case 1: {
                        tileMap.scrollBy(value, value2);
                        break;
                    }

                    case 2: {
                        tileMap.scrollTo(value, value2, targetId);
                        break;
                    }

                    case 3: {
                        tileMap.scrollX = value;
                        tileMap.scrollY = value2;
                        break;
                    }

                    default: {
                        break;
                    }
                }
                // Done once both scroll coordinates equal the target. If the move centred on an
                // actor and option is 1, the camera is then set to follow that actor.
                if(tileMap.scrollY == value2 && tileMap.scrollX == value) {
                    MapObject focus;
                    if((mode & 0xF) == 2 && option == 1 && (focus = tileMap.getActor(subId)) != null) {
                        GameResources.cameraMode = 1;
                        GameResources.cameraTarget = focus;
                    }
                    status = 1;
                }
                return;
            }

            // Makes the camera follow actor mode and finishes in the same call. If the actor is
            // missing, the camera settings stay unchanged.
            case 8: {
                status = 1;
                MapObject focus;
                if((focus = Game.instance.stage.getActor(mode)) != null) {
                    GameResources.cameraMode = 1;
                    GameResources.cameraTarget = focus;
                }
                return;
            }

            // A map id other than -1 that differs from the current map triggers a map change.
            // Otherwise the player is moved within the current map, to the tile coordinates in
            // amount and amount2 or to the tile of object targetId.
            case 9: {
                if(value != -1 && value != Game.instance.stage.mapId) {
                    if(value2 == 0) {
                        Game.instance.changeMap(value, amount, amount2);
                    } else {
                        Game.instance.changeMapToObject(value, targetId);
                    }
                    // A map change marks the root done, ending the whole script, as well as this
                    // node.
                    root().status = 1;
                } else if(value2 == 0) {
                    gameState.player.posX = amount * TileMap.TILE;
                    gameState.player.posY = amount2 * TileMap.TILE;
                } else {
                    Actor actor;
                    if((actor = Game.instance.stage.findObject(targetId)) != null) {
                        gameState.player.posX = actor.getTileX() * TileMap.TILE;
                        gameState.player.posY = actor.getTileY() * TileMap.TILE;
                    }
                }
                status = 1;
                return;
            }

            // Plays animation subId on actor targetId without auto-advance. state 0 sets it up and
            // state 1 waits for it to end. A missing actor, missing resource or missing animation
            // finishes the node at once.
            case 10: {
                switch(state) {
                    case 0: {
                        AnimatedSprite animatedSprite;
                        if((animatedSprite = Game.instance.stage.getActor(targetId)) != null && animatedSprite.getResource() != null) {
                            payload = animatedSprite;
                            animatedSprite.autoAdvance = false;
                            animatedSprite.setAnimation(subId, 0, mode, animatedSprite.mirrored, true);
                            if(animatedSprite.getAnimation() == null) {
                                status = 1;
                                return;
                            }
                            if(value == 1) {
                                animatedSprite.getAnimation().setFlipped(true);
                            } else {
                                animatedSprite.getAnimation().setFlipped(false);
                            }
                            state++;
                            // With mode -1 the node does not wait: auto-advance is turned back on
                            // and it finishes right away.
                            if(mode == -1) {
                                animatedSprite.autoAdvance = true;
                                status = 1;
                                return;
                            }
                            break;
                        }
                        status = 1;
                        return;
                    }

                    case 1: {
                        MapObject mapObject;
                        if((mapObject = (MapObject) payload).isAnimationDone()) {
                            mapObject.autoAdvance = true;
                            status = 1;
                            state++;
                            // When value2 is not 1, the actor then plays direction animation
                            // amount2 at its current level, unless its frame index is already -1
                            // while an animation is set.
                            if(value2 != 1 && (mapObject.getAnimation() == null || mapObject.getFrameIndex() != -1)) {
                                mapObject.playDirection(amount2, mapObject.getLevel(), -1);
                            }
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
                return;
            }

            // value 1 sets game value mode to option, and value 2 adds option to it. option is
            // converted with toSignedByte first.
            case 12: {
                switch(value) {
                    case 1: {
                        gameState.setValue(mode, GameUtil.toSignedByte(option));
                        break;
                    }

                    case 2: {
                        gameState.addValue(mode, GameUtil.toSignedByte(option));
                        // The player may have just crossed the achievement thresholds, and the new
                        // value, the stored total, is checked against them.
                        break;
                    }

                    default: {
                        break;
                    }
                }
                PlayerCharacter player = gameState.player;
                if(mode == 2) {
                    ItemInfo achievement;
                    if(!player.hasFlag(6) && (achievement = GameResources.getCharacter(6)) != null && gameState.lookupValue(mode) >= achievement.getDefense()) {
                        Game.instance.unlockAchievement(achievement);
                    }
                    ItemInfo achievement2;
                    if(!player.hasFlag(7) && (achievement2 = GameResources.getCharacter(7)) != null && gameState.lookupValue(mode) >= achievement2.getDefense()) {
                        Game.instance.unlockAchievement(achievement2);
                    }
                }
                status = 1;
                return;
            }

            // Applies visibility, passability, enabled state, text, position and scene index to
            // object targetId in one call.
            case 14: {
                status = 1;
                MapObject mapObject;
                if((mapObject = Game.instance.stage.findObject(targetId)) != null) {
                    // mode is a bit set. For example, mode 5 gives visible, not passable and
                    // enabled, while mode 2 gives hidden, passable and disabled.
                    mapObject.visible = (mode & 0x1) != 0;
                    mapObject.passable = (mode >> 1 & 0x1) != 0;
                    mapObject.enabled = (mode >> 2 & 0x1) != 0;
                    // A non-empty new text that differs from the object's current text clears its
                    // resource first, so it is loaded again for the new text below.
                    if(text != null && !text.equals("") && mapObject.getText() != null && !mapObject.getText().equals(text)) {
                        mapObject.clearResource();
                        mapObject.setText(text);
                    }
                    if(mapObject.visible) {
                        if(mapObject.getResource() == null) {
                            mapObject.loadResource();
                            mapObject.setFacing(false);
                        }
                    } else {
                        mapObject.clearResource();
                    }
                    // subId and amount2 are tile coordinates. -1, the value from the constructor,
                    // leaves that axis where it is. tileX and tileY are derived from the new pixel
                    // position.
                    if(subId != -1) {
                        mapObject.posX = subId * TileMap.TILE;
                        mapObject.tileX = mapObject.posX / TileMap.TILE;
                    }
                    if(amount2 != -1) {
                        mapObject.posY = amount2 * TileMap.TILE;
                        mapObject.tileY = mapObject.posY / TileMap.TILE;
                    }
                    // For objects of type 10, any option other than 4 is written to the
                    // SceneObject index, and 4 leaves it unchanged.
                    if(option != 4 && mapObject.type == 10) {
                        ((SceneObject) mapObject).index = option;
                    }
                }
                return;
            }

            // option 0 sets stat mode of combatant targetId to subId, and option 1 adds subId. Any
            // other option, or a missing combatant, changes nothing, and the node still finishes.
            case 15: {
                status = 1;
                Combatant combatant;
                if((combatant = gameState.findCombatant(targetId)) == null) {
                    return;
                }
                switch(option) {
                    case 0: {
                        combatant.setStat(mode, subId);
                        return;
                    }

                    case 1: {
                        combatant.addStat(mode, subId);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                return;
            }

            // Conditional block. The first call computes a value chosen by mode, compares it to
            // value, and either finishes without running any child or switches to state 1 and runs
            // the children through runParallel on this and later calls.
            case 16: {
                if(state == 0) {
                    int actual = -1;
                    // Mode 0 reads a game value, modes 1 and 2 read stat option of a combatant or
                    // of a stage object, mode 3 counts active monsters, and mode 4 reads a task
                    // state. A stage object of type 10, a missing object or an inactive combatant
                    // ends the node without running its children.
                    switch(mode) {
                        case 0: {
                            actual = gameState.lookupValue(option);
                            break;
                        }

                        case 1: {
                            Combatant combatant;
                            if((combatant = gameState.findCombatant(targetId)) == null) {
                                status = 1;
                                return;
                            }
                            actual = combatant.getStat(option);
                            break;
                        }

                        case 2: {
                            Actor actor;
                            if((actor = gameState.stage.findObject(targetId)) != null && actor.type != 10) {
                                if(actor.type == 3) {
                                    Combatant combatant = (Combatant) actor;
                                    if(!combatant.active) {
                                        status = 1;
                                        return;
                                    }
                                    actual = combatant.getStat(option);
                                }
                                // An object that is neither type 3 nor type 99 leaves actual at
                                // -1, which is then compared as is.
                                if(actor.type == 99) {
                                    actual = ((Player2) actor).getStat(option);
                                }
                                break;
                            }
                            status = 1;
                            return;
                        }

                        case 3: {
                            actual = gameState.stage.countActiveMonsters();
                            break;
                        }

                        case 4: {
                            actual = QuestRecord.getTaskState((byte) targetId);
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    boolean matches;
                    // amount 0 tests greater-than, 1 tests equality and 2 tests less-than, and any
                    // other value never matches. For example, mode 0, option 5, amount 0 and value
                    // 3 run the children only when game value 5 is above 3.
                    switch(amount) {
                        case 0: {
                            matches = actual > value;
                            break;
                        }

                        case 1: {
                            matches = actual == value;
                            break;
                        }

                        case 2: {
                            matches = actual < value;
                            break;
                        }

                        default: {
                            matches = false;
                            break;
                        }
                    }
                    if(!matches) {
                        status = 1;
                        return;
                    }
                    state = 1;
                    childIndex = 0;
                }
                // Also reached on later calls once state is 1, so the comparison is not repeated
                // while the children run.
                runParallel(inputCode);
                return;
            }

            // Runs all children on each call rather than one at a time, then finishes only once
            // every child reports done. A null or empty list finishes immediately.
            case 17: {
                switch(state) {
                    case 0: {
                        if(children != null && children.length != 0) {
                            for(int k = 0; k < children.length; k++) {
                                children[k].execute(inputCode);
                            }
                            // The done check is a separate loop, so every child has already been
                            // advanced in this call before the node decides whether to return.
                            for(int k = 0; k < children.length; k++) {
                                if(!children[k].isDone()) {
                                    return;
                                }
                            }
                            status = 1;
                            state++;
                            break;
                        }
                        status = 1;
                        return;
                    }

                    default: {
                        break;
                    }
                }
                return;
            }

            // Ends the entire script: see endSequence.
            case 24: {
                this.endSequence();
                return;
            }

            case 26: {
                flushIfPending();
                switch(mode) {
                    case 0: {
                        new TextPopup(text, -1L).run();
                        break;
                    }

                    case 1: {
                        new TextScroller(text).run();
                        break;
                    }

                    default: {
                        break;
                    }
                }
                status = 1;
                return;
            }

            // Runs its children as a block without any condition, through runParallel.
            case 27: {
                if(state == 0) {
                    state = 1;
                    childIndex = 0;
                }
                runParallel(inputCode);
                return;
            }

            // Ends itself, its parent and its grandparent, so it needs at least two enclosing
            // nodes.
            case 28: {
                status = 1;
                parent.status = 1;
                parent.parent.status = 1;
                // Set after the status changes so the two enclosing runParallel calls return as
                // soon as this node's execute returns.
                skipCount = 2;
                return;
            }

            case 29: {
                status = 1;
                return;
            }

            case 32: {
                this.moveAlongPath(inputCode);
                return;
            }

            case 34: {
                GameResources.playMusic(mode, option, GameResources.musicVolume);
                status = 1;
                return;
            }

            case 35: {
                status = 1;
                return;
            }

            // mode 0 gives an item, mode 1 sets game value targetId to subId, and mode 2 adds or
            // removes a creature.
            case 36: {
                switch(mode) {
                    case 0: {
                        // targetId -1 adds subId gold and -2 adds subId gems, with no popup. Any
                        // other id is resolved to an item, a quantity popup is shown, and subId of
                        // that item is added.
                        if(targetId == -1) {
                            gameState.addGold(subId);
                            break;
                        }
                        if(targetId == -2) {
                            gameState.addGems(subId);
                            break;
                        }
                        Item2 item;
                        if((item = GameResources.resolveObject(targetId)) != null) {
                            String s;
                            if((s = quantityMessage(item, subId)) != null && !"".equals(s)) {
                                flushIfPending();
                                new TextPopup(s, -1L).run();
                            }
                            if(subId != 0) {
                                gameState.addItem(item, subId);
                            }
                        }
                        break;
                    }

                    case 1: {
                        gameState.setValue(targetId, subId);
                        break;
                    }

                    // Only ids that resolve to a Creature are used. A positive subId adds it to
                    // the player, and 0 or a negative subId removes it.
                    case 2: {
                        if(targetId != -1 && targetId != -2) {
                            Item2 item;
                            if((item = GameResources.resolveObject(targetId)) == null || !(item instanceof Creature)) {
                                break;
                            }
                            if(subId > 0) {
                                gameState.player.addCreature((Creature) item);
                                break;
                            }
                            gameState.player.removeCreature((Creature) item);
                            break;
                        }
                        break;
                    }

                    default: {
                        break;
                    }
                }
                status = 1;
                return;
            }

            // Loads script mode from the stage on the first call and runs it as this node's only
            // child. A missing script finishes the node at once.
            case 37: {
                if(state == 0) {
                    state++;
                    ScriptNode script;
                    if((script = Game.instance.stage.loadScript(mode)) == null) {
                        status = 1;
                        return;
                    }
                    children = new ScriptNode[]{script};
                }
                if(runChildren(inputCode)) {
                    status = 1;
                }
                return;
            }

            // Chest opening. The first call plays the chest's open animation, and the next call
            // gives the contents, counts the opening and hides the chest.
            case 38: {
                // With mode 1, the chest opens only when Settings.unlocked is set or option 14 is
                // paid for.
                if(!Settings.unlocked && mode == 1 && !Settings.tryLoad(14, false)) {
                    status = 1;
                    return;
                }
                MapObject chest;
                if((chest = Game.instance.stage.findObject(scriptOwnerId)) == null) {
                    status = 1;
                    return;
                }
                // Both state 0 and state 1 start the animation and move straight to 2, so the
                // contents are always given one call after the animation is set.
                switch(state) {
                    case 0:
                    case 1: {
                        chest.setAnimId(1);
                        state = 2;
                        return;
                    }

                    // targetId -1 gives gold and -2 gives gems, each with a popup built from two
                    // text entries and the amount. Any other id is resolved to an item, with
                    // fallback text 16 shown when it cannot be resolved.
                    case 2: {
                        flushIfPending();
                        String fallback = TextTable.getText(16);
                        if(targetId == -1) {
                            gameState.addGold(subId);
                            GameUtil.buffer.delete(0, GameUtil.buffer.length());
                            GameUtil.buffer.append(TextTable.getText(44));
                            GameUtil.buffer.append(TextTable.getText(38));
                            GameUtil.buffer.append(subId);
                            String message = GameUtil.buffer.toString();
                            new TextPopup(message, -1L).run();
                        } else if(targetId == -2) {
                            gameState.addGems(subId);
                            GameUtil.buffer.delete(0, GameUtil.buffer.length());
                            GameUtil.buffer.append(TextTable.getText(44));
                            GameUtil.buffer.append(TextTable.getText(22));
                            GameUtil.buffer.append(subId);
                            String message = GameUtil.buffer.toString();
                            new TextPopup(message, -1L).run();
                        } else {
                            Item2 item2;
                            if((item2 = GameResources.resolveObject(targetId)) == null) {
                                new TextPopup(fallback, -1L).run();
                            } else {
                                String s;
                                if((s = quantityMessage(item2, subId)) != null && !"".equals(s)) {
                                    new TextPopup(s, -1L).run();
                                }
                                if(subId != 0) {
                                    gameState.addItem(item2, subId);
                                }
                            }
                        }
                        // The player's opened count is incremented once per chest and checked
                        // against three achievement thresholds. Each achievement is unlocked only
                        // if its flag is not already set.
                        PlayerCharacter player = Game.instance.player;
                        player.openedCount++;
                        ItemInfo achievement;
                        if(!player.hasFlag(21) && (achievement = GameResources.getCharacter(21)) != null && player.openedCount >= achievement.getDefense()) {
                            Game.instance.unlockAchievement(achievement);
                        }
                        ItemInfo achievement2;
                        if(!player.hasFlag(22) && (achievement2 = GameResources.getCharacter(22)) != null && player.openedCount >= achievement2.getDefense()) {
                            Game.instance.unlockAchievement(achievement2);
                        }
                        ItemInfo achievement3;
                        if(!player.hasFlag(23) && (achievement3 = GameResources.getCharacter(23)) != null && player.openedCount >= achievement3.getDefense()) {
                            Game.instance.unlockAchievement(achievement3);
                        }
                        chest.enabled = false;
                        chest.visible = false;
                        status = 1;
                        break;
                    }

                    default: {
                        break;
                    }
                }
                return;
            }

            // Shows a one-shot effect sprite whose resource name is "r" followed by text, then
            // waits for its animation to finish before removing it.
            case 39: {
                if(state == 0) {
                    AnimatedSprite animatedSprite;
                    (animatedSprite = new AnimatedSprite(new StringBuffer().append("r").append(text).toString())).loadResource();
                    if(value2 == 1) {
                        animatedSprite.mirrored = true;
                    }
                    animatedSprite.setAnimIdWithFrame(mode, option);
                    if(animatedSprite.getAnimation() == null) {
                        status = 1;
                        return;
                    }
                    payload = animatedSprite;
                    gameState.addEffect(animatedSprite);
                    animatedSprite.visible = true;
                    // amount 0 places the sprite on tile column subId and row value, shifted by 12
                    // pixels in x and one tile down in y plus the stage offsets. amount 1 uses
                    // subId and value directly as pixels. Any other amount keeps the sprite's
                    // default position.
                    if(amount == 0) {
                        TileMap stage;
                        if((stage = Game.instance.stage) == null) {
                            status = 1;
                            return;
                        }
                        animatedSprite.posX = subId * TileMap.TILE + 12 + stage.offsetX;
                        animatedSprite.posY = value * TileMap.TILE + TileMap.TILE + stage.offsetY;
                    } else if(amount == 1) {
                        animatedSprite.posX = subId;
                        animatedSprite.posY = value;
                    }
                    state++;
                    return;
                }
                AnimatedSprite animatedSprite;
                if((animatedSprite = (AnimatedSprite) payload).isAnimationDone()) {
                    status = 1;
                    gameState.removeEffect(animatedSprite);
                    payload = null;
                }
                return;
            }

            // Opens a modal inventory panel for the stored id list, with the game marked busy
            // while it is shown.
            case 40: {
                status = 1;
                if(payload != null) {
                    Game.instance.setBusy(true);
                    InventoryPanel itemGrid = new InventoryPanel((int[]) payload);
                    new WidgetHolder(itemGrid, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
                    Game.instance.setBusy(false);
                }
                return;
            }

            case 41:
            case 42: {
                status = 1;
                return;
            }

            case 43: {
                this.checkPairs(inputCode);
                return;
            }

            case 46: {
                gameState.storyEnded = true;
                status = 1;
                return;
            }

            // Branches on whether option mode is available. An option not yet held is attempted
            // with tryLoad and, on success, applied and saved. The result is fixed on the first
            // call, and runBranch then runs the true or false arm.
            case 49: {
                if(state == 0) {
                    if(Settings.hasOption(mode)) {
                        condition = true;
                    } else if(Settings.tryLoad(text, mode)) {
                        condition = true;
                        Settings.applyOption(mode);
                        Settings.save();
                    } else {
                        condition = false;
                    }
                    state++;
                }
                if(runBranch(condition, inputCode)) {
                    status = 1;
                }
                return;
            }

            case 50: {
                status = 1;
                return;
            }

            case 51: {
                status = 1;
                GameResources.initialized = true;
                return;
            }

            case 52: {
                status = 1;
                GameResources.initialized = false;
                return;
            }

            case 53: {
                // Waits targetId calls. For example, with targetId 3, state rises to 1, 2 and 3 on
                // the first three calls, and the fourth call finishes.
                if(state >= targetId) {
                    status = 1;
                    return;
                }
                state++;
                return;
            }

            case 54: {
                MapObject actor = Game.instance.stage.getActor(mode);
                if(state == 0) {
                    if(amount <= 0) {
                        status = 1;
                        return;
                    }
                    if(actor == null) {
                        status = 1;
                        return;
                    }
                    // Spins actor mode through amount full turns of four rotations each, with
                    // targetId idle calls between rotations. For example, amount 1 and targetId 2
                    // rotate on calls 1, 4, 7 and 10 and then finish.
                    value = amount << 2;
                    subId = 0;
                }
                if(subId <= 0) {
                    actor.setLevel(Actor.rotateDirection(actor.getLevel(), option));
                    actor.setFacing(false);
                    // subId counts down the idle calls before the next rotation, and state counts
                    // the rotations made so far.
                    subId = targetId;
                    state++;
                } else {
                    subId--;
                }
                if(state >= value) {
                    status = 1;
                }
                return;
            }

            // Starts transition type 2 on the current stage with the given frames, duration and
            // argument. Type 57 starts transition type 1 the same way.
            case 55: {
                status = 1;
                if(gameState.stage != null) {
                    gameState.stage.transitionMode = 2;
                    gameState.stage.transitionFrames = mode;
                    gameState.stage.transitionDuration = option;
                    gameState.stage.transitionArg = value;
                }
                return;
            }

            case 56: {
                status = 1;
                if(gameState.stage != null) {
                    gameState.stage.transitionMode = 0;
                }
                return;
            }

            case 57: {
                status = 1;
                if(gameState.stage != null) {
                    gameState.stage.transitionMode = 1;
                    gameState.stage.transitionFrames = mode;
                    gameState.stage.transitionDuration = option;
                    gameState.stage.transitionArg = amount;
                }
                return;
            }

            // Besides stopping the transition, undoes any translation left on the shared screen
            // graphics.
            case 58: {
                status = 1;
                if(gameState.stage != null) {
                    gameState.stage.transitionMode = 0;
                    GameScreen.graphics.translate(-GameScreen.graphics.getTranslateX(), -GameScreen.graphics.getTranslateY());
                }
                return;
            }

            case 60: {
                AnimatedSprite animatedSprite = Game.instance.stage.getActor(mode);
                if(state == 0) {
                    if((animatedSprite = Game.instance.stage.getActor(mode)) == null) {
                        status = 1;
                        return;
                    }
                    // The original animation id is kept in value so it can be restored. targetId
                    // counts calls within an interval and subId counts toggles.
                    value = animatedSprite.animId;
                    state++;
                    targetId = 0;
                    subId = 0;
                }
                // blink: toggle the animation every `amount` frames, `option` times
                if(subId < option) {
                    targetId++;
                    if(targetId >= amount) {
                        targetId = 0;
                        // An actor without an animation counts as hidden, so the toggle restores
                        // the saved id. Otherwise setting -1 hides it. After option toggles, the
                        // saved animation is set once more.
                        if(animatedSprite.getAnimation() == null) {
                            animatedSprite.setAnimId(value);
                        } else {
                            animatedSprite.setAnimId(-1);
                        }
                        subId++;
                        return;
                    }
                } else {
                    animatedSprite.setAnimId(value);
                    status = 1;
                }
                return;
            }

            case 61: {
                status = 1;
                return;
            }

            // value 0 shows text with the image "/"+text2+".png", value 1 shows it with the first
            // clip of sprite animation text2 looping, flagged when text2 starts with "r_head". Any
            // other value shows nothing.
            case 62: {
                switch(value) {
                    case 0: {
                        Image image = GameUtil.loadImage(new StringBuffer().append("/").append(text2).append(".png").toString());
                        new ScrollLabel(text, image).run();
                        break;
                    }

                    case 1: {
                        boolean isHead = text2.startsWith("r_head");
                        SpriteAnimation spriteAnimation = SpriteAnimation.load(text2);
                        Animation animation = null;
                        if(spriteAnimation != null && (animation = spriteAnimation.selectAnimation(0, false)) != null) {
                            animation.setLoopLimit(-1);
                        }
                        new ScrollLabel(text, animation, isHead).run();
                        break;
                    }

                    default: {
                        break;
                    }
                }
                status = 1;
                return;
            }

            case 63: {
                status = 1;
                return;
            }

            // Walks actor targetId along a found path to a tile beside actor value. On the first
            // call the destination is computed and stored in subId (x) and value (y), the fields
            // moveAlongPath reads.
            case 64: {
                if(state == 0) {
                    TileMap stage;
                    Actor target;
                    if((target = (stage = Game.instance.stage).getActor(value)) == null) {
                        status = 1;
                        return;
                    }
                    int x = target.getTileX();
                    int y = target.getTileY();
                    // value2 picks the side: 0 adds amount to x, 1 subtracts from x, 2 adds to y,
                    // and 3 subtracts from y. For example, an actor at (5,7) with value2 2 and
                    // amount 1 gives the destination (5,8).
                    switch(value2) {
                        case 0: {
                            x += amount;
                            break;
                        }

                        case 1: {
                            x -= amount;
                            break;
                        }

                        case 2: {
                            y += amount;
                            break;
                        }

                        case 3: {
                            y -= amount;
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                    value = y;
                    subId = x;
                }
                // moveAlongPath keeps its own state, so after the first call only the path
                // following runs here.
                moveAlongPath(inputCode);
                // amount2 == 1 hides the actor at the end of the path, lets others walk through
                // it and disables it.
                if(isDone() && amount2 == 1 && payload != null) {
                    MapObject mapObject;
                    (mapObject = (MapObject) payload).visible = false;
                    mapObject.passable = true;
                    mapObject.enabled = false;
                }
                return;
            }

            // Shows an emote sprite above actor mode, using clip option, and finishes once that
            // animation has played out.
            case 65: {
                if(state == 0) {
                    Actor actor;
                    if((actor = Game.instance.stage.getActor(mode)) == null) {
                        status = 1;
                        return;
                    }
                    AnimatedSprite animatedSprite;
                    (animatedSprite = new AnimatedSprite("rface")).loadResource();
                    if(animatedSprite.getResource() == null) {
                        status = 1;
                        return;
                    }
                    gameState.addEffect(animatedSprite);
                    payload = animatedSprite;
                    animatedSprite.setAnimIdWithFrame(option, 0);
                    // The sprite is placed at a fixed offset from the actor plus the stage
                    // offsets, using the actor's position at the time of this first call.
                    animatedSprite.posX = actor.posX + 8 + Game.instance.stage.offsetX;
                    animatedSprite.posY = actor.posY - 36 + Game.instance.stage.offsetY;
                    state++;
                }
                AnimatedSprite animatedSprite;
                (animatedSprite = (AnimatedSprite) payload).advanceAnimation();
                if(animatedSprite.isAnimationDone()) {
                    status = 1;
                    gameState.removeEffect(animatedSprite);
                    payload = null;
                }
                return;
            }

            case 66: {
                this.applyEffect();
                return;
            }

            case 67: {
                // This result is clamped by clampOffset and then narrowed to a short.
                gameState.achievementPoints = (short) GameUtil.clampOffset(gameState.achievementPoints, targetId, 1000, 0);
                status = 1;
                return;
            }

            // Exchange: gives subId of item targetId and takes amount2 of item value. Both are
            // validated first with validate(targetId, -subId) and validate(value, amount2). A
            // negative result shows its error text for 2000 ms and stops before anything changes.
            case 69: {
                status = 1;
                int result;
                if((result = gameState.validate(targetId, -subId)) < 0) {
                    flushIfPending();
                    new TextPopup(Game.errorText(result), 2000L).run();
                    return;
                }
                int result2;
                if((result2 = gameState.validate(value, amount2)) < 0) {
                    flushIfPending();
                    new TextPopup(Game.errorText(result2), 2000L).run();
                    return;
                }
                // The given item shows its quantity popup before being added. The taken item is
                // passed to quantityMessage and addItem with a negated count, so its popup uses
                // the removal wording.
                if(subId != 0) {
                    Item2 item2;
                    if((item2 = GameResources.resolveObject(targetId)) == null) {
                        return;
                    }
                    String s;
                    if((s = quantityMessage(item2, subId)) != null && !"".equals(s)) {
                        flushIfPending();
                        new TextPopup(s, -1L).run();
                    }
                    if(subId != 0) {
                        gameState.addItem(item2, subId);
                    }
                }
                Item2 item2;
                if(amount2 != 0 && (item2 = GameResources.resolveObject(value)) != null) {
                    String s;
                    if((s = quantityMessage(item2, -amount2)) != null && !"".equals(s)) {
                        flushIfPending();
                        new TextPopup(s, -1L).run();
                    }
                    if(amount2 != 0) {
                        gameState.addItem(item2, -amount2);
                    }
                }
                return;
            }

            case 70: {
                status = 1;
                flushIfPending();
                Game.instance.setBusy(true);
                SaveSlotScreen saveSlotScreen = new SaveSlotScreen(SaveSlotScreen.MODE_SAVE, TextTable.getText(6));
                new TitledPanel(saveSlotScreen, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
                Game.instance.setBusy(false);
                return;
            }

            case 71: {
                status = 1;
                return;
            }

            case 72: {
                if(state == 0) {
                    // The random draw is made only once, at state 0, so the branch chosen stays
                    // fixed on later calls.
                    value2 = GameUtil.randomInt(100) <= value ? 1 : 0;
                    state = 1;
                }
                if(runBranch(value2 == 1, inputCode)) {
                    status = 1;
                }
                return;
            }

            case 73: {
                status = 1;
                if(gameState != null) {
                    gameState.setSwitch((short) value, true);
                }
                return;
            }

            case 74: {
                status = 1;
                Game.instance.setBusy(true);
                InfoScreen infoPanel = new InfoScreen();
                new WidgetHolder(infoPanel, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
                Game.instance.setBusy(false);
                return;
            }

            case 75: {
                Game.instance.waiting = true;
                status = 1;
                return;
            }

            // Only applies when the stage has an enter script. value 0 activates combatant value2,
            // and any other value deactivates it.
            case 76: {
                status = 1;
                if(gameState.stage.hasEnterScript) {
                    boolean flag = false;
                    if(value == 0) {
                        flag = true;
                    }
                    Combatant combatant;
                    if((combatant = gameState.findCombatant(value2)) != null) {
                        combatant.active = flag;
                    }
                }
                return;
            }

            // Links the combatant to itself, starts bullet pattern value2 on it, and on each later
            // call updates and ticks the pattern until it finishes.
            case 77: {
                if(state == 0) {
                    Combatant combatant;
                    if((combatant = gameState.findCombatant(value)) == null) {
                        status = 1;
                        return;
                    }
                    combatant.linkedTarget = combatant;
                    Equipment effect;
                    if((effect = GameResources.getEventObject(value2)) == null) {
                        status = 1;
                        return;
                    }
                    payload = gameState.addPattern(effect, combatant);
                    state++;
                }
                BulletPattern linkedEntry;
                (linkedEntry = (BulletPattern) payload).update(0, 0);
                linkedEntry.tickAll();
                // A finished pattern releases its resource and is removed from the game's object
                // list before this node finishes.
                if(linkedEntry.isFinished()) {
                    linkedEntry.clearResource();
                    gameState.objects.remove(linkedEntry);
                    status = 1;
                }
                return;
            }

            // Applies one step byte, waits value2 calls, then applies the next, for value steps in
            // total. Each step byte is passed to addValue as both the id and the amount.
            case 78: {
                if(state >= value) {
                    status = 1;
                    return;
                }
                byte[] steps = (byte[]) payload;
                byte step = steps[state];
                // amount is the countdown of idle calls until the next step. A step is applied
                // when it reaches 0 or below, and the countdown is then set to value2 again.
                if(amount <= 0) {
                    amount2 = parent.childIndex;
                    gameState.addValue(step, step);
                    amount = value2;
                    state++;
                } else {
                    amount--;
                }
                // When the last step is applied, the parent's childIndex is set back to the value
                // saved when that step was applied, which requires this node to have a parent.
                if(state >= value) {
                    status = 1;
                    parent.childIndex = amount2;
                }
                return;
            }

            case 79: {
                this.selectChild(inputCode);
                return;
            }

            case 80: {
                if(state == 0) {
                    state = 1;
                    childIndex = 0;
                }
                // Same block behaviour as type 27, but children always receive input code 0.
                runParallel(0);
                return;
            }

            case 81: {
                this.markSiblingsDone();
                return;
            }

            case 82: {
                this.condition = true;
                if(runBranch(condition, inputCode)) {
                    status = 1;
                }
                return;
            }

            case 83: {
                status = 1;
                gameState.player.setStat(38, gameState.stage.mapId);
                Game.instance.setBusy(true);
                BattleScreen battleScreen = new BattleScreen();
                new WidgetHolder(battleScreen, GameScreen.frameX, GameScreen.frameY, GameScreen.frameWidth, GameScreen.frameHeight).run();
                Game.instance.setBusy(false);
                return;
            }

            case 84: {
                this.setMonsterTypes();
                return;
            }

            case 85: {
                gameState.player.reset();
                status = 1;
                return;
            }

            case 86: {
                status = 1;
                return;
            }

            case 87: {
                Game.instance.setBusy(true);
                new TextPopup(TextTable.getText(142), 1000L, true).run();
                Game.instance.setBusy(false);
                status = 1;
                return;
            }

            // Sets the index of scene object mode to option, narrowed to a byte, in a single call.
            // Actors that are not SceneObject are ignored.
            case 88: {
                if(state == 0) {
                    MapObject mapObject;
                    if((mapObject = Game.instance.stage.getActor(mode)) != null && mapObject instanceof SceneObject) {
                        ((SceneObject) mapObject).index = (byte) option;
                    }
                    status = 1;
                }
                return;
            }

            // Unhandled types, including ones readNode can build such as 3 and 25, finish on their
            // first call without doing anything.
            default: {
                status = 1;
                break;
            }
        }
    }

    /**
     * Breaks out of the nearest enclosing switch (type 79). It marks itself, each ancestor up to
     * that switch and the switch itself done, and sets skipCount to the number of levels climbed,
     * so the runParallel calls in between return. It needs a type 79 ancestor.
     */
    private void markSiblingsDone() {
        status = 1;
        ScriptNode ancestor = this.parent;
        int n = 1;
        // mark every enclosing node done up to the nearest switch (type 79)
        while(ancestor.type != 79) {
            ancestor.status = 1;
            ancestor = ancestor.parent;
            ++n;
        }
        ancestor.status = 1;
        // Example: this node inside a type 19 arm inside a type 43 node inside a type 79 switch
        // gives n = 3, with all three ancestors marked done.
        skipCount = n;
    }

    /**
     * Switch on the input code. While idle (state 0), it looks for a child whose key (value)
     * equals the code. A match runs that child, otherwise the default branch in payload is reset
     * and run. While a branch is unfinished, later calls continue that same branch.
     */
    private void selectChild(int choice) {
        if(state == 0) {
            childIndex = -1;
            // The search runs from the last child down to the first, and a code of 0 skips it,
            // which leads to the default branch.
            for(int n = children.length - 1; choice != 0 && n >= 0; n--) {
                ScriptNode node;
                if((node = children[n]).value == choice) {
                    runChoice(n, node);
                    return;
                }
            }
        }
        // With no match and no default, nothing runs and the node stays at state 0, trying the
        // next input code on the following call.
        if(childIndex == -1) {
            if(payload != null) {
                ScriptNode defNode;
                (defNode = (ScriptNode) payload).reset();
                runChoice(-1, defNode);
                return;
            }
        } else {
            runChoice(childIndex, children[childIndex]);
        }
    }

    /**
     * The branch always receives input 0. If it has not finished, its index is saved and the
     * switch enters state 1.
     */
    private void runChoice(int index, ScriptNode node) {
        node.execute(0);
        if(!node.isDone()) {
            this.childIndex = index;
            state = 1;
            return;
        }
        // A finished branch sends the switch back to state 0, so the next call chooses again from
        // the input. selectChild never marks the switch done by itself.
        state = 0;
    }

    /**
     * Sets every monster slot on the current stage to monster type value. A value of 0 or less, or
     * no monster array, finishes without changes, and null slots are skipped.
     */
    private void setMonsterTypes() {
        if(this.value <= 0) {
            status = 1;
            return;
        }
        if(gameState.stage.monsters == null) {
            status = 1;
            return;
        }
        for(int n = 0; n < gameState.stage.monsters.length; n++) {
            if(gameState.stage.monsters[n] != null) {
                gameState.stage.monsters[n].setType(this.value);
            }
        }
        status = 1;
    }

    /**
     * Marks the root and this node done. skipCount 99 makes up to 99 enclosing runParallel calls
     * return at once.
     */
    private void endSequence() {
        root().status = 1;
        status = 1;
        skipCount = 99;
    }

    /**
     * Despite its name, this runs children in order. Starting at childIndex, it skips finished
     * children and executes the next one. If that child finishes within the same call, it moves
     * straight on to the next, so several instant nodes complete in one call. It stops at the
     * first child still running and finishes once all are done.
     */
    private void runParallel(int inputCode) {
        if(children != null && children.length != 0) {
            // Cleared before running children, so only a value set during this call's child
            // execution triggers the early return.
            skipCount = 0;
            for(int n = childIndex; n < children.length; n++) {
                if(!children[n].isDone()) {
                    children[n].execute(inputCode);
                    // A positive count means a nested node ended this container's ancestors as
                    // well. This level takes one off the count and returns without touching
                    // childIndex.
                    if(skipCount > 0) {
                        skipCount--;
                        return;
                    }
                    if(!children[n].isDone()) {
                        childIndex = n;
                        return;
                    }
                }
            }
            status = 1;
            return;
        }
        status = 1;
    }

    /**
     * Validates every stored pair on the first call and fixes the outcome in value, where 0
     * selects the true arm.
     */
    private void checkPairs(int inputCode) {
        if(state == 0) {
            int count = targetId;
            short[][] pairs = (short[][]) payload;
            // value starts as subId. In all-required mode (subId 0), the first nonzero result
            // becomes value and fails the check. In any-suffices mode (subId 1), value stays 1
            // unless some pair returns 0. For example, with results {0, 3} the first mode fails
            // and the second passes.
            value = subId;
            for(int n = 0; n < count; n++) {
                int result = gameState.validate(pairs[n][0], pairs[n][1]);
                if(subId == 0) {
                    if(result != 0) {
                        value = result;
                        break;
                    }
                } else if(result == 0) {
                    value = 0;
                    break;
                }
            }
            state++;
        }
        if(runBranch(value == 0, inputCode)) {
            status = 1;
        }
    }

    // runs the type 19 child when cond holds, else the type 20 child
    private boolean runBranch(boolean cond, int inputCode) {
        // Needs exactly two children. Any other count, or no child of the required arm type,
        // returns true, so the caller finishes without running anything.
        if(children != null && children.length == 2) {
            for(int n = 0; n < children.length; n++) {
                if(children[n].type == 19 && cond) {
                    children[n].execute(inputCode);
                    return children[n].isDone();
                }
                if(children[n].type == 20 && !cond) {
                    children[n].execute(inputCode);
                    return children[n].isDone();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Serialises this node as a dialog line in readNode's type 1 layout, always writing tag 1
     * whatever the node's type. Null texts are written as empty strings.
     */
    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(byteOutput);
            try {
                output.writeByte(1);
                output.writeUTF(this.text == null ? "" : this.text);
                // subId is written through toSignedByte, the counterpart of the toUnsignedByte
                // read in readNode. Each of the other byte fields keeps only its low eight bits.
                output.writeByte(GameUtil.toSignedByte(this.subId));
                output.writeByte(this.targetId);
                if((this.targetId & 1) != 0) {
                    output.writeUTF(this.text2 == null ? "" : this.text2);
                }
                if((this.targetId & 2) != 0) {
                    output.writeByte(this.mode);
                }
                output.writeByte(this.option);
                output.writeByte(this.amount);
                return byteOutput.toByteArray();
            } catch(Exception e) {
                throw e;
            } finally {
                // Both streams are closed whether writing succeeded or threw.
                GameUtil.closeStream(byteOutput);
                GameUtil.closeStream(output);
            }
        } catch(Throwable t) {
            // Any failure is rethrown unchanged through sneakyThrow, without wrapping it in a new
            // exception.
            throw ScriptNode.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Builds the popup text for a quantity change in the shared GameUtil.buffer and returns it as
     * a new String. A count of 0 returns null, and callers then skip the popup.
     */
    private static String quantityMessage(Item2 item, int count) {
        if(count == 0) {
            return null;
        }
        GameUtil.buffer.delete(0, GameUtil.buffer.length());
        // Gains use text 44 as the prefix, and losses use text 74 with the count made positive.
        // For example, -3 gives the loss prefix, the item name and " x3".
        if(count > 0) {
            GameUtil.buffer.append(TextTable.getText(44));
        } else {
            GameUtil.buffer.append(TextTable.getText(74));
            count = -count;
        }
        GameUtil.buffer.append(item.getName());
        GameUtil.buffer.append(" x");
        GameUtil.buffer.append(count);
        return GameUtil.buffer.toString();
    }

    /**
     * On the first call, finds a path for actor targetId to tile (subId, value) and turns it into
     * type 5 walk steps stored as children. Later calls run those steps one after another, and
     * finally the actor is set to level mode.
     */
    private void moveAlongPath(int inputCode) {
        if(this.state == 0) {
            TileMap map;
            MapObject mapObject;
            if((mapObject = (map = Game.instance.stage).getActor(this.targetId)) == null) {
                this.status = 1;
            } else {
                this.payload = mapObject;
                byte[] dirs;
                // When no path exists, the actor is placed directly on the target tile, set to
                // level mode, and the node finishes in the same call.
                if((dirs = map.findDirectionPath(mapObject.getTileX(), mapObject.getTileY(), this.subId, this.value)) == null) {
                    mapObject.posX = this.subId * TileMap.TILE;
                    mapObject.posY = this.value * TileMap.TILE;
                    mapObject.setLevel(this.mode);
                    mapObject.setFacing(false);
                    this.status = 1;
                } else {
                    // option is the pixels-per-move speed given to every generated step.
                    int speed = this.option;
                    ScriptNode[] nodes;
                    if(dirs != null && dirs.length != 0 && mapObject != null) {
                        Vector tempList = new Vector();
                        int cx = mapObject.posX;
                        int cy = mapObject.posY;
                        // align to the tile grid before following the path
                        if(cx % TileMap.TILE != 0 && dirs[0] > 1) {
                            // An actor standing between tiles first gets a zero-tile step, whose
                            // whole distance comes from directionOffsetFor, to reach the grid on
                            // the axis it is not about to move along.
                            tempList.addElement(createNode(mapObject.targetId, 1, 0, 1, speed));
                        }
                        if(cy % TileMap.TILE != 0 && dirs[0] < 2) {
                            tempList.addElement(createNode(mapObject.targetId, 3, 0, 3, speed));
                        }
                        // merge consecutive equal directions into one step
                        for(int j = 0; j < dirs.length; j++) {
                            // Runs of the same direction are merged into one step. For example,
                            // the path {2,2,2,0} gives a 3-tile step in direction 2 followed by a
                            // 1-tile step in direction 0.
                            byte dir = dirs[j];
                            short dur = 1;
                            for(; j + 1 < dirs.length && dir == dirs[j + 1]; j++) {
                                dur++;
                            }
                            tempList.addElement(createNode(mapObject.targetId, dir, dur, dir, speed));
                        }
                        if(tempList.isEmpty()) {
                            nodes = null;
                        } else {
                            nodes = new ScriptNode[tempList.size()];
                            tempList.copyInto(nodes);
                        }
                    } else {
                        nodes = null;
                    }
                    this.children = nodes;
                }
            }
            if(this.isDone()) {
                return;
            }
            this.state++;
        }
        // When the last step finishes, the actor is given its final level and setFacing(false) is
        // called. If no steps were built, runChildren returns true at once and this happens on the
        // first call.
        if(this.runChildren(inputCode)) {
            ((AnimatedSprite) this.payload).setLevel(this.mode);
            ((AnimatedSprite) this.payload).setFacing(false);
            this.status = 1;
        }
    }

    /**
     * Runs children strictly in order, advancing at most one child per call. A null or empty list,
     * or an index already past the end, reports done.
     */
    private boolean runChildren(int inputCode) {
        if(children != null && children.length != 0 && childIndex < children.length) {
            ScriptNode child;
            // A null entry, which readNode leaves for an unreadable child, is skipped but still
            // uses up this call.
            if((child = children[childIndex]) == null) {
                childIndex++;
                return false;
            }
            child.execute(inputCode);
            // The next child does not start until the following call, unlike runParallel, which
            // continues in the same call.
            if(child.isDone()) {
                childIndex++;
                if(childIndex >= children.length) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Finishes in one call. value2 0 sets the story marker and story node list, and any other
     * value2 is a quest id to accept (value 0) or complete.
     */
    private void applyEffect() {
        this.status = 1;
        // In story mode, only the type 1 dialog children are copied into gameState.storyNodes.
        // With none, the list is set to null.
        if(this.value2 == 0) {
            gameState.storyMarkerId = this.option;
            if(this.children == null) {
                gameState.storyNodes = null;
                return;
            }
            Vector vector = new Vector();
            for(int n = 0; n < this.children.length; n++) {
                if(this.children[n].type == 1) {
                    vector.addElement(this.children[n]);
                }
            }
            if(vector.size() <= 0) {
                gameState.storyNodes = null;
                return;
            }
            gameState.storyNodes = new ScriptNode[vector.size()];
            for(int n = 0; n < gameState.storyNodes.length; n++) {
                gameState.storyNodes[n] = (ScriptNode) vector.elementAt(n);
                // The parent link is cleared on each copied dialog node.
                gameState.storyNodes[n].parent = null;
            }
            return;
        }
        QuestRecord quest;
        if((quest = QuestRecord.findTask((byte) this.value2)) == null) {
            return;
        }
        // Accepting a quest when the quest list is full shows text 72 and ends the whole script
        // through endSequence, leaving the quest unaccepted.
        if(this.value == 0) {
            // When the quest list is full, a message is shown and the whole sequence ends instead of
            // starting the quest.
            if(Game.instance.isQuestListFull()) {
                new TextPopup(TextTable.getText(72), -1L).run();
                this.endSequence();
                return;
            }
            quest.accept();
            return;
        }
        quest.complete();
    }

    public static boolean hasScriptOwner() {
        // -99 is the sentinel value that means no script owner id is set.
        if(scriptOwnerId != -99) {
            return true;
        }
        return false;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, and T is inferred as RuntimeException at the call site, so
        // the original Throwable propagates as is while the caller's throw statement still
        // compiles.
        throw (T) thrown;
    }
}
