// Stand-in for the host (Forge), written for DoggieCasterHud: the base of every event; some can be canceled.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() {
        return false;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type " + getClass().getName());
        }
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return this.canceled;
    }
}
