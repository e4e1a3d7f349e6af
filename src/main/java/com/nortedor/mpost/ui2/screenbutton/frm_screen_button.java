/*
 * Shows a toggle button and two reveal panels. A tap on the toggle opens one panel with a circular
 * reveal, choosing the first with a probability read from persistent configuration, and a tap on
 * an open panel closes it. The animating flag gates the two kinds of tap: it starts true,
 * showWithReveal's end listener clears it so the panel can be tapped, and hideWithReveal sets it
 * again so the toggle works once the panel is no longer visible. Both animations run for 200 ms
 * from the panel centre.
 */
package com.nortedor.mpost.ui2.screenbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealCompat;
import com.google.android.material.circularreveal.CircularRevealFrameLayout;

import app.listeners.StatusBarActivity;
import app.ids.StringIds;
import app.util.ServiceLocator;

import com.nortedor.mpost.R;

import java.util.Random;

public class frm_screen_button extends StatusBarActivity {

    public static final int defaultMode = 0;

    public CircularRevealFrameLayout firstPanel;
    public CircularRevealFrameLayout secondPanel;
    public View toggleButton;

    public Random random;
    /**
     * True while the toggle may open a panel, which is at start and from the beginning of a hide
     * onward. False once a reveal has finished and the shown panel can be tapped closed.
     */
    public boolean animating;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mpost_screen_button);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_screen_button);

        firstPanel = (CircularRevealFrameLayout) findViewById(R.id.first_panel);
        secondPanel = (CircularRevealFrameLayout) findViewById(R.id.second_panel);
        toggleButton = findViewById(R.id.toggle_button);

        random = new Random();
        // Starting at true lets the first toggle tap open a panel.
        animating = true;

        toggleButton.setOnClickListener(new ScreenClickListener(this, 0));

        // A single mode-1 listener serves both panels and receives the tapped panel as its view
        // argument.
        ScreenClickListener panelListener = new ScreenClickListener(this, 1);
        firstPanel.setOnClickListener(panelListener);
        secondPanel.setOnClickListener(panelListener);
    }

    @Override
    public final void onPopupClick(View anchor) {
        onBackPressed();
    }

    public final void hideWithReveal(CircularRevealFrameLayout panel) {
        // Set before the animation starts, so further panel taps are ignored. The toggle works
        // again only after HideOnEndListener has made the panel INVISIBLE.
        animating = true;
        // The radius shrinks from the full diagonal to 0 around the centre. For example, a 300x400
        // panel starts at hypot = 500, which is more than the 250 needed to cover it from the
        // centre.
        Animator anim = CircularRevealCompat.createCircularReveal(panel, panel.getWidth() / 2, panel.getHeight() / 2, (int) Math.hypot(panel.getWidth(), panel.getHeight()), 0.0f);
        anim.setDuration(200L);
        anim.addListener(new HideOnEndListener(panel));
        anim.start();
    }

    public final void showWithReveal(CircularRevealFrameLayout panel) {
        Animator anim = CircularRevealCompat.createCircularReveal(panel, panel.getWidth() / 2, panel.getHeight() / 2, 0.0f, (int) Math.hypot(panel.getWidth(), panel.getHeight()));
        anim.setDuration(200L);
        // The panel must be VISIBLE while the reveal runs. This also makes the toggle's visibility
        // check fail, so a second tap cannot open the other panel.
        panel.setVisibility(View.VISIBLE);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only from this point can the shown panel be tapped closed.
                animating = false;
            }
        });
        anim.start();
    }

    /**
     * Mode 0 is the screening button: while no panel is shown, it reveals the first panel with
     * SCREENING_RATE_PERCENT percent chance and the second one otherwise. Mode 1 hides a shown
     * panel once its reveal has ended.
     */
    public static final class ScreenClickListener implements View.OnClickListener {
        public final frm_screen_button activity;
        public final int mode;

        public ScreenClickListener(frm_screen_button activity, int mode) {
            this.activity = activity;
            this.mode = mode;
        }

        @Override
        public final void onClick(View view) {
            frm_screen_button screen = this.activity;
            if (mode == 0) {
                // All three conditions must hold, so taps do nothing while a panel is open or
                // until a hide has finished.
                if (screen.animating && screen.firstPanel.getVisibility() != View.VISIBLE && screen.secondPanel.getVisibility() != View.VISIBLE) {
                    float rate = ServiceLocator.persistentConfig.getFloat(screen, "SCREENING_RATE_PERCENT");
                    // Example: with rate 30, nextFloat 0.12 gives 12 < 30 and picks the first
                    // panel, while 0.45 gives 45 and picks the second. Because the product lies in
                    // [0, 100), a rate of 0 or less always picks the second panel and 100 or more
                    // always picks the first.
                    screen.showWithReveal(screen.random.nextFloat() * 100.0f < rate ? screen.firstPanel : screen.secondPanel);
                }
            } else if (!screen.animating) {
                // The cast depends on this mode being attached only to the two panels, which is
                // how onCreate sets it up.
                screen.hideWithReveal((CircularRevealFrameLayout) view);
            }
        }
    }
}
