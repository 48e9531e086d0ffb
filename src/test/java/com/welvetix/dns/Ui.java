/*
 * Static helpers that read and operate the screens the way a user sees them: server rows by their
 * text, drawer items, the latest dialog, the snackbar, toolbar menu items and visibility. They
 * find views by id at call time and keep no state, so tests must settle the Phone before calling
 * them for the screen to be current.
 */
package com.welvetix.dns;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetix.dns.free.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user reads and taps on the screens of the tests.
 */
final class Ui {

    private Ui() { }

    /**
     * Goes only through the rows that are children of the list; children without a first_text_view
     * are skipped.
     */
    static List<String> serverNames(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.server_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.first_text_view);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Clicks every row whose text equals the name, and does nothing when no row matches.
     */
    static void tapServer(Activity activity, String name) {
        ViewGroup list = activity.findViewById(R.id.server_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.first_text_view);
            if (row != null && name.equals(row.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
    }

    static void chooseInDrawer(Activity main, int item) {
        // Runs the drawer item's action straight from the navigation menu, without opening the
        // drawer.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is still showing, so dialogTitle() and press()
        // throw a NullPointerException when no dialog is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String dialogTitle() {
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
    }

    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // null when no snackbar is in the window.
        return text == null ? null : text.getText().toString();
    }

    static MenuItem menuItem(Activity activity, int id) {
        // The item is looked up in the toolbar's menu, so it is null until that menu has been
        // inflated.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
