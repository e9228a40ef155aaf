package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.widget.EditText;
import android.widget.TextView;

import com.torveria.lzclib.View.ParentView;
import com.torveria.lzclib.View.RecycleView;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torveria.torveria_teacher.Activity.LoginAndRegister.AccountFlowTest.app;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.AccountFlowTest.click;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.ProfileScreensTest.list;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.ProfileScreensTest.tapRow;
import static com.torveria.torveria_teacher.Activity.LoginAndRegister.ProfileScreensTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the school server list, local servers first, its search and debug switch, and the choice.
 * Waits here, outside the test sources, while ChoiceServerActivity is out of the build for want of
 * LoginActivity (which comes with MainActivity): move it to src/test/java then.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceServerTest {

    /** The shown rows: name, and "*" for those marked as the current location's. */
    static List<String> rows(ChoiceServerActivity a) {
        RecycleView list = list(a);
        List<String> rows = new ArrayList<>();
        int heads = list.getWrapperAdapter().getHeadCount();
        for (int i = heads; i < list.getWrapperAdapter().getItemCount() && !list.getWrapperAdapter().isFoot(i); i++) {
            android.view.View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.server_name)).getText()
                    + (row.findViewById(R.id.server_current).isShown() ? "*" : ""));
        }
        return rows;
    }

    static void search(ChoiceServerActivity a, String text) {
        ((EditText) a.findViewById(R.id.search)).setText(text);
        click(a, R.id.confirm);
    }

    @Test
    public void localServersComeFirstAndTheChoiceIsSaved() {
        TestBackend.start();
        ChoiceServerActivity a = Robolectric.buildActivity(ChoiceServerActivity.class).setup().get();
        ParentView state = (ParentView) a.findViewById(R.id.parent_view);
        TestBackend.waitFor(() -> state.getStaus() == ParentView.Staus.Normal);
        assertEquals("浙江省,杭州市", text(a, R.id.location));
        assertEquals(Arrays.asList("杭州市示范学区*", "杭州市西湖学区*", "南京市东城学区"), rows(a));

        search(a, "上海");
        TestBackend.waitFor(() -> state.getStaus() == ParentView.Staus.Null);
        search(a, "南京");
        TestBackend.waitFor(() -> state.getStaus() == ParentView.Staus.Normal);
        assertEquals(Arrays.asList("南京市东城学区"), rows(a));
        click(a, R.id.clear);
        TestBackend.waitFor(() -> rows(a).size() == 3);

        for (int i = 0; i < 10; i++) {
            click(a, R.id.lzc_title);
        }
        TestBackend.waitFor(() -> rows(a).contains("测试服务器"));

        tapRow(a, 2);
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // As at the next launch: nothing in memory, the saved choice is read back.
        ApplicationData.setServerData(null);
        ServerData saved = ApplicationData.getServerData();
        assertEquals("east.server.example", saved.getServerHome());
        assertEquals("1.0", saved.getServerType());
    }
}
