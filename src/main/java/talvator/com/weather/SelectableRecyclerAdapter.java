/*
 * Base class for adapters that keep one selected index and share a Context and an optional theme
 * with their subclasses. The index starts at 0 until setSelectedValue is called, and subclasses
 * may also change it directly.
 */
package talvator.com.weather;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectableRecyclerAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected       int                  selectedValue;
    protected final Context              context;
    protected       WeatherAppTheme      WAT;

    SelectableRecyclerAdapter(Context context, WeatherAppTheme WAT) {
        super();
        this.context = context;
        this.WAT = WAT;
    }

    public void setSelectedValue(int selectedValue) {
        this.selectedValue = selectedValue;
    }

    public int getSelectedValue() {
        return this.selectedValue;
    }

}
