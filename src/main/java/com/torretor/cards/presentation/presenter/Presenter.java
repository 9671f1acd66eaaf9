/*
 * Base for presenters that turn a Model of type T into a view: getView creates an empty view under
 * a parent, and populate fills a view from a model using the stored context.
 */
package com.torretor.cards.presentation.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torretor.cards.presentation.model.Model;

public abstract class Presenter<T extends Model> {
    public Context context;

    public Presenter(Context context) {
        this.context = context;
    }

    public abstract View getView(ViewGroup parent);
    public abstract void populate(View view, T model);
}
