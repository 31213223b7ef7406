package com.obbeto.tnguide;

import android.app.Activity;
import android.widget.TextView;

import com.obbeto.tnguide.activities.MainMenuActivity;
import com.obbeto.tnguide.activities.StartActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FirstStartTest extends GuideTestBase {

    @Test
    public void splashShowsCoverTextFromTheManifestsLauncher() {
        StartActivity start = launch();
        TextView cover = (TextView) start.findViewById(R.id.product_name);
        // a phone breaks the cover text at its spaces
        assertEquals(app.getString(R.string.cover_text).replace(" ", "\n"), cover.getText().toString());
    }

    @Test
    public void downloadNowInstallsAndTheSplashLeadsToTheMainMenu() throws Exception {
        Activity menu = installAndOpenMainMenu();
        assertTrue(menu instanceof MainMenuActivity);
        assertTrue(app.getAllPois().size() > 0);
    }
}
