package garneRio.EduYunClient.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Shadows;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import host.AppHost;
import host.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reaching a module as a person would: home's "全部" tile, then "搜索应用", its name, and its row. */
public final class ModuleScreens {
    private ModuleScreens() {
    }

    /** Searches the module {@code name} from home and taps it; returns the search screen, which starts the module. */
    public static Activity openModule(Activity home, String name) throws Exception {
        Screens.tap(home, home.getString(R.string.str_all));
        Activity all = AppHost.next(home, 2000);
        assertTrue(String.valueOf(all), all instanceof ModuleClassifyActivity);
        Screens.tapView(all, R.id.text_search_new);
        Activity search = AppHost.next(all, 2000);
        assertTrue(String.valueOf(search), search instanceof SearchModuleActivity);
        EditText box = search.findViewById(R.id.search_content);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Screens.texts(search), Screens.waitFor(2000,
                () -> Screens.find(search.findViewById(R.id.search_recyclerView), name) != null));
        Screens.tap(search.findViewById(R.id.search_recyclerView), name);
        return search;
    }

    /** The web page that {@code from} asked to open last (WebViewActivity's IntentData). */
    public static ActivityWebIntentData page(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        assertEquals("garneRio.EduYunClient.webView.WebViewActivity", intent.getComponent().getClassName());
        return (ActivityWebIntentData) intent.getSerializableExtra("IntentData");
    }
}
