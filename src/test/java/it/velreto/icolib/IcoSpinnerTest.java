/*
 * Tests IcoSpinner's item list, its selection message and the colours its adapter gives to rows.
 * Items are inserted by index, with -1 meaning append, and a selection change reaches the engine
 * as a message read from TestApp's queue.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcoSpinnerTest {

    @Test
    public void itemsSelectionAndRowStyle() {
        TestApp app = TestApp.shown();
        IcoSpinner spinner = new IcoSpinner(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 40, "");
        // insertItem returns the index where the item landed. -1 appends, and inserting at 1 puts
        // "b" before "c", giving a, b, c.
        assertEquals(0, spinner.insertItem(-1, "a"));
        assertEquals(1, spinner.insertItem(-1, "c"));
        assertEquals(1, spinner.insertItem(1, "b"));
        spinner.insertItem(-1, "d");
        assertEquals(2, spinner.indexOf("c"));
        assertEquals(-1, spinner.indexOf("z"));
        // Index 3 is "d", which leaves a, b, c.
        spinner.removeItem(3);
        assertEquals(3, spinner.getItemCount());
        // Lets the looper settle and discards any messages from filling the list, so the next
        // message read comes from the selection.
        TestApp.idle();
        TestApp.drain();

        // Selecting index 1 posts code 102 with the spinner's view id and the index.
        spinner.setSelectedIndex(1);
        TestApp.idle();
        IcoMsg m = TestApp.next();
        assertEquals(102, m.getCode());
        assertEquals(spinner.getViewId(), m.getExtra());
        assertEquals(1, m.getArg1());
        assertEquals("b", spinner.getSelectedText());

        spinner.setTextColor(0xFF00FF00);
        spinner.setNormalBgColor(0xFF111111);
        spinner.setSelectedBgColor(0xFF222222);
        FrameLayout parent = new FrameLayout(app.activity);
        // In the drop-down, the selected row gets the selected colour and other rows the normal
        // colour. The closed view uses the normal colour even for the selected item.
        TextView selected = (TextView) spinner.getAdapter().getDropDownView(1, null, parent);
        TextView other = (TextView) spinner.getAdapter().getDropDownView(0, null, parent);
        TextView closed = (TextView) spinner.getAdapter().getView(1, null, parent);
        assertEquals(0xFF00FF00, selected.getCurrentTextColor());
        assertEquals(0xFF222222, ((ColorDrawable) selected.getBackground()).getColor());
        assertEquals(0xFF111111, ((ColorDrawable) other.getBackground()).getColor());
        assertEquals(0xFF111111, ((ColorDrawable) closed.getBackground()).getColor());

        spinner.clear();
        assertEquals(0, spinner.getItemCount());
    }

    @Test
    public void removePastTheEndIsIgnored() {
        TestApp app = TestApp.shown();
        IcoSpinner spinner = new IcoSpinner(app.activity, 0, IcoApp.iMain_GetMainFrame().GetJID(), 0, 0, 200, 40, "");
        spinner.insertItem(-1, "a");
        // Indices 1 and 5 are past the end of a one-item list, so both removals do nothing.
        spinner.removeItem(1);
        spinner.removeItem(5);
        assertEquals(1, spinner.getItemCount());
        spinner.removeItem(0);
        assertEquals(0, spinner.getItemCount());
    }
}
