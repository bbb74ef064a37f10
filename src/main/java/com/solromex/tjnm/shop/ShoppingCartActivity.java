/*
 * Shows the user's cart as loaded from the server, lets each row be opened, counted up or down,
 * deleted or checked, and totals the checked rows before moving on to order confirmation. Every
 * load, quantity update and delete goes through requestData under TAG, which lets onDestroy cancel
 * them together. Quantity and delete requests read the shared itemId field, so it has to be set
 * from the row just before each request is built. Checked state is kept in each row's JSON as
 * "checked", and mHandler works out totalMoney again from those flags after each change.
 */
package com.solromex.tjnm.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solromex.tjnm.BaseActivity;
import com.solromex.tjnm.NMApplication;
import com.solromex.tjnm.R;
import com.solromex.tjnm.adapter.ShoppingCartAdapter;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ActivityStack;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.widgets.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description	: 购物车
 */

public class ShoppingCartActivity extends TopBaseActivity implements View.OnClickListener {
    /**
     * Also tags every request sent here, which lets onDestroy cancel all of them by this one
     * value.
     */
    private static final String TAG = ShoppingCartActivity.class.getSimpleName();

    /**
     * Request code for the order confirmation screen; the cart is reloaded when that screen returns,
     * as an order takes its rows out of the cart.
     */
    private static final int REQUEST_UPDATE_CART = 1010;

    // handler # what
    private static final int ALL_SELECT = 10;
    private static final int ALL_UNSELECT = 11;
    /**
     * PLUS_MINUS is sent after any check or quantity change and, like ALL_SELECT, sums the checked
     * rows again; ALL_UNSELECT only shows zero.
     */
    private static final int PLUS_MINUS = 12;
    private static final int TOGGLE_SELECT = 13;

    // 默认最大数为20
    private static final int MAX_NUM = 20;

    private SwipeListView swipeListView;
    private ShoppingCartAdapter mAdapter;
    private List<JSONObject> mList = new ArrayList<>();
    /**
     * Drives the select-all icon. Unchecking a single row clears it through TOGGLE_SELECT, but
     * checking every row one by one never sets it.
     */
    private boolean isAllChecked;
    private TextView toggleSelectTV, payTotalCostTV;
    /**
     * Has to be set to 0 before each recompute, since calAmount adds onto whatever value it holds.
     */
    private double totalMoney;
    private Button balanceBtn;
    /**
     * Both getDelParams and getPlusMinusChangedParams read itemId, so whichever row last set it is
     * the one sent.
     */
    private int itemId, number;// 当正负值改变时需要把参数传给后台
    /**
     * Counts the checked rows that had stockNum below 1 at the last balance press.
     */
    private int emptyNum;
    /**
     * jObject is the row that the next quantity update is for; submitPlusMinusChanged keeps it with
     * its request, so each reply updates its own row even if another plus, minus or load step runs
     * before it arrives.
     */
    private JSONObject jObject;// 当请求更新后需要更改此Object
    private int curpos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        ActivityStack.getInstance().pushActivity(this);

        addNetworkFonction();

        initTop();

        initView();

        initBottom();

        initData();

        // Shows the starting total of 0 in the view that initBottom binds, so initBottom has to
        // run first.
        initTotalMoney();

