/*
 * Tests the screens reached from the drawer. Each test logs in through AppRun, picks a screen,
 * then reads its views, list rows built straight from the adapters, and icons by the resource they
 * were created from. Several tests edit the saved profile before picking a screen, so that a
 * refresh visibly brings back the server's data. The flipper tests page with the arrow buttons and
 * check that each end hides the arrow leading past it.
 */
package com.cydezo.mbpartner;

import static com.cydezo.mbpartner.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The drawer, invoices, card operations, income history, payments. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * getCreatedFromResId gives the drawable resource an image was set from, so icons compare as
     * resource ids.
     */
    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Builds the row straight from the adapter with no recycled view, so a row can be checked
        // whether or not it is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void drawerOpensFromNavButtonAndHomeAndPlacesThePickedScreen() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.navButton).performClick();
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The menu is used directly instead of through pick, so the drawer's state can be asserted
        // between the steps.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_card, 0);
        settle(main);
        // Picking an item closes the drawer and places its fragment in content_frame.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(content(main) instanceof AccountListFragment);

        // The toolbar's home item opens the drawer as well.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void invoicesShowCategoryStateAndAmount() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        assertTrue(pick(main, R.id.nav_invoices) instanceof ExpenseListFragment);
        ListView list = main.findViewById(R.id.list);
        // This account has three invoices, one in each state; each row pairs a category icon, a
        // state text and a state icon.
        assertEquals(3, list.getCount());
        int[][] expected = {{R.drawable.ic_001_fuel, R.string.invoice_accepted, R.drawable.ic_check_circle_green_24dp},
                {R.drawable.ic_009_car_service, R.string.invoice_processing, R.drawable.ic_timelapse_blue_24dp},
                {R.drawable.ic_004_maintenance, R.string.invoice_rejected, R.drawable.ic_baseline_error_24_red}};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(expected[i][0], icon(row, R.id.imageViewIcon));
            assertEquals(main.getString(expected[i][1]), text(row, R.id.textViewState));
            assertEquals(expected[i][2], icon(row, R.id.imageView2));
        }
        assertEquals("Zakup paliwa", text(row(list, 0), R.id.textViewHeader));
        assertEquals("123.0 zł", text(row(list, 0), R.id.textViewValue));
    }

    @Test
    public void cardOperationsShowEachPurchaseAndRefreshShowsNewData() throws Exception {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        UserProfile older = UserProfile.loadFromFile(main);
        // With the third operation removed from the saved profile, the list first shows two rows,
        // and the later return to three proves the refresh reloaded from the server.
        older.getOperations().remove(2);
        older.save(main);
        AccountListFragment screen = (AccountListFragment) pick(main, R.id.nav_card);
        ListView list = main.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View circleK = row(list, 1);
        // A card operation's row shows its merchant icon, description, amount and date.
        assertEquals(R.drawable.circlek, icon(circleK, R.id.imageViewIcon));
        assertEquals("PŁYN DO SPRYSKIWACZY", text(circleK, R.id.textViewState));
        assertEquals("35.0 zł", text(circleK, R.id.textViewValue));
        assertEquals("2026-12-05", text(circleK, R.id.textViewInfo));

        screen.onRefresh();
        until(() -> list.getCount() == 3);
        // The restored third row uses ic_date_range_black_24dp as its icon.
        assertEquals(R.drawable.ic_date_range_black_24dp, icon(row(list, 2), R.id.imageViewIcon));
    }

    @Test
    public void incomeHistoryPagesThroughIncomesAndHidesTheEndButtons() {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        View root = pick(main, R.id.nav_history).getView();
        AdapterViewFlipper flipper = root.findViewById(R.id.flipper);
        View previous = root.findViewById(R.id.imageButton4), next = root.findViewById(R.id.imageButton5);
        // The history opens on its last page, so the next arrow starts hidden.
        assertEquals("329.5 zł", text(root, R.id.textView53));
        assertEquals("2026-12-07", text(root, R.id.textViewDate));
        assertEquals(R.drawable.glovo, icon(flipper.getCurrentView(), R.id.imageView10));
        assertEquals(View.INVISIBLE, next.getVisibility());

        previous.performClick();
        settle(main);
        assertEquals("820.5 zł", text(root, R.id.textView53));
        // Older pages show a date range instead of a single day, and both arrows show in the
        // middle.
        assertEquals("2026-11-30 - 2026-12-06", text(root, R.id.textViewDate));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());
        View page = flipper.getCurrentView();
        assertEquals(R.drawable.bolt, icon(page, R.id.imageView10));
        // Each page lists its own elements in a ListView of its own.
        ListView elements = page.findViewById(R.id.elementsList);
        assertEquals("Przejazdy", text(row(elements, 0), R.id.textViewDescription));
        assertEquals("950.5 zł", text(row(elements, 1), R.id.textViewInfo));

        previous.performClick();
        settle(main);
        assertEquals(R.drawable.uber, icon(flipper.getCurrentView(), R.id.imageView10));
        // On the first page the previous arrow hides.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        // A sync keeps the pages in the order first shown.
        File saved = main.getFileStreamPath("profile.mb");
        // Deleting the file and refreshing waits for a fresh save and the spinner stopping. The
        // flipper keeps its position, now showing the synced amount 1300.0.
        assertTrue(saved.delete());
        ((IncomeFlipperFragment) content(main)).onRefresh();
        until(() -> saved.exists() && !((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());
        assertEquals("1300.0 zł", text(root, R.id.textView53));
        assertEquals(R.drawable.uber, icon(flipper.getCurrentView(), R.id.imageView10));
        next.performClick();
        assertEquals("820.5 zł", text(root, R.id.textView53));

        // Each page's help button opens a web page.
        flipper.getCurrentView().findViewById(R.id.buttonHelp).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://helpdesk.example/"));
    }

    @Test
    public void paymentsShowDatePaidStateAndElementsAndFollowASync() throws Exception {
        ActivityMain main = loggedIn(JAN, "kierowca1");
        UserProfile older = UserProfile.loadFromFile(main);
        // Dropping the second payment leaves one page, so both arrows start hidden.
        older.getPayments().remove(1);
        older.save(main);
        PaymentFlipperFragment screen = (PaymentFlipperFragment) pick(main, R.id.nav_payments);
        View root = screen.getView(), previous = root.findViewById(R.id.imageButton4), next = root.findViewById(R.id.imageButton5);
        AdapterViewFlipper flipper = root.findViewById(R.id.flipper);
        assertEquals("790.25 zł", text(root, R.id.textView53));
        assertEquals("7 Dec 2026", text(root, R.id.textViewDate));
        assertEquals(R.drawable.ic_timelapse_blue_24dp, icon(root, R.id.imageView7));
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // That payment has three elements.
        assertEquals(3, ((ListView) flipper.getCurrentView().findViewById(R.id.elementsList)).getAdapter().getCount());

        // The sync brings the older payment; the flipper stays on its first page, now that one.
        screen.onRefresh();
        // Waits for two pages and for the refresh to end, so the checks below read the finished
        // state.
        until(() -> flipper.getAdapter().getCount() == 2 && !((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing());
        // The flipper stays at position 0, which now holds the older payment, so previous hides
        // and next shows.
        assertEquals("30 Nov 2026", text(root, R.id.textViewDate));
        assertEquals(R.drawable.ic_check_circle_green_24dp, icon(root, R.id.imageView7));
        assertEquals(View.INVISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("1250.0 zł", text(row(flipper.getCurrentView().findViewById(R.id.elementsList), 1), R.id.textViewInfo));
        next.performClick();
        settle(main);
        assertEquals("790.25 zł", text(root, R.id.textView53));
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void anEmptyHistoryShowsDashesAndNoButtons() {
        // This account has no income history, so the amount and date show dashes and neither arrow
        // shows.
        ActivityMain main = loggedIn(ANNA, "kierowca2");
        View root = pick(main, R.id.nav_history).getView();
        assertEquals("--", text(root, R.id.textView53));
        assertEquals("--", text(root, R.id.textViewDate));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.imageButton4).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.imageButton5).getVisibility());
    }
}
