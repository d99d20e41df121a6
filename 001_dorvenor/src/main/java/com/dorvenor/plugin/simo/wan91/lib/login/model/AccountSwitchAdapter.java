/*
 * ListView adapter over the saved accounts that PlayerAccountManager returns when the adapter is
 * built. Each row shows one account name. Taps on the name and on the delete icon are passed to an
 * optional ItemClick listener as onSelect and onDelete, with the row's account.
 */
package com.dorvenor.plugin.simo.wan91.lib.login.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.bean.DorveNorAccount;
import com.dorvenor.plugin.simo.wan91.lib.game.PlayerAccountManager;

import java.util.List;

public class AccountSwitchAdapter extends BaseAdapter {

    private List<DorveNorAccount> items;
    private Context context;
    private ItemClick itemClick;

    public AccountSwitchAdapter(Context context) {
        this.context = context;
        // The list is read once, here; later changes need setItems.
        setItems(PlayerAccountManager.getAccountList(context));
    }

    /**
     * Callbacks for row taps, each given the DorveNorAccount of the tapped row.
     */
    public interface ItemClick {

        void onDelete(DorveNorAccount account);

        void onSelect(DorveNorAccount account);
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PHViewHolder ph;
        // New rows are inflated and their holder stored in the tag; recycled rows reuse that
        // holder instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.jy_item_switch_account,
                    parent, false);
            ph = new PHViewHolder(convertView);
            convertView.setTag(ph);
        } else {
            ph = (PHViewHolder) convertView.getTag();
        }
        // Listeners are reattached on every bind, so a recycled row reports the account it now
        // shows and not the one it showed before.
        final DorveNorAccount account = items.get(position);
        ph.tv_account.setText(account.getAccount());
        ph.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (itemClick != null) {
                    itemClick.onDelete(account);
                }
            }
        });
        ph.tv_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClick != null) {
                    itemClick.onSelect(account);
                }
            }
        });
        return convertView;
    }

    /**
     * 设置数据
     */
    public void setItems(List<DorveNorAccount> items) {
        // Only replaces the reference; it does not notify the list, so the caller must refresh the
        // view.
        this.items = items;
    }

    /**
     * Caches the account text and delete icon of one row.
     */
    class PHViewHolder {
        private TextView tv_account;
        private ImageView iv_delete;

        public PHViewHolder(@NonNull View view) {
            tv_account = view.findViewById(R.id.jy_platform_login_account);
            iv_delete = view.findViewById(R.id.iv_jy_account_delete);
        }
    }

}
