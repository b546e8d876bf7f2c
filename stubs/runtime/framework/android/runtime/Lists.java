// Stand-in for the missing runtime library: what the lists share. A list asks its factory for each
// row, shows the count it is given and reports item clicks with the row and its position.
package framework.android.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public interface Lists extends ActionItem {

    interface ViewFactory<V extends BaseView> { V dispatch(int position, V convertView); }
    interface ItemFactory extends ViewFactory<BaseView> {}
    interface OnCreateItem extends ViewFactory<BaseView> {}
    interface OnCreateItemListener extends ViewFactory<BaseView> {}
    interface ItemCreator extends ViewFactory<BaseView> {}
    interface ItemViewFactory extends ViewFactory<BaseView> {}
    interface CreateViewListener extends ViewFactory<CustomComponent> {}
    interface ItemClickListener extends framework.android.runtime.ItemClickListener.Callback<ViewComponent> {}

    /** The rows: a count and the factory that builds each one. */
    class Rows extends BaseAdapter {
        int count;
        int max = -1;
        int itemHeight;
        ViewFactory<BaseView> factory;

        @Override public int getCount() { return factory == null ? 0 : max < 0 ? count : Math.min(count, max); }
        @Override public Object getItem(int position) { return position; }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseView row = factory.dispatch(position, (BaseView) convertView);
            if (itemHeight > 0) row.setLayoutParams(new AbsListView.LayoutParams(-1, itemHeight));
            return row;
        }
    }

    Rows rows();

    @SuppressWarnings("unchecked")
    default void setViewFactory(ViewFactory<? extends BaseView> factory) {
        rows().factory = (ViewFactory<BaseView>) factory;
        rows().notifyDataSetChanged();
    }
    default void setItemFactory(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }
    default void setOnCreateItemListener(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }
    default void setItemCreator(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }
    default void setItemViewFactory(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }
    default void setOnCreateItem(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }
    default void setOnCreateViewListener(ViewFactory<? extends BaseView> factory) { setViewFactory(factory); }

    default void setItemCount(int count) {
        rows().count = count;
        rows().notifyDataSetChanged();
    }
    default void setCount(int count) { setItemCount(count); }
    default void setDisplayCount(int count) { setItemCount(count); }

    /** At most this many rows show; -1 for no limit. */
    default void setMaxCount(int max) {
        rows().max = max;
        rows().notifyDataSetChanged();
    }

    /** The height of every row. */
    default void setItemHeight(int height) {
        rows().itemHeight = height;
        rows().notifyDataSetChanged();
    }

    default void setSelectedPosition(int position) { ((AdapterView<?>) this).setSelection(position); }
    default void setCurrentPage(int position) { setSelectedPosition(position); }
    default void setOffset(int position) { setSelectedPosition(position); }
    default void setInitialIndex(int position) { setSelectedPosition(position); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    default void setItemClickListener(framework.android.runtime.ItemClickListener.Callback<?> callback) {
        ((AdapterView<?>) this).setOnItemClickListener((parent, row, position, id) ->
                ((framework.android.runtime.ItemClickListener.Callback) callback).dispatch((ActionItem) row, position));
    }
    default void setItemClickCallback(framework.android.runtime.ItemClickListener.Callback<?> callback) { setItemClickListener(callback); }
    default void setOnItemClickListener(framework.android.runtime.ItemClickListener.Callback<?> callback) { setItemClickListener(callback); }
}
