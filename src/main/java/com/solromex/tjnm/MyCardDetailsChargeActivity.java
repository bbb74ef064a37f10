/*
 * Top-up screen with two modes: a charge card with a password, or an account top-up paid through
 * WxPayCharge from a chosen amount. onCreate fills six amount entries, five fixed values plus a -1
 * entry for a typed amount. initMoneyView turns them into six tappable views with ids 0 to 5, and
 * the two click listeners keep money and currentItemPosition in step with the selection. doCharge
 * reads that shared state and the card number, then posts to the matching server endpoint. Card
 * and charge-type choices come back from two child screens through onActivityResult.
 */
package com.solromex.tjnm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.CommonTools;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.PackageUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.wxapi.WxPayCharge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsChargeActivity extends BaseActivity implements View.OnClickListener {
    private MyAbsListAdapter mMyAbsListAdapter;
    /**
     * Same six amount entries as the adapter holds; initMoneyView reads its labels from here, so
     * it must be filled before that method runs.
     */
    private List<JSONObject> mData = new ArrayList<>();
    private GridView mGridView;
    private EditText cardno_value;
    /**
     * Index 0 to 5 of the highlighted amount view, where 5 is the typed-amount field; starts at 0
     * before any tap.
     */
    private int currentItemPosition;
    /**
     * 0 means charge-card top-up and 1 means account top-up; setChargeType and doCharge ignore any
     * other value.
     */
    private int currentChargeType;
    private Context mContext;
    /**
     * Amount last chosen from a preset view, or parsed from the typed field inside doCharge; stays
     * 0 until one of these sets it.
     */
    private double money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_mycard_details_charge);
        initActionBar();
        initView();
        addNetworkFonction();
    }


    private void initActionBar() {
        hideView(R.id.actionbar_right);
        setTitleByStr("充值");
    }

    private void initView() {
        addOnClickListener(this, R.id.cardno_choose, R.id.cardType, R.id.charge);
        mMyAbsListAdapter = new MyAbsListAdapter(this);
        mGridView = (GridView) findViewById(R.id.weixin_value);
        mGridView.setAdapter(mMyAbsListAdapter);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        //添加所需的充值金额
        JSONArray jsons = new JSONArray();
        int[] wxvalue = {
                20, 60, 120, 240, 300
        };
        // Six entries are built, one more than the five values in wxvalue; index 5 gets -1, which
        // the label code shows as the typed-amount text instead of a price.
        for (int i = 0; i < 6; i++) {
            try {
                JSONObject json = new JSONObject();
                if (i == 5) {
                    json.put("wxvalue", -1);
                } else
                    json.put("wxvalue", wxvalue[i]);
                jsons.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        for (int i = 0; i < jsons.length(); i++)
            mData.add(JsonUtil.getJSONObject(jsons, i));
        mMyAbsListAdapter.addData(jsons);
        mMyAbsListAdapter.notifyDataSetChanged();

        // With no extra the screen opens in charge-card mode (0).
        currentChargeType = getIntent().getIntExtra("chargeType", 0);
        setChargeType(currentChargeType);

        cardno_value = (EditText) findViewById(R.id.cardno_value);
        cardno_value.setText(getIntent().getStringExtra("cardId"));
        initMoneyView();
    }

    private void initMoneyView() {
        LinearLayout weixin_value1 = (LinearLayout) findViewById(R.id.weixin_value1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.leftMargin = CommonTools.dip2px(this, 12);
        lp.rightMargin = CommonTools.dip2px(this, 12);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.topMargin = CommonTools.dip2px(this, 10);

        // Two rows of three views each, so position = i * 3 + j runs 0 to 5. For example i = 1, j
        // = 2 gives 5, the editable field.
        for (int i = 0; i < 2; i++) {
            LinearLayout ll = new LinearLayout(this);
            for (int j = 0; j < 3; j++) {
                final int position = i * 3 + j;
                // Only the last slot is editable, and its input type takes decimals, so a value
                // such as 12.5 can be typed.
                if (position == 5) {
                    final EditText tv = new EditText(mContext);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setTextColor(getResources().getColorStateList(R.color.wxvalue_txt));
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.wxvalue_bg);
                    tv.setPadding(0, CommonTools.dip2px(mContext, 10), 0, CommonTools.dip2px(mContext, 10));
                    tv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    tv.setText(JsonUtil.getInt(mData.get(position), "wxvalue") == -1 ? "其它" : JsonUtil.getInt(mData.get(position), "wxvalue") + "元");
                    // Each view's id equals its position. The listeners find the six views with
                    // findViewById(0..5), so no other view in this layout may use those ids.
                    tv.setId(position);
                    tv.setOnClickListener(mOnClickListener);
                    tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            // Gaining focus selects the typed-amount slot just as a tap does: all
                            // six views are cleared, this one is activated, and the placeholder
                            // label is wiped so the user types into an empty field.
                            if (hasFocus) {
                                for (int i = 0; i < 6; i++) {
                                    findViewById(i).setActivated(false);
                                }
                                v.setActivated(true);
                                currentItemPosition = 5;
                                tv.setText("");
                            }
                        }
                    });
                    tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Done on the soft keyboard only hides it; returning true consumes the
                            // action, and the amount is read later in doCharge.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                UIUtil.showSoftInput(MyCardDetailsChargeActivity.this, false);
                                return true;
                            }
                            return false;
                        }
                    });
                    // Width 0 with weight 1 splits each row into three equal columns, 12dp margin
                    // on each side.
                    ll.addView(tv, lp);
                } else {
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tv.setTextColor(getResources().getColorStateList(R.color.wxvalue_txt));
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.wxvalue_bg);
                    tv.setPadding(0, CommonTools.dip2px(mContext, 10), 0, CommonTools.dip2px(mContext, 10));
                    tv.setClickable(true);
                    tv.setText(JsonUtil.getInt(mData.get(position), "wxvalue") == -1 ? "其他" : JsonUtil.getInt(mData.get(position), "wxvalue") + "元");
                    tv.setId(position);
                    tv.setOnClickListener(mOnClickListener);
                    ll.addView(tv, lp);
                }
            }

            // Only the second row gets lp1, which adds a 10dp gap below the first row.
            if (i == 1)
                weixin_value1.addView(ll, lp1);
            else
                weixin_value1.addView(ll);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardno_choose:
                // Request code 1 is card selection and 0 is charge-type selection;
                // onActivityResult branches on these same numbers.
                startActivityForResult(new Intent(this, MyCardDetailsChargeCardActivity.class), 1);
                break;
            case R.id.cardType:
                startActivityForResult(new Intent(this, MyCardDetailsChargeTypeActivity.class), 0);
                break;
            case R.id.charge:
                doCharge();
                break;
        }
    }

    //接收充值方式或卡号的选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves the current type and card number unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // The returned extra is read as "chargetype" and defaults to 0, so a result
                // without it switches to charge-card mode.
                currentChargeType = data.getIntExtra("chargetype", 0);
                setChargeType(currentChargeType);
            } else if (requestCode == 1) {
                cardno_value.setText(data.getStringExtra("cardId"));
            }
        }
    }

    private void setChargeType(int chargeType) {
        // The type label is written into the action bar title view, replacing the title set in
        // initActionBar.
        TextView cardType_value = (TextView) findViewById(R.id.actionbar_title);
        // Card mode shows the password row and its divider and hides the amount grid; account mode
        // does the reverse.
        if (chargeType == 0) {
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_card_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.weixin_layout).setVisibility(View.GONE);
            cardType_value.setText("充值卡充值");
        } else if (chargeType == 1) {
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.ll_card_pwd).setVisibility(View.GONE);
            findViewById(R.id.weixin_layout).setVisibility(View.VISIBLE);
            cardType_value.setText("账户充值");
        }
    }

    private void doCharge() {
        if (currentChargeType == 0)  //以卡充值
            chargeWithCard();
        else if (currentChargeType == 1) {  //以微信充值
            // Checked before any input is read, so without a supported app on the device no
            // request is sent.
            if (!CommonTools.isWXAppInstalledAndSupported(
                    this, NMApplication.getInstance().mIwxapi)) {
                ToastUtil.showShort(this, R.string.fit_wx);
                return;
            }
            final String cardId = cardno_value.getText().toString();
            double moneyValue;
            // Slot 5 is parsed here, at charge time, not while typing. Text that
            // StringUtil.isDouble rejects, such as the placeholder label, sets money to 0, and the
            // check below then stops with a toast.
            if (currentItemPosition == 5) {
                EditText et = (EditText) findViewById(5);
                String moneyStr = et.getText().toString();
                if (!StringUtil.isDouble(moneyStr))
                    money = 0;
                else
                    money = Double.valueOf(et.getText().toString());
                moneyValue = CommonTools.getDoubleFormat(money);
            } else {
                moneyValue = CommonTools.getDoubleFormat(money);
            }
            // Card number is checked before amount, so with both missing only the card prompt
            // appears.
            if (cardId.equals("")) {
                Toast.makeText(this, "请选择或输入用户卡号", Toast.LENGTH_SHORT).show();
            } else if (moneyValue <= 0) {
                Toast.makeText(this, "请选择或输入金额", Toast.LENGTH_SHORT).show();
            } else {
                // The formatted amount is stored on the shared application instance before the
                // request, for code outside this class.
                NMApplication.getInstance().totalMoneyStr = "" + CommonTools.getDoubleFormat(money);
                JSONObject params = new JSONObject();
                try {
                    params.put("uuId", NMApplication.getInstance().getUuId());
                    params.put("cardId", cardId);
                    params.put("money", CommonTools.getDoubleFormat(money));
                    // The device's local IPv4 address goes into the order request as
                    // spbill_create_ip.
                    params.put("spbill_create_ip", PackageUtil.getLocalIpAddress4());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every path through the callback below calls stopProgress first, so the progress
                // indicator closes on success, server error or transport error.
                showProgress();
                requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_CHARGE, this.getClass().getSimpleName(), new RequestCallBack() {
                    @Override
                    public void onResponse(JSONObject response) {
                        stopProgress();
                        LogUtil.LogD("response:" + response.toString());
                        try {
                            String resultStr = response.getString("result");
                            // Result "0" means a payment order was created; any other value shows
                            // the server's msg and keeps the screen open.
                            if ("0".equals(resultStr)) {
                                // getString throws if any of these keys is missing; the catch
                                // below only prints the trace, so no payment starts and no toast
                                // appears.
                                String appidStr = response.getString("appid");
                                String partneridStr = response.getString("partnerid");
                                String prepayidStr = response.getString("prepayid");
                                String packageStr = response.getString("package");
                                String nonceStr = response.getString("noncestr");
                                String timestampStr = response.getString("timestamp");
                                String signStr = response.getString("sign");
                                // Trade number and tradeType 1 are kept on the application
                                // instance for code outside this class.
                                NMApplication.getInstance().outTradeNoStr = response.getString("out_trade_no");
                                NMApplication.getInstance().tradeType = 1;
                                // Only the constructor is called; the instance isn't kept here.
                                new WxPayCharge(appidStr, partneridStr, prepayidStr, packageStr, nonceStr, timestampStr, signStr);
                            } else {
                                ToastUtil.showShort(MyCardDetailsChargeActivity.this, response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        stopProgress();
                        ToastUtil.showShort(MyCardDetailsChargeActivity.this, errorInfo);
                    }
                });
            }
        }
    }

    private void chargeWithCard() {
        String cardId = cardno_value.getText().toString();
        String cardPwd = ((EditText) findViewById(R.id.card_pwd)).getText().toString();
        // Card number is checked before the password, and only emptiness is checked; any non-empty
        // text is sent.
        if (cardId.equals("")) {
            Toast.makeText(this, "请选择或输入用户卡号", Toast.LENGTH_SHORT).show();
        } else if (cardPwd.equals("")) {
            Toast.makeText(this, "请输入充值卡密码", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("uuId", NMApplication.getInstance().getUuId());
                // The customer id comes from the launching intent's "cusId" extra, not from the
                // selected card.
                params.put("custId", getIntent().getStringExtra("cusId"));
                params.put("custCode", cardId);
                params.put("voucherCardNumber", cardPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showProgress();
            requestData(params, Constant.ServerURL + Constant.MYCARD_DETAILS_CHARGE_CHARGECARD, this.getClass().getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    stopProgress();
                    LogUtil.LogD("response:" + response.toString());
                    try {
                        String resultStr = response.getString("result");
                        // On success the message is shown and RESULT_OK is returned before the
                        // screen closes; on failure the form stays so the user can retry.
                        if ("0".equals(resultStr)) {
                            ToastUtil.showShort(MyCardDetailsChargeActivity.this, response.getString("msg"));
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showShort(MyCardDetailsChargeActivity.this, response.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    stopProgress();
                    ToastUtil.showShort(MyCardDetailsChargeActivity.this, errorInfo);

                }
            });

        }
    }

    /**
     * Grid taps activate the tapped cell; positions 0 to 4 copy their fixed amount into money, and
     * position 5 leaves money unchanged.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
            view.setActivated(true);
            if (position < 5)
                money = JsonUtil.getInt(mMyAbsListAdapter.getItem(position), "wxvalue");
        }
    };


    /**
     * Shared by all six views in initMoneyView. It clears the activated state of every slot so
     * exactly one stays highlighted, then records the tapped id as currentItemPosition.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < 6; i++) {
                findViewById(i).setActivated(false);
            }
            v.setActivated(true);
            int position = v.getId();
            currentItemPosition = position;
            // Picking a preset puts the placeholder label back in the typed field, takes focus off
            // it and hides the keyboard. Its focus listener does nothing on focus loss, so the
            // label stays.
            if (position < 5) {  //设置微信值
                money = JsonUtil.getInt(mMyAbsListAdapter.getItem(position), "wxvalue");
                EditText et = (EditText) findViewById(5);
                et.setText("其它");
                et.clearFocus();
                UIUtil.showSoftInput(MyCardDetailsChargeActivity.this, false);
            } else {
                ((EditText) v).setText("");
            }
        }
    };

    /**
     * Feeds the GridView in onCreate; the six-view row layout above builds its own views and reads
     * amounts through getItem.
     */
    public class MyAbsListAdapter extends BaseAdapter {

        private LayoutInflater mInflate;
        private List<JSONObject> data;
        private Context mContext;

        public MyAbsListAdapter(Context context) {
            mInflate = LayoutInflater.from(context);
            data = new ArrayList<>();
            mContext = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new view is built on every call and convertView is not reused. Positions 2 and 5 get
         * an EditText, the rest a TextView, all styled the same.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (position == 5 || position == 2) {
                EditText tv = new EditText(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTextColor(getResources().getColorStateList(R.color.wxvalue_txt));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.wxvalue_bg);
                tv.setPadding(0, CommonTools.dip2px(mContext, 10), 0, CommonTools.dip2px(mContext, 10));
                // A -1 entry shows the typed-amount label; any other value shows the number
                // followed by the currency unit, for example 60 becomes "60元".
                tv.setText(JsonUtil.getInt(data.get(position), "wxvalue") == -1 ? "其他" : JsonUtil.getInt(data.get(position), "wxvalue") + "元");
                return tv;
            } else {
                TextView tv = new TextView(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setTextColor(getResources().getColorStateList(R.color.wxvalue_txt));
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundResource(R.drawable.wxvalue_bg);
                tv.setPadding(0, CommonTools.dip2px(mContext, 10), 0, CommonTools.dip2px(mContext, 10));
                tv.setText(JsonUtil.getInt(data.get(position), "wxvalue") == -1 ? "其他" : JsonUtil.getInt(data.get(position), "wxvalue") + "元");
                return tv;
            }

        }

        /**
         * Appends to the existing entries, so calling it twice shows every entry twice; the caller
         * must call notifyDataSetChanged afterwards.
         */
        public void addData(JSONArray jsons) {
            for (int i = 0; i < jsons.length(); i++)
                data.add(JsonUtil.getJSONObject(jsons, i));
        }

        /**
         * Empties the list without notifying the grid; call notifyDataSetChanged to redraw.
         */
        public void resetData() {
            data.clear();
        }
    }
}
