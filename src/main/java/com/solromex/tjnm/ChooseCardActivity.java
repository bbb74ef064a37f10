/*
 * Lets the user pick one terminal under one of their cards and redeem an exchange code on it.
 * onCreate reads the cardId extra and requests the user's cards. The reply goes through
 * filterTerminals, is loaded into MyAbsListAdapter, and checkCurrentCard then checks the row whose
 * cardId matches the extra. Two fields tie the pieces together: lastCheckedPosition picks the card
 * row, and checkedTerminalPosition is the index inside that card's subscriberNewList. getView, the
 * terminal click listener and doExchange all read or write them. A successful exchange closes the
 * screen and posts EXCHANGE_FINISH to the application handler.
 */
package com.solromex.tjnm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.datastructs.UICommands;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCardActivity extends BaseActivity {

    private ListView mListView;
    private MyAbsListAdapter mMyAbsListAdapter;

    /**
     * Indexed by the card's "type" minus one: type 1 shows element 0, type 2 element 1, type 3
     * element 2.
     */
    private String[] userTypeNames = new String[]{"户主", "家属", "租户"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecard);

        initActionBar();
        initView();
        addNetworkFonction();

        initialize();

        requestData();

    }

    private void initActionBar() {
        setRightTextStr("兑换");
        setTitleByStr("选择终端");
    }

    /**
     * Index into the chosen card's filtered subscriberNewList. It starts at 0, a terminal click
     * sets it, and a change of card row resets it to 0.
     */
    private int checkedTerminalPosition;
    /**
     * Card id passed in by the previous screen. It is used only to preselect the matching row once
     * data arrives.
     */
    private String cardId;

    private void initView() {
        mListView = (ListView) this.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mMyAbsListAdapter = new MyAbsListAdapter();
        mListView.setAdapter(mMyAbsListAdapter);
        // The first row counts as chosen before any data loads. checkCurrentCard may later move
        // the choice to the card that matches cardId.
        mListView.setItemChecked(0, true);
        lastCheckedPosition = 0;
    }

    private void initialize() {
        // 获得上个页面传过来的参数
        cardId = getIntent().getStringExtra("cardId");
    }

    public void clickActionBarRight(View view) {
        doExchange();
    }

    @Override
    protected void onDestroy() {
        // Cancels every pending request sent with this class's simple name as its tag, which every
        // requestData call here uses. Callbacks then no longer reach a destroyed activity.
        NMApplication.getInstance().getRequestQueue()
                .cancelAll(getClass().getSimpleName());
        super.onDestroy();
    }

    private void requestData() {

        JSONObject params = new JSONObject();
        try {
            params.put("uuId", NMApplication.getInstance().getUuId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestData(params, Constant.ServerURL + Constant.CHOOSE_ZHONGDUAN,
                getClass().getSimpleName(), new RequestCallBack() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.LogD(response.toString());
                        String result = JsonUtil.getString(response, "result");

                        // A result of "1" shows the server's msg. A result of "0" loads the list.
                        // Any other result changes nothing on screen.
                        if (result.equals("1")) {
                            Toast.makeText(ChooseCardActivity.this,
                                    JsonUtil.getString(response, "msg"),
                                    Toast.LENGTH_LONG).show();
                        } else if (result.equals("0")) {
                            JSONArray array = JsonUtil.getJSONArray(response,
                                    "data");
                            // Filtering happens before the adapter gets the data, so row positions
                            // and terminal indexes both refer to the filtered arrays that
                            // doExchange reads later.
                            array = filterTerminals(array);
                            if(array.length() == 0 ){
                                // With no card left after filtering, the exchange action is hidden
                                // and the no-data text replaces the list.
                                findViewById(R.id.actionbar_right).setVisibility(View.GONE);
                                findViewById(R.id.text_nodata).setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            else{
                                mListView.setVisibility(View.VISIBLE);
                                findViewById(R.id.text_nodata).setVisibility(View.GONE);
                            }
                                
                            // Clearing before adding makes a repeated response replace the rows
                            // instead of appending duplicates.
                            mMyAbsListAdapter.resetData();
                            mMyAbsListAdapter.addData(array);
                            mMyAbsListAdapter.notifyDataSetChanged();
                            // Runs after the data is loaded, so the checked index matches a real
                            // row. If no cardId matches, the earlier choice of row 0 stays.
                            checkCurrentCard(array);
                        }

                    }

                    @Override
                    public void onErrorResponse(String errorInfo) {
                        Toast.makeText(ChooseCardActivity.this, errorInfo,
                                Toast.LENGTH_LONG).show();
                    }
                });

    }

    // Drops terminals whose resCode ends with the card id, and cards left without terminals
    private JSONArray filterTerminals(JSONArray data) {
        JSONArray terminalArray = new JSONArray();
        for (int i = 0; i < data.length(); i++) {
            // Collects the terminals kept for this card. For example, with cardId "123" and
            // resCodes "A123" and "B456", only the "B456" terminal is kept.
            JSONArray tempArray = new JSONArray();
            JSONObject jsonObject = JsonUtil.getJSONObject(data, i);
            String cardId = JsonUtil.getString(jsonObject, "cardId");

            JSONArray subscriberArray = JsonUtil.getJSONArray(jsonObject,
                    "subscriberNewList");

            for (int j = 0; j < subscriberArray.length(); j++) {

                JSONObject temp = JsonUtil.getJSONObject(subscriberArray, j);
                String resCode = JsonUtil.getString(temp, "resCode");
                if (!resCode.endsWith(cardId)) {
                    tempArray.put(temp);
                }
            }
            
            // The filtered list replaces the original under the same key, so the card object
            // itself now holds only the kept terminals.
            jsonObject.remove("subscriberNewList");
            try {
                jsonObject.put("subscriberNewList", tempArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A card whose terminals were all dropped is left out entirely, so every row shown has
            // at least one terminal.
            if(tempArray.length() != 0)
            terminalArray.put(jsonObject);
        }
        LogUtil.LogE("[terminal array]" + terminalArray.toString() + "/"
                + terminalArray.length());
        return terminalArray;
    }

    private void checkCurrentCard(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = JsonUtil.getJSONObject(array, i);

            if (JsonUtil.getString(object, "cardId")
                    .equalsIgnoreCase(cardId)) {
                mListView.setItemChecked(i, true);
                lastCheckedPosition = i;
                break;
            }
        }
    }

    private int lastCheckedPosition;
    // listview item的点击事件
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The chosen row moves only when the list no longer reports the previous row as
            // checked. It then resets the terminal index to 0, so doExchange reads the first
            // terminal of the newly chosen card until another terminal is clicked.
            if (!mListView.isItemChecked(lastCheckedPosition)) {
                checkedTerminalPosition = 0;
                lastCheckedPosition = position;
                mListView.setItemChecked(position, true);
            }

        }

    };

    /**
     * Holds one JSONObject per card in the order of the filtered array. Each row view gets one
     * child view per terminal, rebuilt every time the row is drawn.
     */
    private class MyAbsListAdapter extends BaseAdapter {


        private LayoutInflater mInflate;

        private List<JSONObject> data = new ArrayList<JSONObject>();


        public MyAbsListAdapter() {
            mInflate = LayoutInflater.from(ChooseCardActivity.this);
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



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflate.inflate(
                        R.layout.activity_choosecard_list_item, parent, false);
            }

            TextView type = ViewHolder.get(convertView, R.id.type);
            TextView name = ViewHolder.get(convertView, R.id.name);
            TextView cardnum = ViewHolder.get(convertView, R.id.cardnum);
            TextView address = ViewHolder.get(convertView, R.id.address);

            JSONObject json = data.get(position);

            // Maps the numeric card type to its label, e.g. a type of 2 shows the second name.
            type.setText(userTypeNames[JsonUtil.getInt(json, "type") - 1]);
            name.setText(JsonUtil.getString(json, "cusName"));
            cardnum.setText(JsonUtil.getString(json, "cardId"));
            address.setText(JsonUtil.getString(json, "address"));

            JSONArray terminalJsons = JsonUtil
                    .getJSONArray(json, "subscriberNewList");

            LinearLayout terminal = ViewHolder.get(convertView, R.id.terminal);
            MyOnclickListener tempMyOnclickListener;
            // One click listener lives in each terminal container's tag and is reused when the row
            // view is recycled. resetView empties its list so it tracks only the terminals drawn
            // for the current row.
            if (terminal.getTag() == null) {
                tempMyOnclickListener = new MyOnclickListener();
                terminal.setTag(tempMyOnclickListener);
            } else {
                tempMyOnclickListener = (MyOnclickListener) terminal.getTag();
            }

            // A recycled row may still hold another card's terminal views, so the container is
            // emptied before rebuilding.
            terminal.removeAllViews();
            tempMyOnclickListener.resetView();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Counts only the terminals actually shown, so the labels run 1, 2, 3 without gaps.
            int number = 0;
            for (int i = 0; i < terminalJsons.length(); i++) {

                View terminalItem = mInflate.inflate(
                        R.layout.activity_choosecard_list_item_terminal,
                        parent, false);
                TextView terminal_cardnum = (TextView) terminalItem
                        .findViewById(R.id.terminal_cardnum);
                String subscriberState = JsonUtil.getString(
                        JsonUtil.getJSONObject(terminalJsons, i),
                        "subscriberState");

                // Repeats the filterTerminals filter, so counting with number stays in step with the
                // child index.
                if (!JsonUtil.getString(JsonUtil.getJSONObject(terminalJsons, i), "resCode").endsWith(JsonUtil.getString(json, "cardId"))) {
                    String terminalType = "机顶盒";

                    terminal_cardnum.setText(terminalType
                            + " "
                            + JsonUtil.getString(
                            JsonUtil.getJSONObject(terminalJsons, i),
                            "resCode")
                    );

                    TextView terminal_name = (TextView) terminalItem
                            .findViewById(R.id.terminal_name);
                    terminal_name.setText("终端"
                            + (++number)
                            + " ("
                            + getState(subscriberState) + ")");

                    // The view id holds the terminal's index in subscriberNewList; the click
                    // handler copies it into checkedTerminalPosition.
                    terminalItem.setId(i);
                    // The tag keeps the row position of the card this terminal belongs to.
                    terminalItem.setTag(position);

                    terminalItem.setOnClickListener(tempMyOnclickListener);
                    tempMyOnclickListener.addView(terminalItem);

                    terminal.addView(terminalItem, lp);
                }
            }

            // The selection mark is drawn only in the current row, on the child whose index equals
            // checkedTerminalPosition.
            if (lastCheckedPosition == position) {
                LogUtil.LogE("[last checked position]" + lastCheckedPosition + "/"
                        + position);
                for (int j = 0; j < terminal.getChildCount(); j++) {
                    View mTerminalView = terminal.getChildAt(j);
                    if (checkedTerminalPosition == j) {
                        mTerminalView.setSelected(true);
                        mTerminalView.findViewById(R.id.terminal_flag)
                                .setVisibility(View.VISIBLE);
                    } else {
                        mTerminalView.setSelected(false);
                        mTerminalView.findViewById(R.id.terminal_flag)
                                .setVisibility(View.GONE);
                    }
                }
            } else {
                // Rows other than the chosen one lose every selection mark, so at most one row on
                // screen shows a chosen terminal.
                for (int j = 0; j < terminal.getChildCount(); j++) {
                    View mTerminalView = terminal.getChildAt(j);
                    mTerminalView.setSelected(false);
                    mTerminalView.findViewById(R.id.terminal_flag)
                            .setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Appends the cards in array order; resetData must run first to replace the data rather
         * than extend it.
         */
        public void addData(JSONArray jsons) {

            for (int i = 0; i < jsons.length(); i++) {

                data.add(JsonUtil.getJSONObject(jsons, i));

            }

        }

        public void resetData() {
            data.clear();
        }

        /**
         * Tracks the terminal views of one row, so a click can clear the marks on that row's other
         * terminals before marking the clicked one.
         */
        private class MyOnclickListener implements View.OnClickListener {
            private List<View> views;

            public MyOnclickListener() {
                views = new ArrayList<View>();
            }

            public void resetView() {
                views.clear();
            }

            public void addView(View view) {
                views.add(view);
            }

            @Override
            public void onClick(View v) {

                // listview必须处于选中状态时，它下面的终端才能被选中
                if (((View) v.getParent())
                        .isActivated()) {
                    for (View view : views) {
                        view.setSelected(false);
                        view.findViewById(R.id.terminal_flag).setVisibility(
                                View.GONE);
                    }

                    // 选中
                    v.setSelected(true);
                    v.findViewById(R.id.terminal_flag).setVisibility(
                            View.VISIBLE);

                    LogUtil.LogE("[click id]" + v.getId());
                    // The view id is the terminal's index in subscriberNewList. Clicking the
                    // terminal stored at index 2 sets checkedTerminalPosition to 2, and doExchange
                    // reads that entry.
                    checkedTerminalPosition = v.getId();
                }
            }

        }

    }

    /**
     * Reads the terminal at checkedTerminalPosition inside the card at lastCheckedPosition; only a "VALID"
     * terminal goes on to the exchange request. With no card loaded there is no terminal to read.
     */
    private void doExchange() {
        // Reads the terminals of the card in the chosen row, which are the filtered list stored
        // back into that card object.
        JSONArray subscriberArray = mMyAbsListAdapter.getCount() == 0 ? new JSONArray() : JsonUtil.getJSONArray(
                mMyAbsListAdapter.getItem(lastCheckedPosition), "subscriberNewList");

        if (subscriberArray.length() == 0) {
            Toast.makeText(mContext, "没有终端可以选择", Toast.LENGTH_SHORT)
                    .show();
        } else {

            String state = JsonUtil.getString(
                    JsonUtil.getJSONObject(subscriberArray, checkedTerminalPosition),
                    "subscriberState");
            LogUtil.LogE("[terminal state]" + checkedTerminalPosition + "/" + state);
            // Only a state of "VALID", in any letter case, goes on. Every other state, including
            // an empty one, shows the switch-terminal toast.
            if (!state.equalsIgnoreCase("VALID")) {

                showToast("当前终端已报停，请切换");
            } else {
                String resCode = JsonUtil.getString(
                        JsonUtil.getJSONObject(subscriberArray, checkedTerminalPosition),
                        "resCode");
                LogUtil.LogE("[res code]" + resCode);
                // The exchange code comes from the intent that opened this screen and goes out
                // with the chosen terminal's resCode.
                String exchangeCode = getIntent().getStringExtra("exchangeCode");

                JSONObject params = new JSONObject();
                try {
                    params.put("uuId", NMApplication.getInstance().getUuId());
                    params.put("exchangeCode", exchangeCode);
                    params.put("resCode", resCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                requestData(params,
                        Constant.ServerURL
                                + Constant.EXCHANGE_EXCHANGE_EXCHANGECODE,
                        getClass().getSimpleName(), mRequestCallBack);
            }
        }

    }

    private RequestCallBack mRequestCallBack = new RequestCallBack() {

        @Override
        public void onResponse(JSONObject response) {
            // A result of "0" closes the screen and tells the application handler the exchange
            // finished. The server's msg is shown as a toast in every case.
            if (JsonUtil.getString(response, "result").equals("0")) {
                finish();
                NMApplication.getInstance().getHandler()
                        .sendEmptyMessage(UICommands.EXCHANGE_FINISH);
            }
            Toast.makeText(ChooseCardActivity.this,
                    JsonUtil.getString(response, "msg"), Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onErrorResponse(String errorInfo) {
            Toast.makeText(ChooseCardActivity.this, errorInfo,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Maps the four known subscriber states to display labels, ignoring case. Any other value
     * gives an empty string, so the label then ends in empty parentheses.
     */
    private String getState(String status) {

        String state = "";

        if (status.equalsIgnoreCase("VALID")) {
            state = "有效";
        }

        if (status.equalsIgnoreCase("PAUSE")) {
            state = "报停";
        }

        if (status.equalsIgnoreCase("PUNISH_STOP")) {
            state = "罚停";
        }

        if (status.equalsIgnoreCase("INVALID")) {
            state = "无效";
        }

        return state;

    }

}
