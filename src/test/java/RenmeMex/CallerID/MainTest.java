package RenmeMex.CallerID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {
    @Test
    public void startShowsTheSettingsAndStartsTheService() throws Exception {
        settings("serverip;7", "esecuzioneauto;1");
        main screen = Robolectric.buildActivity(main.class).setup().get();
        assertEquals("7", screen._txtserverid.getText().toString());
        assertTrue(screen._chkautorun.isChecked());
        assertEquals(servizio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void saveWritesTheSettingsThatTheNextStartLoads() throws Exception {
        main screen = Robolectric.buildActivity(main.class).setup().get();
        screen._txtserverid.setText("12");
        screen._chkautorun.setChecked(false);
        screen._btnsave.performClick();
        assertEquals(Arrays.asList("serverip;12", "esecuzioneauto;0", "volume;0.5"), Files.readAllLines(file("Settings.dat").toPath()));

        newProcess();
        screen = Robolectric.buildActivity(main.class).setup().get();
        assertEquals("12", screen._txtserverid.getText().toString());
        assertFalse(screen._chkautorun.isChecked());

        screen._txtserverid.setText("");
        screen._btnsave.performClick();
        assertEquals("serverip;0", Files.readAllLines(file("Settings.dat").toPath()).get(0));
    }
}
