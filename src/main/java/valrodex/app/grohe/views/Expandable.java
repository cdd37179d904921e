package valrodex.app.grohe.views;

/**
 * Contract for views that report expanding to a listener and can be collapsed from outside.
 */
public interface Expandable {
    interface ViewExpandListener {
        void onViewExpand(Expandable view);
    }

    boolean isExpanded();
    void collapse();
    void addViewExpandListener(ViewExpandListener listener);
}
