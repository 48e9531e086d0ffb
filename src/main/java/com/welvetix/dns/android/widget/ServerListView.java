/*
 * RecyclerView that shows a header row, one row per ServerDto and a footer row, and reports taps
 * on server rows to a ServerSelectListener. setServers copies the given list and builds a new
 * adapter that shares that copy with the view, so addServer and removeServer edit the shared list
 * and then notify the adapter at the list index plus one for the header. setServers must run
 * before addServer or removeServer, since until then both the list and the adapter are null.
 */
package com.welvetix.dns.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerListView extends RecyclerView {
  private SimpleItemRecyclerViewAdapter adapter;

  private ServerSelectListener listener;
  /**
   * Same list object the adapter reads, so edits here are seen by the adapter.
   */
  private List<ServerDto> servers;


  public ServerListView(Context context) {
    this(context, null);
  }

  public ServerListView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ServerListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }


  /**
   * Linear search by id; returns -1 when no server matches.
   */
  private int indexOfServer(UUID serverId) {
    for (int i = 0; i < servers.size(); i ++) {
      if (servers.get(i).id.equals(serverId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * With 2 servers, adding one puts it at list index 2, which is adapter position 3 after the
   * header; that equals the new size, 3.
   */
  public void addServer(ServerDto addedServer) {
    servers.add(addedServer);
    // The header occupies adapter position 0
    adapter.notifyItemInserted(servers.size());
  }

  /**
   * For example the server at list index 0 is removed from adapter position 1.
   */
  public void removeServer(UUID deletedServerId) {
    int index = indexOfServer(deletedServerId);
    servers.remove(index);
    // The header occupies adapter position 0
    adapter.notifyItemRemoved(index + 1);
  }

  @Override
  protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
    // Non-null info for the context menu
    return new ContextMenu.ContextMenuInfo() {};
  }

  public void setServerSelectListener(ServerSelectListener serverSelectListener) {
    this.listener = serverSelectListener;
  }

  /**
   * The copy keeps the caller's list separate from the one the adapter displays.
   */
  public void setServers(List<ServerDto> servers) {
    this.servers = new ArrayList<>(servers);
    this.adapter = new SimpleItemRecyclerViewAdapter(this.servers);
    setAdapter(adapter);
  }

  public interface ServerSelectListener {
    void onServerClicked(ServerDto server);
  }

  public class SimpleItemRecyclerViewAdapter
          extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ServerDto> servers;

    public SimpleItemRecyclerViewAdapter(List<ServerDto> servers) {
      this.servers = servers;
    }

    @Override
    public int getItemCount() {
      // Two extra positions hold the header and footer; 3 servers give 5 positions and an empty
      // list gives 2.
      return servers.size() + 2;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      View view = null;
      // The view type numbers come from getItemViewType: 1 header, 2 server, 3 footer.
      switch (viewType) {
        case 1:
          // Header
          view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.list_item_header, parent, false);
          break;

        case 2:
          // Server
          view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.list_item_server, parent, false);
          break;
        case 3:
          // Footer
          view = LayoutInflater.from(parent.getContext())
                  .inflate(R.layout.list_item_footer, parent, false);
          break;
      }

      return new ViewHolder(view);
    }

    /**
     * For 5 positions, position 0 is type 1, position 4 is type 3 and positions 1 to 3 are type 2.
     */
    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return 1;
      } else if (position == getItemCount() - 1) {
        return 3;
      }
      return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
      bindViewHolderWithPayloads((ViewHolder) holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItemViewHolder((ViewHolder) holder, position);
    }

    /**
     * Payloads are ignored; only positions between header and footer are bound, and position - 1
     * maps to the list, so position 1 shows servers.get(0).
     */
    public void bindViewHolderWithPayloads(final ViewHolder holder, final int position, List<Object> payloads) {
      if (position > 0 && position < getItemCount() - 1) {
        holder.server = servers.get(position - 1);
        holder.mFirstTextView.setText(holder.server.displayName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onServerClicked(holder.server);
          }
        });
      }
    }

    /**
     * Full binds share the payload path with null payloads.
     */
    public void bindItemViewHolder(final ViewHolder holder, final int position) {
      bindViewHolderWithPayloads(holder, position, null);
    }

    /**
     * One holder class serves the header, server and footer layouts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.first_text_view) TextView mFirstTextView;
      final View itemView;
      ServerDto server;

      ViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.itemView = itemView;
      }
    }
  }

}
