/*
 * Robolectric checks of the data layer that use no server. The first confirms that the app class
 * and its resources load. ServerData is saved, read back and cleared within the application.
 * resolveData and resolveDataByList turn JSON into beans, each data class under its own rules.
 * Each test parses a JSON literal through a fresh instance and asserts on its getters, so the only
 * state the tests share is the server that ServerData saves.
 */
package com.torveria.torveria_teacher.Data;

import android.app.Application;

import com.torveria.lzclib.App;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.torveria_teacher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void appRunsWithItsManifestAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertEquals("Torveria", app.getString(R.string.app_name));
    }

    @Test
    public void serverIsSavedReadBackAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The saved server must be absent at the start, so the null after clearing shows that
        // clearSaveServer removed it rather than that it was never set.
        assertNull(ServerData.getSaveServer(app));
        ServerData server = (ServerData) new ServerData().resolveData(new JSONObject(
                "{\"serverHome\":\"http://school.example:8080/\",\"serverName\":\"Town\",\"serverCity\":\"C\"}"));
        assertEquals("school.example:8080", server.getServerHome());
        ServerData.saveServer(app, server);
        ServerData saved = ServerData.getSaveServer(app);
        assertEquals("school.example:8080", saved.getServerHome());
        assertEquals("Town", saved.getServerName());
        ServerData.clearSaveServer(app);
        assertNull(ServerData.getSaveServer(app));
    }

    @Test
    public void emptyServerObjectGivesNullInAList() throws Exception {
        List<?> list = (List<?>) new ServerData().resolveDataByList(
                new JSONArray("[{\"serverName\":\"A\"},{}]"));
        assertEquals(2, list.size());
        assertEquals("A", ((ServerData) list.get(0)).getServerName());
        // The empty object still takes a place in the list as null, so the size stays 2 and the
        // indexes match the array.
        assertNull(list.get(1));
    }

    @Test
    public void circleOfAnUnknownTypeIsLeftOutAndOneWithoutContentHasNoImages() throws Exception {
        List<?> list = (List<?>) new CircleData().resolveDataByList(new JSONArray(
                "[{\"circleType\":\"3\",\"circleContent\":{}},{\"circleType\":\"1\",\"circleId\":\"c1\"}]"));
        // The entry of type "3" is dropped and only the type "1" entry remains.
        assertEquals(1, list.size());
        CircleData circle = (CircleData) list.get(0);
        assertEquals(1, circle.getViewType());
        // This entry has no circleContent, yet getImgCircle still returns an image list, and that
        // list is empty.
        assertEquals(0, circle.getImgCircle().getCircleImgList().size());
    }

    @Test
    public void updateKeepsItsFileLength() throws Exception {
        CheckUpdate update = (CheckUpdate) new CheckUpdate().resolveData(new JSONObject(
                "{\"version\":\"1.0\",\"fileLenght\":\"40960\",\"isForce\":\"1\"}"));
        // The string "40960" comes back as the int 40960, and the key keeps the spelling
        // fileLenght.
        assertEquals(40960, update.getFileLenght());
    }

    @Test
    public void beanFillsFieldsByNameAndMapsArgumentsToParamNames() throws Exception {
        LoginSalt salt = (LoginSalt) new LoginSalt().resolveData(
                new JSONObject("{\"salt\":\"s1\",\"login_token\":\"t1\",\"other\":2}"));
        // The extra key "other" has no matching field, and parsing still succeeds.
        assertEquals("s1", salt.getSalt());
        assertEquals("t1", salt.getLogin_token());
        // SetParams puts argument 0 into the param named userName.
        RequestParams params = new LoginSalt().SetParams(new RequestParams(), 0, "13800000000");
        assertEquals("13800000000", params.get("userName"));
    }
}
