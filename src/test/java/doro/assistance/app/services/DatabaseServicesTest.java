package doro.assistance.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import doro.assistance.app.AppFixture;
import doro.assistance.core.objects.dao.SettingObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServicesTest {

    @After
    public void tearDown() throws Exception {
        AppFixture.reset();
    }

    private static SettingObject setting(String telarc, String url1) {
        SettingObject setting = new SettingObject();
        setting.setId(1);
        setting.setImei("356938035643809");
        setting.setTelarc(telarc);
        setting.setUrl1(url1);
        setting.setBearm("1");
        setting.setZone_12("z12");
        setting.setBatout("20");
        return setting;
    }

    @Test
    public void settingsAreStoredUpdatedAndReadBack() {
        DatabaseServices db = DatabaseServices.getInstance(RuntimeEnvironment.getApplication());
        db.insertDatabase(setting("+4611223344", "alarm.example:5070"));

        SettingObject stored = db.getSetting(1);
        assertEquals(1, stored.getId());
        assertEquals("356938035643809", stored.getImei());
        assertEquals("+4611223344", stored.getTelarc());
        assertEquals("alarm.example:5070", stored.getUrl1());
        assertEquals("1", stored.getBearm());
        assertEquals("z12", stored.getZone_12());
        assertEquals("20", stored.getBatout());

        assertEquals(1, db.updateDatabase(setting("+4699887766", "other.example:5070")));
        SettingObject updated = DatabaseServices.getInstance(RuntimeEnvironment.getApplication()).getSetting(1);
        assertEquals("+4699887766", updated.getTelarc());
        assertEquals("other.example:5070", updated.getUrl1());
    }

    @Test
    public void missingRowAndDuplicateIdAreReported() {
        DatabaseServices db = DatabaseServices.getInstance(RuntimeEnvironment.getApplication());
        assertNull(db.getSetting(1));
        assertEquals(0, db.updateDatabase(setting("+4611223344", "alarm.example:5070")));
        db.insertDatabase(setting("+4611223344", "alarm.example:5070"));
        assertEquals(-1, db.insertDatabase(setting("+4699887766", "other.example:5070")));
        assertEquals("+4611223344", db.getSetting(1).getTelarc());
    }
}
