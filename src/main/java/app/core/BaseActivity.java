/*
 * Gives screens one place to install a Toolbar as the support action bar. It also offers a small
 * wrapper exposing only the calls they use: show, the home and up buttons, title visibility and
 * title text.
 */
package app.core;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * Base of the store's screens: an AppCompat activity whose toolbar serves as its action bar.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Makes the given toolbar this screen's action bar. */
    public void setActionBarToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** The action bar set by {@link #setActionBarToolbar(Toolbar)}. */
    public ToolbarActionBar getToolbarActionBar() {
        // Wraps whatever bar AppCompat holds at call time in a new object. When no toolbar was set
        // and the theme supplies no bar, the wrapped bar is null and every wrapper call throws
        // NullPointerException.
        return new ToolbarActionBar(getSupportActionBar());
    }

    /** The calls the screens make on their toolbar's action bar. */
    public static final class ToolbarActionBar {

        private final ActionBar actionBar;

        ToolbarActionBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void show() {
            actionBar.show();
        }

        public void setHomeAsUpEnabled(boolean enabled) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }

        public void setHomeEnabled(boolean enabled) {
            actionBar.setHomeButtonEnabled(enabled);
        }

        public void setShowTitle(boolean shown) {
            actionBar.setDisplayShowTitleEnabled(shown);
        }

        public void setTitle(String title) {
            actionBar.setTitle(title);
        }
    }
}
