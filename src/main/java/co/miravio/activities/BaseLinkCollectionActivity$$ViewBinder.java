/*
 * ButterKnife binder that fills the three @Bind view fields of BaseLinkCollectionActivity from its
 * layout and clears them again on unbind.
 */
package co.miravio.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.miravio.R;

public class BaseLinkCollectionActivity$$ViewBinder<T extends BaseLinkCollectionActivity> implements ButterKnife.ViewBinder<T> {
    @Override // butterknife.ButterKnife.ViewBinder
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails, naming the quoted field, if the id is missing; castView checks
        // that the view has the field's type before the assignment.
        target.cardsHolder = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.link_card_holder, "field 'cardsHolder'"), R.id.link_card_holder, "field 'cardsHolder'");
        target.bottomMenu = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.bottom_menu, "field 'bottomMenu'"), R.id.bottom_menu, "field 'bottomMenu'");
        target.noItemsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.no_items_text, "field 'noItemsText'"), R.id.no_items_text, "field 'noItemsText'");
    }

    @Override // butterknife.ButterKnife.ViewBinder
    public void unbind(T target) {
        // Nulling the fields drops the activity's references to the views once it is unbound.
        target.cardsHolder = null;
        target.bottomMenu = null;
        target.noItemsText = null;
    }
}
