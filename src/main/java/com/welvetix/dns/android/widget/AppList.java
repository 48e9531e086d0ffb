/*
 * RecyclerView that lists apps sorted case-insensitively by label and lets the user select rows
 * while an action mode is active. Rows live in a SortedList inside the inner adapter, whose
 * callback forwards each insert, remove, move and change to the adapter's notify methods, so
 * changing the list updates the rows. Selection is a flag on each AppItem: tapping a row flips it
 * and reports to AppListListener, while selectAll, setActionMode(null) and takeSelectedApps change
 * many flags in one batch. Checkboxes are shown only while an action mode is set.
 */
package com.welvetix.dns.android.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.util.SortedList;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvetix.dns.application.AppDto;
import com.welvetix.dns.free.R;

import java.util.ArrayList;
import java.util.List;

public class AppList extends RecyclerView {
  /**
   * Field initializers run after the super constructor, so getContext() is already available here.
   */
  private final PackageManager packageManager = getContext().getPackageManager();
  private final SimpleItemRecyclerViewAdapter adapter = new SimpleItemRecyclerViewAdapter();

  private ActionMode actionMode;
  private AppListListener listener;

  public AppList(Context context) {
    this(context, null);
  }

  public AppList(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AppList(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // The adapter is created once and kept for the view's lifetime; every public method works
    // through it.
    setAdapter(adapter);
  }

  /**
   * Unlike selectAll, this does not notify the listener.
   */
  private void deselectAll() {
    adapter.clearSelection();
  }

  public void selectAll() {
    adapter.selectAll();
    if (listener != null) {
      listener.onSelectionChanged();
    }
  }

  public void addApps(List<AppDto> apps) {
    for (AppDto app : apps) {
      adapter.addItem(new AppItem(app));
    }
  }

  public int getAppCount() {
    return adapter.getItemCount();
  }

  /**
   * Counts by scanning every item's flag; for example flags false, true, true give 2.
   */
  public int getSelectedCount() {
    int selectedCount = 0;
    SortedList<AppItem> items = adapter.getItems();
    for (int i = 0; i < items.size(); i ++) {
      if (adapter.getItem(i).selected) {
        selectedCount += 1;
      }
    }
    return selectedCount;
  }

  /**
   * Ending the action mode (null) clears all selection; notifyDataSetChanged then rebinds every
   * row so checkbox visibility follows the new mode.
   */
  public void setActionMode(ActionMode actionMode) {
    this.actionMode = actionMode;
    if (this.actionMode == null) {
      deselectAll();
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * A null list just empties the items; otherwise clear and re-add run inside one batch so
   * SortedList can merge their notifications into fewer adapter updates.
   */
  public void setApps(List<AppDto> applications) {
    SortedList<AppItem> items = adapter.getItems();
    if (applications == null) {
      items.clear();
    } else {
      items.beginBatchedUpdates();
      items.clear();
      addApps(applications);
      items.endBatchedUpdates();
    }
  }

  public void setListener(AppListListener appListener) {
    this.listener = appListener;
  }

  /**
   * Removes the selected items from the list and returns their AppDtos in the list's label order.
   */
  public List<AppDto> takeSelectedApps() {
    List<AppItem> items = adapter.takeSelectedItems();
    List<AppDto> apps = new ArrayList<>();
    for (AppItem item : items) {
      apps.add(item.app);
    }
    return apps;
  }

  /**
   * onSelectionChanged is called only from selectAll; onAppToggled is called on each row tap.
   */
  public interface AppListListener {
    void onSelectionChanged();
    void onAppToggled(AppDto app);
  }

  public class SimpleItemRecyclerViewAdapter
          extends RecyclerView.Adapter {

    /**
     * Ordering uses the label, identity uses the app name, and content equality also compares the
     * selected flag, so a selection change counts as a content change.
     */
    private final SortedList<AppItem> items = new SortedList<>(AppItem.class, new SortedList.Callback<AppItem>() {
      @Override
      public int compare(AppItem o1, AppItem o2) {
        return o1.app.label.compareToIgnoreCase(o2.app.label);
      }

      @Override
      public boolean areItemsTheSame(AppItem item1, AppItem item2) {
        return item1.app.name.equals(item2.app.name);
      }

      @Override
      public boolean areContentsTheSame(AppItem oldItem, AppItem newItem) {
        return oldItem.app.name.equals(newItem.app.name) && oldItem.selected == newItem.selected;
      }

      @Override
      public void onInserted(int position, int count) {
        SimpleItemRecyclerViewAdapter.this.notifyItemRangeInserted(position, count);
      }

      @Override
      public void onRemoved(int position, int count) {
        SimpleItemRecyclerViewAdapter.this.notifyItemRangeRemoved(position, count);
      }

      @Override
      public void onMoved(int fromPosition, int toPosition) {
        SimpleItemRecyclerViewAdapter.this.notifyItemMoved(fromPosition, toPosition);
      }

      @Override
      public void onChanged(int position, int count) {
        SimpleItemRecyclerViewAdapter.this.notifyItemRangeChanged(position, count);
      }


    });

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.row_app, parent, false);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItemViewHolder((ViewHolder) holder, position);
    }

    /**
     * Every row has the same view type.
     */
    @Override
    public int getItemViewType(int position) { return 2; }

    /**
     * Rebuilds the row from the item each time, so the selected flag and action mode decide the
     * highlight and checkbox on every bind.
     */
    public void bindItemViewHolder(final ViewHolder holder, final int position) {
      holder.item = items.get(position);
      holder.itemView.setSelected(holder.item.selected);
      holder.mCheckbox.setChecked(holder.item.selected);
      if (actionMode == null) {
        holder.mCheckbox.setVisibility(View.GONE);
      } else {
        holder.mCheckbox.setVisibility(View.VISIBLE);
      }


      String packageLabel = null;
      Drawable iconDrawable = null;
      // If the app's resources or the icon resource cannot be found, both icon and label stay null
      // and the row shows an empty icon and first line.
      try {
        Resources resources = packageManager.getResourcesForApplication(holder.item.app.name);
        if (holder.item.app.icon != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The icon's scheme-specific part is parsed as a resource id in the app's own
            // resources; for example a part of 123 loads drawable 123; this branch uses the
            // overload that takes a theme, passed as null.
            iconDrawable = resources.getDrawable(Integer.parseInt(holder.item.app.icon.getSchemeSpecificPart()), null);
          } else {
            iconDrawable = resources.getDrawable(Integer.parseInt(holder.item.app.icon.getSchemeSpecificPart()));
          }
        }
        packageLabel = holder.item.app.label;
      } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
        // Ignored
      }
      holder.mIcon.setImageDrawable(iconDrawable);
      holder.mFirstTextView.setText(packageLabel);
      holder.mSecondTextView.setText(holder.item.app.name);

      // Each bind replaces the click listener; the tap flips the row's own selected state, mirrors
      // it into the checkbox and the item flag, then tells the listener, without notifying the
      // adapter.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          holder.itemView.setSelected(!holder.itemView.isSelected());
          holder.mCheckbox.setChecked(holder.itemView.isSelected());
          holder.item.selected = holder.itemView.isSelected();
          if (listener != null) {
            listener.onAppToggled(holder.item.app);
          }
        }
      });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.first_text_view) TextView mFirstTextView;
      @BindView(R.id.second_text_view) TextView mSecondTextView;
      @BindView(R.id.icon) ImageView mIcon;
      @BindView(R.id.included) AppCompatCheckBox mCheckbox;

      final View itemView;
      AppItem item;

      ViewHolder(View itemView) {
        super(itemView);
        // ButterKnife.bind fills the four annotated fields from itemView before the holder is
        // used.
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
      }
    }

    /**
     * After each flag change, updateItemAt at the same index lets SortedList report the row
     * through onChanged; the label is untouched, so no row moves.
     */
    void setAllSelected(boolean selected) {
      items.beginBatchedUpdates();
      for (int i = 0; i < items.size(); i++) {
        items.get(i).selected = selected;
        items.updateItemAt(i, items.get(i));
      }
      items.endBatchedUpdates();
    }

    void addItem(AppItem appItem) {
      items.add(appItem);
    }

    /**
     * After removing at i, later items shift down by one, so i-- makes the loop revisit that
     * index; with selected items at 1 and 2, removing 1 moves the other to 1, and the next pass
     * checks index 1 again.
     */
    List<AppItem> takeSelectedItems() {
      List<AppItem> selectedItems = new ArrayList<>();
      items.beginBatchedUpdates();
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).selected) {
          selectedItems.add(items.get(i));
          items.removeItemAt(i);
          i--;
        }
      }
      items.endBatchedUpdates();
      return selectedItems;
    }

    void selectAll() {
      setAllSelected(true);
    }

    void clearSelection() {
      setAllSelected(false);
    }

    SortedList<AppItem> getItems() {
      return items;
    }

    AppItem getItem(int index) {
      return items.get(index);
    }
  }

  /**
   * New items start unselected.
   */
  class AppItem {
    final AppDto app;
    boolean selected;

    AppItem(AppDto app) {
      this.app = app;
    }
  }
}
