/*
 * Shows the sub-accounts (SmallRole) taken from a LoginResult and lets the user pick one to enter
 * the game. Tapping a row, or the enter button for the first entry, passes that SmallRole to
 * LoginPresenter.chooseChildAccount and closes the dialog. The ListView gets its adapter only when
 * the dialog is shown. Adding a sub-account opens AddAccountDialog, whose callback runs
 * notifySmallRoles to fetch the list again and refresh both the smallRoles field and the adapter.
 * The hardware back key is ignored, and the back button reopens GameLoginDialog only when isAuto
 * is set.
 */
package com.dorvenor.plugin.simo.wan91.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.data.LoginResult;
import com.dorvenor.plugin.simo.wan91.data.SmallLists;
import com.dorvenor.plugin.simo.wan91.data.SmallRole;
import com.dorvenor.plugin.simo.wan91.lib.game.JYLoginManager;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;
import com.dorvenor.plugin.simo.wan91.net.JsonCallback;
import com.dorvenor.plugin.simo.wan91.net.NetApi;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import java.util.List;

/**
 * 选择登录哪一个小号Dialog
 */
public class AccountChooseDialog extends BaseDialog {
    /**
     * Current sub-account list; index 0 is the entry the enter button uses and the row marked as
     * last login. notifySmallRoles replaces it so the enter button sees the refreshed list.
     */
    private List<SmallRole> smallRoles;
    private ListView accountRecycler;
    private AccountAdapter adapter; // 适配器
    /**
     * Set through setAuto before show; AutoLoginDialog sets it to true so that backing out leads
     * to the login dialog instead of just closing.
     */
    private boolean isAuto;  //是否自动登录 后退

    public AccountChooseDialog(@NonNull Context context, LoginResult result) {
        super(context);
        smallRoles = result.getLists();
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    @Override
    public int getLayout() {
        return R.layout.wan91_dialog_choose_account;
    }

    @Override
    public void initView(View view) {
        // A dim amount of 0 leaves the content behind the dialog undarkened.
        getWindow().setDimAmount(0f);

        //添加小号按钮
        view.findViewById(R.id.jy_btn_tv_add_account).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                new AddAccountDialog(mContext, new AddAccountDialog.AddAccountCallBack() {
                    @Override
                    public void callBack(String account) {
                        notifySmallRoles();
                    }
                }).show();
            }
        });
        accountRecycler = view.findViewById(R.id.rv_account_list);
        //返回按钮
        view.findViewById(R.id.jy_btn_tv_back).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // When not in auto mode, the back button only closes this dialog.
                if (isAuto) {
                    //如果是自动登录界面的选择的回退 则回到登录界面
                    GameLoginDialog.showLoginDialog((Activity) mContext);
                }
                dismiss();
            }
        });
        //进入游戏
        view.findViewById(R.id.jy_btn_goto_game).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // With an empty list a toast asks the user to add a sub-account and the dialog
                // stays open.
                if (smallRoles.size() >= 1) {
                    LoginPresenter.chooseChildAccount(smallRoles.get(0));
                    dismiss();
                } else {
                    ToastUtil.makeText(getContext(), "请添加小号");
                }
            }
        });

        // The adapter is built on show, so it starts from the list held at that moment.
        // notifySmallRoles uses this adapter, so it should run only after the dialog has been
        // shown, as it does from the add button.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                adapter = new AccountAdapter(smallRoles);
                accountRecycler.setAdapter(adapter);
            }
        });
    }

    /**
     * Not calling super keeps the back key from closing the dialog; only the back button closes
     * it.
     */
    @Override
    public void onBackPressed() {
        //屏蔽返回按钮
        Log91.d("退出小号选择");
    }

    //通知小号列表更新
    public void notifySmallRoles() {
        // Fetches the list again with the stored login token. On success it stores the list in
        // JYLoginManager and reads it back, so the field and the adapter share the same list.
        // onError does nothing, so the old list stays on screen.
        NetApi.get91WanSmallList(JYLoginManager.getLoginToken(), new JsonCallback<SmallLists>() {
            @Override
            public void onResponse(SmallLists smallList) {
                JYLoginManager.setSmallList(smallList.getLists());
                smallRoles = JYLoginManager.getSmallList();
                adapter.setSmallRoles(JYLoginManager.getSmallList());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception error) {
            }
        });
    }

    //小号列表适配器
    class AccountAdapter extends BaseAdapter {
        private List<SmallRole> smallRoles;

        public void setSmallRoles(List<SmallRole> smallRoles) {
            this.smallRoles = smallRoles;
        }

        public AccountAdapter(List<SmallRole> smallRoles) {
            this.smallRoles = smallRoles;
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of failing.
            return smallRoles == null ? 0 : smallRoles.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows read smallRoles directly in getView, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            AccountHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wan91_item_small_account, viewGroup, false);
                holder = new AccountHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AccountHolder) convertView.getTag();
            }
            final SmallRole smallRole = smallRoles.get(position);
            holder.tvName.setText(smallRole.getNickname());
            // Only the first row shows the last-login label; recycled rows hide it again through
            // GONE.
            holder.lastLogin.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // The listener is reset on every bind because a recycled view still carries the
            // previous row's listener; the final smallRole captured here belongs to this position.
            holder.getView().setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    LoginPresenter.chooseChildAccount(smallRole);
                    dismiss();
                }
            });
            return convertView;
        }

        class AccountHolder {
            public TextView tvName;
            public TextView lastLogin;
            private View view;

            public AccountHolder(@NonNull View view) {
                this.view = view;
                tvName = view.findViewById(R.id.tv_mch_small_account);
                lastLogin = view.findViewById(R.id.tv_last_login);
                // The holder tags its own view, so the setTag call in getView stores the same
                // holder a second time.
                view.setTag(this);
            }

            public View getView() {
                return view;
            }
        }
    }
}
