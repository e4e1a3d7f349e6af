/*
 * Runs one of a MissionTaskItem's two runnables on click: kind 0 runs secondaryListener, and any
 * other kind runs listener.
 */
package app.missions;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    public final MissionTaskItem owner;
    public RunnableClickListener(MissionTaskItem owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                this.owner.secondaryListener.run();
                return;
            default:
                this.owner.listener.run();
        }
    }
}
