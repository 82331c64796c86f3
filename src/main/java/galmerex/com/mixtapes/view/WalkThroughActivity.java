/*
 * Shows the walkthrough only on first launch: when the preference flag is already set, it opens
 * HomeActivity and finishes before any layout is set, and the return keeps setup from going on.
 * Otherwise it sets the flag before showing anything, so a walkthrough left halfway is not shown
 * again.
 */
package galmerex.com.mixtapes.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.view.fragment.WalkThroughFragment;

public class WalkThroughActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences preferences = new AppPreferences(this);
        if (preferences.isWalkthroughShown()) {
            openHome();
            finish();
            return;
        }
        preferences.setWalkthroughShown(true);
        setContentView(R.layout.activity_walkthrough);
        // After recreation the fragment manager restores the fragment it already had, so the first
        // page is added only on a fresh start.
        if (savedInstanceState == null) {
            addFirstFragment();
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    public void addFirstFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new WalkThroughFragment());
        transaction.commit();
    }
}
