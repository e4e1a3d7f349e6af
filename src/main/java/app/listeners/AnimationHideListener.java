package app.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.nortedor.mpost.ui2.frm_material_borrower;

public final class AnimationHideListener implements Animation.AnimationListener {
    public final frm_material_borrower owner;

    public AnimationHideListener(frm_material_borrower owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The panel leaves the layout only when the animation ends, so it stays visible while the
        // animation runs.
        owner.drawerPanel.setVisibility(View.GONE);
    }
}
