/*
 * Drives the main activity under Robolectric. Each test waits for the application's database, then
 * builds and sets up EToolActivity through an ActivityController, and waits until a fragment is
 * current. The tests then check fragment switching from the sliding menu, Back and home handling,
 * the action bar background on connectivity changes, and the menu rebuilt after a configuration
 * change. A menu item counts as highlighted when its background was inflated from a given drawable
 * resource. The action bar background is read from a private field of the framework's action bar
 * container.
 */
package com.welvibex.eTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.welvibex.eTool.fragment.CatalogFragment;
import com.welvibex.eTool.fragment.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** The main screen: the sliding menu, Back, the action bar. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The controller is kept so that a test can push a configuration change through the same
     * activity's lifecycle.
     */
    private ActivityController<EToolActivity> controller;
    private EToolActivity activity;

    @Before
    public void startApp() throws Exception {
        TestSupport.waitForDatabase();
        controller = Robolectric.buildActivity(EToolActivity.class).setup();
        activity = controller.get();
        // The first fragment can appear only after the main looper runs further, so waitFor idles
        // the looper until getCurrentFragment is non-null.
        TestSupport.waitFor(() -> activity.getCurrentFragment() != null);
    }

    private View menuItem(int id) {
        return activity.getSlidingMenu().getMenu().findViewById(id);
    }

    /**
     * A plain ColorDrawable background means not highlighted, and the check short-circuits before
     * its shadow is asked for a resource id. Any other background must have been created from
     * menu_bar_item_color_bg.
     */
    private boolean highlighted(View item) {
        Drawable background = item.getBackground();
        return !(background instanceof ColorDrawable) && shadowOf(background).getCreatedFromResId() == R.drawable.menu_bar_item_color_bg;
    }

    @Test
    public void opensOnCatalogWithTheMenuShownAndAPickSwitchesScreen() throws Exception {
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertTrue(highlighted(menuItem(R.id.menuBar_catalog_item)));

        // The click goes to the menu view itself, and the test waits for the new fragment to
        // become visible before checking that the menu closed and the highlight moved from catalog
        // to search.
        menuItem(R.id.menuBar_search_item).performClick();
        TestSupport.waitFor(() -> activity.getCurrentFragment().isVisible());
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertTrue(highlighted(menuItem(R.id.menuBar_search_item)));
        assertFalse(highlighted(menuItem(R.id.menuBar_catalog_item)));
        // the screen's analytics mark reaches the analytics stand-in
        assertTrue(ShadowLog.getLogsForTag("ATTag").get(ShadowLog.getLogsForTag("ATTag").size() - 1).msg.endsWith("p=Search&s2=0"));
    }

    @Test
    public void anItemWithoutAScreenKeepsTheCurrentOneShown() throws Exception {
        // selectSettings is given a throwaway View. The condition that is always true makes
        // waitFor idle the looper once, and the catalog fragment must still be current and visible
        // afterwards.
        activity.selectSettings(new View(activity));
        TestSupport.waitFor(() -> true);
        assertTrue(activity.getCurrentFragment() instanceof CatalogFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
    }

    @Test
    public void backOpensTheMenuThenFinishesAndHomeTogglesIt() {
        // Home toggles the menu: the first click hides the menu shown at start, the second shows
        // it, and the third hides it again, so Back starts from a closed menu.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        shadowOf(activity).clickMenuItem(android.R.id.home);

        // With the menu closed, the first Back opens it and leaves the activity running; the
        // second Back, with the menu shown, finishes the activity.
        pressBack();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    /**
     * A full key press is a down event followed by an up event, dispatched in that order.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The container is found by the framework's own id name, because the app's R has no such id.
     * Its mBackground field is read through reflection, and the drawable's shadow reports which
     * resource it was created from.
     */
    private int actionBarBackground() throws Exception {
        View container = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        Field field = container.getClass().getDeclaredField("mBackground");
        field.setAccessible(true);
        return shadowOf((Drawable) field.get(container)).getCreatedFromResId();
    }

    @Test
    public void connectivityBroadcastsSwitchTheActionBarBackground() throws Exception {
        assertEquals(R.drawable.sde_actionbar, actionBarBackground());
        // setNetwork sends the broadcast and idles the looper, so the background has already
        // switched when it is compared.
        TestSupport.setNetwork(activity, false);
        assertEquals(R.drawable.sde_actionbar_disconnected, actionBarBackground());
        TestSupport.setNetwork(activity, true);
        assertEquals(R.drawable.sde_actionbar, actionBarBackground());
    }

    /**
     * Keeping the old item view lets the test prove that the configuration change inflated a new
     * menu. The search highlight must still carry over to the new views.
     */
    @Test
    public void configurationChangeRebuildsTheMenuKeepingTheHighlight() throws Exception {
        menuItem(R.id.menuBar_search_item).performClick();
        View oldItem = menuItem(R.id.menuBar_search_item);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(landscape);
        assertTrue(menuItem(R.id.menuBar_search_item) != oldItem);
        assertTrue(highlighted(menuItem(R.id.menuBar_search_item)));
        assertFalse(highlighted(menuItem(R.id.menuBar_catalog_item)));
    }
}
