package aconnect.lw.ui.root;

/**
 * Интерфейс для взаимодействия с {@link RootActivity}
 */
public interface IRootActivity {
    /**
     * Lets a screen lock or unlock the side menu, or open it.
     */
    void setDrawersEnabled(boolean enabled);

    void openDrawers();
}
