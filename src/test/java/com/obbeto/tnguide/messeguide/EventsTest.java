/*
 * Robolectric tests of the fair guide's events and news. They cover the current fairs screen with
 * its three image slots, event details, the calendar for one location or for all fairs, the
 * offline event cache, and the news list with its article screen. Some tests go offline or set the
 * server field to failing. One points http.proxyPort at a local socket that answers with an empty
 * JSON object. The helpers at the end wait until a key text or adapter is filled, so callers can
 * read a screen at once.
 */
package com.obbeto.tnguide.messeguide;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obbeto.tnguide.R;
import com.obbeto.tnguide.data.PersistentStorageHandler;
import com.obbeto.tnguide.entities.Event;
import com.obbeto.tnguide.events.EventDetailLoadedEvent;
import com.obbeto.tnguide.fragments.MesseGuideCurrentFairsFragment;
import com.obbeto.tnguide.fragments.MesseGuideEventCalendarFragment;
import com.obbeto.tnguide.fragments.MesseGuideEventDetailFragment;
import com.obbeto.tnguide.fragments.MesseGuideFairListFragment;
import com.obbeto.tnguide.fragments.MesseGuideMainMenuFragment;
import com.obbeto.tnguide.fragments.MesseGuideNewsDetailFragment;
import com.obbeto.tnguide.fragments.MesseGuideNewsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventsTest extends MesseGuideTestBase {

    @Test
    public void currentFairsShowThreeEventsWithImagesAndDatesAndOpenTheirDetail() throws Exception {
        openMainMenu();
        View fairs = openCurrentFairs();
        for (int image : new int[] {R.id.event_image1, R.id.event_image2, R.id.event_image3}) {
            // Each slot image is awaited separately; the lambda captures the loop's image id,
            // which is effectively final in each pass.
            waitFor("the images", 20, () -> ((ImageView) fairs.findViewById(image)).getDrawable() != null);
        }
        // the events with an image, by start date
        assertEquals("30-02-03 - 30-02-05", text(fairs, R.id.event_text2));

        // overlay1 is the clickable layer over the first slot, and it opens that event's detail
        // fragment.
        fairs.findViewById(R.id.overlay1).performClick();
        View detail = detail();
        // Only the text from the event name on is compared, so anything above it on the screen is
        // ignored.
        String shown = texts(detail);
        assertEquals("BAU\nTrade fair for architecture and building\n30-01-14 - 30-01-19\nMesse München\nwww.bau.example\n"
                + app.getString(R.string.LOC_MESSEGUIDE_EVENT_APP_LINK_TITLE) + "\nArchitecture, materials, systems\nTrade visitors\n",
                shown.substring(shown.indexOf("BAU")));
        detail.findViewById(R.id.webLink).performClick();
        // The started intent carries the web address with its scheme added, unlike the bare
        // address shown on screen.
        assertEquals("http://www.bau.example", shadowOf(menu).getNextStartedActivity().getDataString());
        // the detail the screen keeps is serializable, target group and all
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(
                EventBus.getDefault().getStickyEvent(EventDetailLoadedEvent.class).getEventDetail());
    }

    @Test
    public void cachedEventsAgeByTheDateAndTimeWhichARestartKeeps() {
        // A single default Event is enough, because only the time stored with the list is under
        // test.
        List<Event> events = Arrays.asList(new Event());
        PersistentStorageHandler.saveCachedEventList(app, events, "mmi");
        SharedPreferences cache = app.getSharedPreferences("KEY_OFFLINE_CACHE", 0);
        // The save time is stored under a key ending in the fair code; the default 0 makes a
        // missing key fail the one-minute check.
        long saved = cache.getLong("KEY_LAST_UPDATE_mmi", 0);
        assertTrue(Math.abs(System.currentTimeMillis() - saved) < 60000);
        assertNotNull(PersistentStorageHandler.getCachedEventList(app, true, "mmi"));

        // two days later: with a connection the list is loaded anew, without it the old one shows
        cache.edit().putLong("KEY_LAST_UPDATE_mmi", saved - 2 * 24 * 3600 * 1000L).commit();
        assertNull(PersistentStorageHandler.getCachedEventList(app, true, "mmi"));
        assertNotNull(PersistentStorageHandler.getCachedEventList(app, false, "mmi"));
    }

    @Test
    public void calendarListsOneFairsOrAllEventsAndHidesEmptyDetails() throws Exception {
        openMainMenu();
        openCurrentFairs().findViewById(R.id.Calender).performClick();
        ListView locations = list(MesseGuideFairListFragment.class, R.id.simplelist);
        // Three fair locations are listed; the chosen one shows two events, with name and date
        // lines alternating.
        assertEquals(3, locations.getCount());
        clickRow(locations, "MESSE MÜNCHEN");
        ListView events = calendar();
        assertEquals("BAU\n30-01-14 - 30-01-19\nanalytica\n30-03-25 - 30-03-28\n", rows(events));

        clickRow(events, "analytica");
        View detail = detail();
        // analytica has no subtitle, target group or app link, so those views are GONE rather than
        // showing empty text.
        assertEquals(View.GONE, detail.findViewById(R.id.subtitle).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.target).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.appLink).getVisibility());

        // The three backs must end on the current fairs screen, because the all-fairs button is
        // tapped next.
        back();
        back();
        back();
        tap(MesseGuideCurrentFairsFragment.class, R.id.all_fairs);
        // All fairs give four events, against two for the single location.
        assertEquals(4, calendar().getCount());
    }

    @Test
    public void withOneCurrentFairTheOtherSlotsStayEmptyAndTheCalendarOfflineTellsItCannotLoad() throws Exception {
        openMainMenu();
        openCurrentFairs();
        back();
        // The first visit fills the cached image list; keeping only its first entry leaves one
        // fair with an image for the second visit.
        PersistentStorageHandler.saveCachedEventImageList(app, PersistentStorageHandler.getCachedEventImageList(app, true).subList(0, 1));
        tap(MesseGuideMainMenuFragment.class, R.id.current_fairs);
        // The reopen is awaited through the dialog closing, because openCurrentFairs waits for a
        // third slot's text that stays empty here.
        waitFor("the current fairs", 20, () -> !dialog().isShowing());
        assertEquals("", text(screen(MesseGuideCurrentFairsFragment.class), R.id.event_text2));
        tap(MesseGuideCurrentFairsFragment.class, R.id.overlay2); // an empty slot opens nothing
        tap(MesseGuideCurrentFairsFragment.class, R.id.Calender);
        ListView locations = list(MesseGuideFairListFragment.class, R.id.simplelist);
        // Going offline only after the location list is shown makes the calendar's load fail, and
        // the cannot-load alert must appear.
        setOnline(false);
        clickRow(locations, "MESSE MÜNCHEN");
        shown(MesseGuideEventCalendarFragment.class);
        assertEquals(app.getString(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG),
                shadowOf(waitForDialog(AlertDialog.class, null)).getMessage().toString());
    }

    @Test
    public void newsListLeadsToTheArticleWithItsTextAndLink() throws Exception {
        openMainMenu();
        tap(MesseGuideMainMenuFragment.class, R.id.news);
        // newest first
        assertEquals("Hall C7 opens for BAU\n30-01-05\nShuttle buses from the airport\n29-12-20\n", rows(news()));

        clickRow(news(), "Hall C7");
        View article = article();
        assertEquals("30-01-05", text(article, R.id.date));
        // The article text keeps its blank line between paragraphs.
        assertEquals("The new hall C7 adds 10,000 square metres of space.\n\nIt opens with BAU in January.", text(article, R.id.text));
        article.findViewById(R.id.url).performClick();
        assertEquals("http://www.fair-portal.example/news/hall-c7.html", shadowOf(menu).getNextStartedActivity().getDataString());

        // an article that is only a title shows no text
        back();
        clickRow(news(), "Shuttle");
        assertEquals(View.GONE, article().findViewById(R.id.text).getVisibility());
    }

    @Test
    public void offlineOrWithTheServerDownTheNewsOnlyTellTheyCannotLoad() throws Exception {
        openMainMenu();
        setOnline(false);
        tap(MesseGuideMainMenuFragment.class, R.id.news);
        // Offline, the news tap shows the alert while the main menu stays; both are checked before
        // the alert is dismissed.
        AlertDialog offline = dialog();
        String cannot = app.getString(R.string.LOC_MESSEGUIDE_CANT_LOAD_NEW_DATA_MSG);
        assertEquals(cannot, shadowOf(offline).getMessage().toString());
        shown(MesseGuideMainMenuFragment.class);
        press(offline, AlertDialog.BUTTON_POSITIVE);

        setOnline(true);
        // With the server failing, the news screen still opens, and the same message appears in a
        // second alert.
        server.setFailing(true);
        tap(MesseGuideMainMenuFragment.class, R.id.news);
        shown(MesseGuideNewsFragment.class);
        AlertDialog failed = waitForDialog(AlertDialog.class, offline);
        assertEquals(cannot, shadowOf(failed).getMessage().toString());

        // an answer without the news keys: a data error
        press(failed, AlertDialog.BUTTON_POSITIVE);
        back();
        ServerSocket keyless = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The thread reads each request head up to its blank line and answers 200 with the
        // two-byte body {}. Closing the server socket makes accept throw; the catch swallows that,
        // and the loop condition then ends the thread.
        new Thread(() -> {
            while (!keyless.isClosed()) {
                try (Socket socket = keyless.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    for (String line = request.readLine(); line != null && line.length() > 0; line = request.readLine()) {
                        // the request's head
                    }
                    // Content-Length 2 matches the body {}, and Connection: close tells the client
                    // that nothing more comes on this socket.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes());
                } catch (IOException e) {
                    // closed
                }
            }
        }).start();
        // Setting Java's http.proxyPort to the local socket's port routes the news request there.
        System.setProperty("http.proxyPort", String.valueOf(keyless.getLocalPort()));
        tap(MesseGuideMainMenuFragment.class, R.id.news);
        // The data error is a toast, not an alert, so the wait compares the latest toast text with
        // the data_error string.
        waitFor("the data error", 20, () -> app.getString(R.string.data_error).equals(ShadowToast.getTextOfLatestToast()));
        keyless.close();
    }

    private View openCurrentFairs() throws Exception {
        tap(MesseGuideMainMenuFragment.class, R.id.current_fairs);
        View fairs = screen(MesseGuideCurrentFairsFragment.class);
        // The wait needs a third event's text, so it only ends on screens that fill all three
        // slots.
        waitFor("the current fairs", 20, () -> text(fairs, R.id.event_text3).length() > 0);
        return fairs;
    }

    private ListView calendar() throws Exception {
        ListView events = list(MesseGuideEventCalendarFragment.class, R.id.simplelist);
        // The calendar's adapter stays null until its events have loaded.
        waitFor("the events", 20, () -> events.getAdapter() != null);
        return events;
    }

    private View detail() throws Exception {
        View detail = screen(MesseGuideEventDetailFragment.class);
        waitFor("the event detail", 20, () -> text(detail, R.id.date).length() > 0);
        return detail;
    }

    private ListView news() throws Exception {
        ListView news = list(MesseGuideNewsFragment.class, R.id.simplelist);
        // Both an adapter and at least one row are required, because callers read and tap the news
        // rows at once.
        waitFor("the news", 20, () -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        return news;
    }

    private View article() throws Exception {
        View article = screen(MesseGuideNewsDetailFragment.class);
        // The article counts as shown once its title is set.
        waitFor("the article", 20, () -> text(article, R.id.title).length() > 0);
        return article;
    }
}
