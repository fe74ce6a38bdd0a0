/*
 * Checks the SDK's analytics store against a fresh database. Content views come back in insert
 * order, with their type, their id and a start time no earlier than the test began. A creation
 * built from an SDK response comes back with its text, sticker and filter items in that order.
 * Each test ends by clearing what it stored and checking that the store then reads back empty.
 */
package com.nordeno.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.RectF;

import com.nordeno.android.sdk.db.ContentView;
import com.nordeno.android.sdk.db.Creation;
import com.nordeno.android.sdk.db.ItemCreation;
import com.nordeno.android.sdk.models.SDKResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's analytics store (greenDAO on SQLite): content views and creations are kept until the
 * analytics task clears them after sending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NordenoAnalyticServiceTest {

    private NordenoAnalyticService service;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        // Drops the database file before init so rows from an earlier run cannot be read back; the
        // service comes from getInstance and may be shared across tests, so init is called again
        // each time.
        context.deleteDatabase("ANALYTIC_DB");
        service = NordenoAnalyticService.getInstance();
        service.init(context);
    }

    @Test
    public void contentViewsAreStoredThenCleared() {
        // Taken before the adds, so every stored start time must be at least this value.
        long before = System.currentTimeMillis();
        service.addContentView("nordeno", "nordeno/stickers01/3");
        service.addContentView("swift", "swift/cats/1");

        List<ContentView> views = service.getContentViews();
        assertEquals(2, views.size());
        assertEquals("nordeno", views.get(0).getType());
        assertEquals("nordeno/stickers01/3", views.get(0).getId());
        assertEquals("swift/cats/1", views.get(1).getId());
        assertTrue(views.get(0).getStartContentViewTime() >= before);

        service.clearContentViews();
        assertTrue(service.getContentViews().isEmpty());
    }

    @Test
    public void aCreationKeepsItsItemsInOrderAcrossReads() {
        SDKResponse response = new SDKResponse();
        response.addText("nordeno", "fonts/Roboto-Regular.ttf", "Roboto", "fonts/Roboto-Regular.ttf", new RectF(), 0f, 0, 0, "hello", 12f, 0);
        response.addSticker("nordeno", "nordeno/stickers01/1", "heart", "url", new RectF(), 0f);

        // One filter name is passed and the fifth list is empty, so besides the response's text
        // and sticker only one item is added.
        service.addCreation(response.getTexts(), response.getOverlays(), response.getStickers(),
                Collections.singletonList("GrayScale"), Collections.<String>emptyList());

        // Read back from the database, the creation finds its items through the session.
        List<Creation> creations = service.getCreations();
        assertEquals(1, creations.size());
        List<ItemCreation> items = creations.get(0).getItems();
        // Three items: one text, one sticker and one filter; the response's overlays add none,
        // since only a text and a sticker were put into it.
        assertEquals(3, items.size());
        // The text item is known by its text, while the sticker and the filter are known by their
        // names.
        assertEquals(Arrays.asList("hello", "heart", "GrayScale"),
                Arrays.asList(items.get(0).getId(), items.get(1).getId(), items.get(2).getId()));
        assertEquals(Arrays.asList("text", "sticker", "filter"),
                Arrays.asList(items.get(0).getType(), items.get(1).getType(), items.get(2).getType()));

        service.clearCreation();
        assertTrue(service.getCreations().isEmpty());
    }
}
