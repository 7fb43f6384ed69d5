/*
 * A doubly linked list of non-null objects with a size counter and a single built-in iteration
 * cursor. startIteration, hasNext and next walk from head to tail. removeCurrent unlinks the node
 * next last returned, and iteration keeps going because the following node is saved in iterNext
 * before any removal. addFirst inserts next to the cursor rather than always at the head, so calls
 * in the middle of an iteration add nodes before the current node. remove matches by identity
 * (==), not equals.
 */
package unnamed;

/**
 * Linked list where head is the first element and next points toward the tail; prev points back
 * toward the head. Iteration goes head to tail through next.
 */
public final class ObjectList {
    private int size;
    private ListNode head;
    private ListNode tail;
    private ListNode cursor;
    private ListNode iterNext;

    /**
     * size is kept by the add and remove methods, while isEmpty tests head directly.
     */
    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.head == null;
    }

    public final void clear() {
        ListNode listNode = this.head;
        // Walks from head along next, cutting both links and the value of every node so none keeps
        // others reachable.
        while (listNode != null) {
            listNode.prev = null;
            listNode.value = null;
            final ListNode cleared = listNode;
            listNode = listNode.next;
            cleared.next = null;
        }
        this.size = 0;
        this.tail = (this.head = null);
        this.cursor = this.iterNext = null;
    }

    /**
     * Takes n steps along next from the head; a negative n, an empty list or an index past the
     * tail returns null.
     */
    public final Object get(int n) {
        ListNode node = null;
        if (n >= 0 && this.head != null) {
            for (node = this.head; node != null && n > 0; node = node.next, --n) {}
        }
        if (node == null) {
            return null;
        }
        return node.value;
    }

    /**
     * Only the first node holding this exact object is removed, and a null argument is ignored.
     * The iteration cursor is not adjusted.
     */
    public final void remove(final Object o) {
        if (o == null || this.head == null) {
            return;
        }
        if (o == this.head.value) {
            this.head.value = null;
            this.head = this.head.next;
            if (this.head != null) {
                this.head.prev = null;
            }
            --this.size;
            // Removing the only node also clears tail, so the list is left fully empty.
            if (this.size == 0) {
                this.tail = null;
            }
        }
        else {
            ListNode listNode = this.head;
            while (listNode.next != null) {
                if (listNode.next.value == o) {
                    listNode.next.prev = null;
                    listNode.next.value = null;
                    if (listNode.next.equals(this.tail)) {
                        this.tail = listNode;
                    }
                    listNode.next = listNode.next.next;
                    if (listNode.next != null) {
                        listNode.next.prev = listNode;
                    }
                    --this.size;
                    break;
                }
                listNode = listNode.next;
            }
        }
    }

    // inserts before the current iteration node, or at the head when there is none
    public final void addFirst(final Object o) {
        // Example starting with no cursor: addFirst(A), then addFirst(B), then addFirst(C) gives
        // B, C, A. The first call makes A the cursor, and each later call inserts directly before
        // A.
        if (o == null) {
            return;
        }
        final ListNode listNode = new ListNode(this, o);
        if (this.cursor != null) {
            listNode.next = this.cursor;
            listNode.prev = this.cursor.prev;
            this.cursor.prev = listNode;
            if (listNode.prev != null) {
                listNode.prev.next = listNode;
            }
            else {
                this.head = listNode;
            }
        }
        else {
            listNode.next = this.head;
            if (this.head != null) {
                this.head.prev = listNode;
            }
            else {
                this.tail = listNode;
            }
            this.head = listNode;
            this.cursor = listNode;
        }
        ++this.size;
    }

    /**
     * Appends at the tail and ignores null; the cursor and iterNext are left untouched.
     */
    public final void addLast(final Object o) {
        if (o == null) {
            return;
        }
        final ListNode listNode = new ListNode(this, o);
        if (listNode != null) {
            if (this.tail == null) {
                this.head = listNode;
                this.tail = listNode;
            }
            else {
                listNode.prev = this.tail;
                this.tail.next = listNode;
                this.tail = listNode;
            }
            ++this.size;
        }
    }

    public final void startIteration() {
        this.cursor = null;
        this.iterNext = this.head;
    }

    public final boolean hasNext() {
        return this.iterNext != null;
    }

    /**
     * The caller must check hasNext first, because next reads the value of iterNext directly.
     */
    public final Object next() {
        this.cursor = this.iterNext;
        final Object value = this.cursor.value;
        this.iterNext = this.cursor.next;
        return value;
    }

    /**
     * When the removed node was the head, the cursor becomes null, so a following addFirst inserts
     * at the new head. Otherwise the cursor moves back to the previous node, so a second call
     * without next removes that node too.
     */
    public final void removeCurrent() {
        if (this.cursor == null) {
            return;
        }
        this.cursor.value = null;
        if (this.cursor == this.head) {
            if (this.head.next != null) {
                this.head = this.iterNext;
                this.head.prev = null;
            }
            else {
                this.head = null;
                this.tail = null;
            }
            this.cursor = null;
        }
        else {
            this.cursor.prev.next = this.cursor.next;
            this.cursor.next = null;
            this.cursor = this.cursor.prev;
            if (this.cursor.next != null) {
                this.cursor.next.prev = this.cursor;
            }
            else {
                this.tail = this.cursor;
            }
        }
        --this.size;
    }
}
