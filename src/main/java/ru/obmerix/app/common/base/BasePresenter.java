/*
 * Base presenter whose subclass draws the view in updateView. setModel and bindView each try to
 * trigger it, so whichever arrives second causes the redraw. After unbindView, no redraw happens
 * until the next bind.
 */
package ru.obmerix.app.common.base;

import java.lang.ref.WeakReference;

/**
 * Holds a model and a weakly referenced view; updateView runs once both are set.
 */
public abstract class BasePresenter<V, M> {
    private M model;

    /**
     * The reference is weak, so the presenter does not keep a destroyed view alive; view() returns
     * null once the view is collected.
     */
    private WeakReference<V> view;

    public M getModel() {
        return model;
    }

    public void setModel(M model) {
        this.model = model;
        if (setupDone()) {
            updateView();
        }
    }

    public void bindView(V view) {
        this.view = new WeakReference<>(view);
        if (setupDone()) {
            updateView();
        }
    }

    public void unbindView() {
        this.view = null;
    }

    protected V view() {
        return view == null ? null : view.get();
    }

    protected abstract void updateView();

    protected boolean setupDone() {
        return view() != null && model != null;
    }
}
