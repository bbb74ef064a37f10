/*
 * Shows the current user's cards in a list and hands the tapped card's cardId back to the calling
 * screen with RESULT_OK. The list comes from a server request keyed by the user's uuId, and each
 * JSON object becomes one row in the inner adapter. The add button opens BindMyCardActivity for a
 * result, and a successful return reloads the list. Each row also has an unbind button, shown when
 * isEdit is set, that asks the server to unbind that card and removes the row on success. All
 * requests share this class's simple name as a tag, so onDestroy can cancel them together.
 */
package com.solromex.tjnm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.JsonUtil;
import com.solromex.tjnm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCardDetailsChargeCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request code for the bind-card screen; onActivityResult checks for it before reloading the
     * list.
     */
    private static final int REQUESTCODE_BINDSUCCESS = 0;
    private ListAdapter mListAdapter;
    /**
     * Indexed by card type minus one, in step with userTypeNames, so type 1 uses index 0 and type
     * 3 uses index 2.
     */
    private int[] userTypeIcons = new int[]{
            R.drawable.mycard_icon_headofhousehold,
            R.drawable.mycard_icon_family,
            R.drawable.mycard_icon_tenant};
    /**
     * Row labels in the same type-minus-one order as userTypeIcons.
     */
    private String[] userTypeNames = new String[]{"户主", "家属", "租户"};
    /**
     * Read by getView for every row to decide whether the unbind button is VISIBLE or GONE.
     */
    private boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        initActionBar();
        // findView must run before doRequestData, because the response callback fills mListAdapter
        // and needs it to exist.
        findView();
        addNetworkFonction();
        doRequestData(NMApplication.getInstance().getUuId());
    }

    private void initActionBar() {
        hideView(R.id.actionbar_right);
        setTitleByStr("充值");
    }

    private void findView() {
        ListView mycard_list = (ListView) findViewById(R.id.mycard_list);
        mListAdapter = new ListAdapter(this);

        mycard_list.setAdapter(mListAdapter);
        mycard_list.setOnItemClickListener(this);
        // Started for a result so that onActivityResult can refresh the list once a card has been
        // bound.
        findViewById(R.id.addCard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyCardDetailsChargeCardActivity.this, BindMyCardActivity.class);
                startActivityForResult(intent, REQUESTCODE_BINDSUCCESS);
            }
        });
    }

    /**
     * Builds five sample card objects with types 0, 1, 2, 2, 2 and appends them to whatever the
     * adapter already holds, then redraws the list.
     */
    private void test() {
        JSONArray jobjList = new JSONArray();
        int[] types = new int[]{0, 1, 2, 2, 2};
        try {
            for (int i = 0; i < types.length; i++) {
                JSONObject jobj = new JSONObject();
                jobj.put("type", types[i]);
                jobj.put("cardId", "415166311212414182");
                jobj.put("address", "我是地址我是地址地址是地址地");
                jobjList.put(jobj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mListAdapter.addData(jobjList);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the rows as JSONObjects in arrival order; addData and resetData change the list but do
     * not redraw, so callers must call notifyDataSetChanged afterwards.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<JSONObject> mJobjs;

        public ListAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            mJobjs = new ArrayList<JSONObject>();
        }

        public void resetData() {
            mJobjs.clear();
        }

        /**
         * An entry that is not a JSON object throws, is logged and skipped, and the loop goes on
         * with the remaining entries.
         */
        public void addData(JSONArray jobjs) {
            for (int i = 0; i < jobjs.length(); i++) {
                try {
                    mJobjs.add(jobjs.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return mJobjs.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return mJobjs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks and unbinds work from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and its TextViews are cached in a
            // ViewHolder tag only when no recycled view is given.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_mycard_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.mycard_item_name);
                holder.phonenum = (TextView) convertView.findViewById(R.id.mycard_item_phonenum);
                holder.address = (TextView) convertView.findViewById(R.id.mycard_item_address);
                holder.bind = (TextView) convertView.findViewById(R.id.mycard_item_bind);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Fields are filled in order, so a missing key stops the try block at that field and
            // the later views keep their earlier text.
            try {
                JSONObject jobj = mJobjs.get(position);
                int type = jobj.getInt("type");
                // For example, type 2 gives index 1, so the label becomes "家属:" followed by
                // cusName and the family icon is drawn on the left.
                holder.name.setText(userTypeNames[type - 1] + ":" + jobj.getString("cusName"));
                holder.name.setCompoundDrawablesWithIntrinsicBounds(userTypeIcons[type - 1], 0, 0, 0);
                holder.phonenum.setText("卡号：" + jobj.getString("cardId"));
                holder.address.setText("地址：" + jobj.getString("address"));
                holder.bind.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // The listener is set again on each bind, so a recycled view unbinds the card now
                // at this position rather than the one it showed before.
                holder.bind.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doNotBind(position);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Sends the uuId and the row's cardId to the unbind endpoint; on result "0" it removes the
         * row at the captured position and redraws, and a network error is shown as a toast.
         */
        private void doNotBind(final int position) {
            JSONObject params = new JSONObject();
            try {
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("cardId", JsonUtil.getString(mJobjs.get(position), "cardId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestData(params, Constant.ServerURL + Constant.MYCARD_NOTBIND,
                    MyCardDetailsChargeCardActivity.this.getClass().getSimpleName(), new RequestCallBack() {

                        @Override
                        public void onResponse(JSONObject response) {
                            String result = JsonUtil.getString(response, "result");
                            String msg = JsonUtil.getString(response, "msg");
                            // Only result "0" changes the list; any other result leaves the rows
                            // as they are.
                            if (result.equals("0")) {
                                mJobjs.remove(position);
                                notifyDataSetChanged();
                            } else if (result.equals("1")) {
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorInfo) {
                            Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        public final class ViewHolder {
            public TextView name;
            public TextView phonenum;
            public TextView address;
            public TextView bind;
        }
    }

    /**
     * Returns the tapped row's cardId to the caller under the extra "cardId" and closes this
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("cardId", JsonUtil.getString(mListAdapter.getItem(position),"cardId"));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Clears the rows before adding the new ones, so reloading after a bind replaces the list
     * instead of appending duplicates.
     */
    private void setData(JSONArray jsonArray){
        mListAdapter.resetData();
        mListAdapter.addData(jsonArray);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * On result "0" the "data" array replaces the list; otherwise the server's msg is toasted. A
     * missing key is logged and leaves the list unchanged.
     */
    private void doRequestData(String uuId) {
        try {
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            requestData(params, Constant.ServerURL + Constant.MYCARD, getClass().getSimpleName(), new RequestCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.LogD(response.toString());
                    try {
                        if (response.getString("result").equals("0")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            setData(jsonArray);
                        } else {
                            String msg = response.getString("msg");
                            Toast.makeText(MyCardDetailsChargeCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(String errorInfo) {
                    Toast.makeText(MyCardDetailsChargeCardActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the requests tagged with this class's simple name before the activity is torn
        // down.
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the bind screen triggers a reload; any other result leaves
        // the list as it is.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_BINDSUCCESS) {
            doRequestData(NMApplication.getInstance().getUuId());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
