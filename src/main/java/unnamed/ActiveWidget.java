package unnamed;

/**
 * Widget that can be switched on and off by enabled flag.
 */
public abstract class ActiveWidget extends FramedWidget {
    protected boolean enabled = true;

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }
}
