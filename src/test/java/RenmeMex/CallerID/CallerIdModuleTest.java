package RenmeMex.CallerID;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallerIdModuleTest extends AppTest {
    @Test
    public void startWritesTheWifiMacWhenNoneIsStored() throws Exception {
        Robolectric.buildActivity(main.class).setup();
        assertEquals(MAC, CallerIdModule.macAddress);
        assertEquals(Collections.singletonList(MAC), Files.readAllLines(file("MacAddress.dat").toPath()));
    }

    @Test
    public void startUsesAStoredMac() throws Exception {
        Files.write(file("MacAddress.dat").toPath(), Collections.singletonList("AABBCCDDEEFF"));
        Robolectric.buildActivity(main.class).setup();
        assertEquals("AABBCCDDEEFF", CallerIdModule.macAddress);
    }

    @Test
    public void parseNumberTakesACommaAndGivesZeroForText() throws Exception {
        assertEquals(1.5, CallerIdModule.parseNumber(null, "1,5"), 0);
        assertEquals(0, CallerIdModule.parseNumber(null, "abc"), 0);
    }

    @Test
    public void saveButtonLooksPressedWhenPressed() throws Exception {
        StateListDrawable background = (StateListDrawable)
                Robolectric.buildActivity(main.class).setup().get()._btnsave.getBackground();
        background.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed});
        assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, ((GradientDrawable) background.getCurrent()).getOrientation());
        background.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, ((GradientDrawable) background.getCurrent()).getOrientation());
    }
}
