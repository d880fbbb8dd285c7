// Host run (not a test): seeds saved tabs as the browser would, starts the launcher Activity (TabsActivity) through
// the real DMApplication, prints the texts on screen and writes a screenshot of the window. Started by HostLauncher.
package com.zalnorio.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnorio.tabs.Tab;
import com.zalnorio.tabs.TabsActivity;
import com.zalnorio.tabs.TabsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsScreen {

    static final String SCREENSHOT_PROPERTY = "zalnorio.screenshot";

    @Test
    public void show() throws Exception {
        String[][] pages = {{"Example Domain", "https://example.com/"}, {"Weather today", "https://weather.example.org/"},
                {"News", "https://news.example.net/"}, {"Recipes", "https://food.example.com/pasta"}};
        for (String[] page : pages) {
            TabsManager.getTabs().add(new Tab(page[0], page[1]));
        }
        TabsManager.saveTabsToPreferences(RuntimeEnvironment.getApplication());

        Activity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File(System.getProperty(SCREENSHOT_PROPERTY, "target/tabs.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
