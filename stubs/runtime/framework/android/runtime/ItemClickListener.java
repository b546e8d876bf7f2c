// Stand-in for the missing runtime library: the item-click callbacks of the lists, which get the
// tapped row's component and its position.
package framework.android.runtime;

public interface ItemClickListener {
    interface Callback<V extends ActionItem> { void dispatch(V item, int index); }
    interface OnItemClick extends Callback<ActionItem> {}
    interface OnItemClickListener extends Callback<ActionItem> {}
    interface ItemClickCallback extends Callback<ActionItem> {}
}
