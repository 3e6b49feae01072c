/*
 * Abstract BaseItem whose subclasses supply the text, icon and element list a view reads, with a
 * listener callback for reporting a changed model.
 */
package app.core;

import java.util.List;

public abstract class ItemModel extends BaseItem {

    public abstract CharSequence getDescription();

    public abstract BaseItem.Element getIcon();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSecondaryText();

    public abstract CharSequence getFooter();

    public abstract List<BaseItem.Element> getItems();

    public interface ModelListener {
        void onModelChanged(ItemModel model);
    }
}
