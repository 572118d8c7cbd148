/*
 * Abstract fragment base whose subclasses must supply a loadMethods hook.
 */
package app.home;

public abstract class BaseFormFragment extends BaseFragment {
    public abstract void loadMethods();
}
