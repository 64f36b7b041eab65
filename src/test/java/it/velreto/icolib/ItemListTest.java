/*
 * Checks ItemList, whose items are addressed by id rather than position, each carrying a value and
 * an extra. Position -2 appends, -1 puts the item at the front, and a non-negative number inserts
 * at that index.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

    @Test
    public void addRemoveTextValueExtraAndIndex() {
        ItemList list = new ItemList(RuntimeEnvironment.getApplication(), 0, -1, "");
        list.addItem(10, -2, "ten");
        list.addItem(20, -2, "twenty");
        list.setValue(20, 5);
        list.setExtra(20, 42);
        assertEquals(5, list.getValue(20));
        assertEquals(42, list.getExtra(20));
        // An extra that was never set reads -100, while an unknown id reads 0.
        assertEquals(-100, list.getExtra(10));
        assertEquals(0, list.getExtra(99));
        list.removeItem(10);
        assertEquals(0, list.indexOfId(20));
        assertEquals(-1, list.indexOfId(10));
    }

    @Test
    public void positionsFrontEndAndBetween() {
        ItemList list = new ItemList(RuntimeEnvironment.getApplication(), 0, -1, "");
        list.addItem(1, -2, "a");
        list.addItem(2, -1, "b");
        // Order so far is b, a; inserting at index 1 gives b, c, a.
        list.addItem(3, 1, "c");
        assertEquals(0, list.indexOfId(2));
        assertEquals(1, list.indexOfId(3));
        assertEquals(2, list.indexOfId(1));
        list.setValue(1, 9);
        assertEquals(9, list.getValue(1));
        // A value that was never set reads -1.
        assertEquals(-1, list.getValue(3));
    }
}