        initListener();
    }

    private void initTop() {
        initTopBar();
        setTVText(leftTV, R.string.back);
        setTVText(centerTV, R.string.shopping_cart);
        // A null drawable makes TopBaseActivity fall back to its back icon.
        setLeftIcon(leftTV, null);

        leftTV.setOnClickListener(this);
    }

    private void initView() {
        toggleSelectTV = (TextView) findViewById(R.id.tv_toggle_select);
        swipeListView = (SwipeListView) findViewById(R.id.swipe_listview);
        mAdapter = new ShoppingCartAdapter(this, mList, swipeListView.getRightViewWidth(), new ShoppingCartAdapter.CartClickListener() {
            @Override
            public void click(int position) {
                curpos = position;
                // The detail screen gets the whole row as a JSON string, together with type 1.
                int typeId = 1;
                // 查看详情
                CommonTools.startCommonActivity(ShoppingCartActivity.this, mList.get(position).toString(), typeId, ShopDetailActivity.class);
            }

            @Override
            public void plus(int position) {
                curpos = position;
                try {
                    jObject = mList.get(curpos);
                    itemId = jObject.getInt("itemId");
                    number = jObject.getInt("number");
                    // No upper limit is checked here. The row keeps its old count until the server
                    // replies with result "0". For example, 3 sends 4, and the row then shows 4.
                    number++;

                    submitPlusMinusChanged(number);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void minus(int position) {
                curpos = position;
                try {
                    jObject = mList.get(curpos);
                    itemId = jObject.getInt("itemId");
                    number = jObject.getInt("number");
                    // The count never drops below 1, because a row at 1 sends no request.
                    if (number > 1) {
                        number--;

                        submitPlusMinusChanged(number);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void del(int position) {
				// 删除
                try {
                    // A local copy, so the field that a pending quantity reply uses stays
                    // untouched. submitDel reads itemId only when OK is pressed.
                    JSONObject jObject = mList.get(position);
                    itemId = jObject.getInt("itemId");
                    new AlertDialog.Builder(ShoppingCartActivity.this)
                            .setTitle(R.string.app_tip)
                            .setMessage(R.string.app_msg_del)
                            .setPositiveButton(R.string.app_ok, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    submitDel();
                                }
                            })
                            .setNegativeButton(R.string.app_cancel, null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void check(int position) {
                try {
                    boolean checked;
                    JSONObject jObject = mList.get(position);
                    // Flips the row's flag. Unchecking also clears the select-all icon, because a
                    // row is now off.
                    if (jObject.getBoolean("checked")) {
                        checked = false;
                        mHandler.sendEmptyMessage(TOGGLE_SELECT);
                    } else
                        checked = true;

                    jObject.put("checked", checked);
                    mList.remove(position);
                    mList.add(position, jObject);
                    mAdapter.notifyDataSetChanged();
                    // The total is worked out again from every checked row once the handler gets
                    // this message, after this callback returns.
                    mHandler.sendEmptyMessage(PLUS_MINUS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        swipeListView.setAdapter(mAdapter);
        swipeListView.setChoiceMode(SwipeListView.CHOICE_MODE_MULTIPLE);
        swipeListView.setItemsCanFocus(false);
    }

    private void initBottom() {
        payTotalCostTV = (TextView) findViewById(R.id.tv_pay_total_cost);
        balanceBtn = (Button) findViewById(R.id.btn_balance);
    }

    private void initListener() {
        toggleSelectTV.setOnClickListener(this);
        balanceBtn.setOnClickListener(this);
    }

    private void initData() {
        JSONObject params = new JSONObject();
        try {
            // uuId is sent as a string.
            params.put("uuId", "" + NMApplication.getInstance().getUuId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestData(params, Constant.ServerURL + Constant.SHOP_SHOPPING_LIST, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d(TAG, "response:" + response.toString());
                    // The server list replaces the local one, so every row comes back unchecked;
                    // the total and the select-all mark are reset to match below.
                    if (mList.size() != 0)
                        mList.clear();
                    try {
                        JSONArray jArray = response.getJSONArray("shopping");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            // 此项用于更改item中的选择状态
                            jObject.put("checked", false);
                            mList.add(jObject);
                        }

                        mAdapter.notifyDataSetChanged();
                        totalMoney = 0;
                        initTotalMoney();
                        showToggleSelect(false);

                        // 库存只有1件时，把数量设为1
                        for (int j = 0; j < mList.size(); j++) {
                            JSONObject object = mList.get(j);
                            LogUtil.LogE("[list object]" + object.toString());
                            itemId = JsonUtil.getInt(object, "itemId");
                            int stockNum = JsonUtil.getInt(object, "stockNum");
                            LogUtil.LogE("[itemId/stock]" + itemId + "/" + stockNum);
                            // A separate quantity update is sent for each row with exactly one
                            // item in stock; each reply updates row j's own object.
                            if (stockNum == 1) {
                                number = 1;
                                jObject = mList.get(j);
                                submitPlusMinusChanged(number);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                ToastUtil.showShort(ShoppingCartActivity.this, errorInfo);
            }
        });
    }

    private void submitDel() {
        requestData(getDelParams(), Constant.ServerURL + Constant.SHOP_SHOPPING_DELETE, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response:" + response.toString());
                handleResponse(response);
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                ToastUtil.showShort(ShoppingCartActivity.this, errorInfo);
            }
        });
    }

    private JSONObject getDelParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("itemId", "" + itemId);
            params.put("uuId", "" + NMApplication.getInstance().getUuId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void submitPlusMinusChanged(final int number) {
        // Captures the row now, because jObject may be pointed at another row before the reply
        // arrives.
        final JSONObject row = jObject;
        requestData(getPlusMinusChangedParams(number), Constant.ServerURL + Constant.SHOP_UPDATE_NUM, TAG, new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Log.d(TAG, "response:" + response.toString());
                    try {
                        String resultStr = response.getString("result");
                        // Only "0" counts as success. Any other result leaves the row and the
                        // total as they were, with no message.
                        if ("0".equals(resultStr)) {
                            updateAdapter(row, number);
                            mHandler.sendEmptyMessage(PLUS_MINUS);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(String errorInfo) {
                // An empty error text is dropped without a toast.
                if (!TextUtils.isEmpty(errorInfo))
                    ToastUtil.showShort(ShoppingCartActivity.this, errorInfo);
            }
        });
    }

    private JSONObject getPlusMinusChangedParams(int number) {
        JSONObject params = new JSONObject();
        try {
            params.put("uuId", "" + NMApplication.getInstance().getUuId());
            params.put("itemId", "" + itemId);
            params.put("number", "" + number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    private void updateAdapter(JSONObject jObject, int number) {
        if (jObject == null) {
            LogUtil.LogE("[json object null]");
        } else {
            try {
                // A successful count change also checks the row, so its cost is added to the total
                // by the PLUS_MINUS that follows.
                jObject.put("number", number);
                jObject.put("checked", true);
                // The row object is the list's own, so it is changed in place.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleResponse(JSONObject response) {
        try {
            String resultStr = response.getString("result");
            // The server's msg is shown for success and failure alike. Success reloads the list,
            // which unchecks every row.
            ToastUtil.showShort(this, response.getString("msg"));
            if ("0".equals(resultStr))
                initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every row's flag and isAllChecked together; the caller then repaints the icon from
     * isAllChecked.
     */
    private void toggleAllChecked(boolean isChecked) {
        for (int i = 0; i < mList.size(); i++) {
            JSONObject object = mList.get(i);
            try {
                object.put("checked", isChecked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        isAllChecked = isChecked;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Created during construction on the main thread, so messages run there after the current
     * callback returns.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ALL_SELECT:
                    totalMoney = 0;
                    calAmount();
                    break;
                case ALL_UNSELECT:
                    // Nothing is checked after an unselect-all, so zero is shown without summing.
                    totalMoney = 0;
                    initTotalMoney();
                    break;
                case PLUS_MINUS:
                    totalMoney = 0;
                    calAmount();
                    break;
                case TOGGLE_SELECT:
                    showToggleSelect(false);
                    break;
            }
        }
    };

    // 计算价格
    private void calAmount() {
        // 计算所勾选商品的总价
        for (int i = 0; i < mList.size(); i++) {
            JSONObject jObject = mList.get(i);
            try {
                if (jObject.getBoolean("checked")) {
                    double itemCoast = jObject.getDouble("itemCoast");
                    int number = jObject.getInt("number");// 选择的数量
                    int stockNum = jObject.getInt("stockNum");// 库存数量
                    // 1.当所选数量和库存都大于最大值时用最大值算
                    // 2.当所选数量大于库存数量：数量=库存数量
                    // 3.剩余都用所选算
                    if (number >= MAX_NUM && stockNum >= MAX_NUM) {
                        number = MAX_NUM;
                    }
                    if (number > stockNum && stockNum < MAX_NUM) {
                        number = stockNum;
                    }

                    // Example: a capped count of 20 at itemCoast 2.5 adds 50.0.
                    totalMoney += (number * itemCoast);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        totalMoney = CommonTools.getDoubleFormat(totalMoney);
        initTotalMoney();
    }

    private void initTotalMoney() {
        // Uses Java's default text for a double after a fixed prefix character, so 50 appears as
        // 50.0.
        payTotalCostTV.setText("\uffe5" + totalMoney);
    }

    /**
     * Sets isAllChecked as well, so the flag always matches the icon drawn.
     */
    private void showToggleSelect(boolean isChecked) {
        isAllChecked = isChecked;
        Drawable drawable;
        if (isAllChecked)
            drawable = getResources().getDrawable(R.drawable.check1);
        else
            drawable = getResources().getDrawable(R.drawable.unchecked);
        // setCompoundDrawables draws a drawable only if its bounds are set, so they are set to its
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        toggleSelectTV.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_toggle_select:
                // Taps on an empty list do nothing, so the icon cannot show all-selected with no
                // rows.
                if (mList.size() != 0) {
                    // 当列表不为空时全选才有效
                    if (!isAllChecked) {
                        toggleAllChecked(true);
                        showToggleSelect(isAllChecked);
                        mHandler.sendEmptyMessage(ALL_SELECT);
                    } else {
                        toggleAllChecked(false);
                        showToggleSelect(isAllChecked);
                        mHandler.sendEmptyMessage(ALL_UNSELECT);
                    }
                }
                break;
            case R.id.btn_balance:
                // Counts checked rows. It hides the field of the same name, so no pending quantity
                // request changes.
                int number = 0;
                List<JSONObject> list = new ArrayList<>();
                emptyNum = 0;
                // 在点击借此之前判断是否有选择 & 商品是否有货
                for (int i = 0; i < mList.size(); i++) {
                    JSONObject jObject = mList.get(i);
                    try {
                        if (jObject.getBoolean("checked")) {
                            number++;
                            list.add(jObject);
                            int stockNum = jObject.getInt("stockNum");
                            if (stockNum < 1)
                                emptyNum++;
                            LogUtil.LogE("[checked goods]" + jObject.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The out-of-stock check comes first, so a single sold-out checked row blocks
                // checkout even when other checked rows are in stock.
                if (emptyNum > 0) {
                    showDialog();
                } else if (number > 0) {
                    Intent intent = new Intent();
                    // The order screen gets the checked rows as a JSON array string, including
                    // their checked flags, plus the total last computed.
                    intent.putExtra("jsonStr", list.toString());// 所需的商品
                    intent.putExtra("totalMoney", totalMoney);
                    intent.putExtra("typeId", 1);
                    intent.setClass(this, ConfirmOrderCashActivity.class);
                    // Whatever that screen returns, onActivityResult reloads the cart.
                    startActivityForResult(intent, REQUEST_UPDATE_CART);
                } else {
                    ToastUtil.showShort(this, R.string.fit_at_least_one);
                }
                break;
        }
    }

    private Dialog dialog;

    private void showDialog() {
        // Built once and reused on later presses.
        if (dialog == null) {
            //这里使用自定义样式
            dialog = new Dialog(this, R.style.exit_edit_dialog);
            //使用自定义布局
            View customView = LayoutInflater.from(this).inflate(R.layout.dialog_lottery, null);
            TextView title = (TextView) customView.findViewById(R.id.title);
            //设置提示内容
            title.setText("\u5b58\u5728\u65e0\u8d27\u5546\u54c1\uff0c\u8bf7\u79fb\u9664");
            //为确定按钮添加事件,关闭对话框
            customView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared here, although each balance press counts it again from zero anyway.
                    emptyNum = 0;
                    dialog.dismiss();
                }
            });
            dialog.setContentView(customView);

            dialog.setCancelable(true);
        }
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode is, which also resets all checks and the total.
        if (requestCode == REQUEST_UPDATE_CART)
            initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests sent under TAG.
        cancelRequest(TAG);
    }
}
