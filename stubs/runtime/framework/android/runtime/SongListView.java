// Stand-in for the missing runtime library: the grid list (a real GridView).
package framework.android.runtime;

import android.content.Context;
import android.widget.GridView;

public class SongListView extends GridView implements Lists {
    private final Rows rows = new Rows();

    public SongListView(Context context) {
        super(context);
        setAdapter(rows);
    }

    @Override
    public Rows rows() { return rows; }

    public void setColumns(int columns) { setNumColumns(columns); }
}
