/*
 * Shows the current user's cards in a list and keeps that list in step with the server. onCreate
 * builds the adapter, then doRequestData posts the user's uuId. On result "0", setData replaces
 * the adapter's rows with the returned array. Tapping a row opens the details screen for that
 * card. The add button and the action-bar button open the bind and edit screens for a result, and
 * onActivityResult reloads the list when either returns RESULT_OK. Both requests here are tagged
 * with this activity's simple class name, the same tag onDestroy passes to cancelRequest.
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

public class MyCardActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Holds the rows as raw JSON objects. It is created in findView, so it is null until onCreate
     * has run that step.
     */
    private ListAdapter mListAdapter;
    /**
     * Read only by the adapter's getView, to decide whether each row's unbind control is shown.
     */
    private boolean isEdit;
    /**
     * Indexed by the row type minus one, in step with userTypeNames, so both arrays must keep the
     * same order and length.
     */
    private int[] userTypeIcons = {R.drawable.mycard_icon_headofhousehold, R.drawable.mycard_icon_family,
            R.drawable.mycard_icon_tenant};
    private String[] userTypeNames = {"户主", "家属", "租户"};

    /**
     * The add-card screen uses request code 0 and the edit screen code 1; onActivityResult reloads
     * the list after either returns RESULT_OK.
     */
    private static final int REQUESTCODE_BINDSUCCESS = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mycard);

        initActionBar();

        findView();

        addNetworkFonction();

        // The list starts empty and is filled only when this request answers with result "0".
        doRequestData(NMApplication.getInstance().getUuId());
    }

    private void initActionBar()
    {
        setTitleByStr("我的用户卡");
        setRightTextStr("编辑");
    }

    /**
     * Opens the edit screen with request code 1. That screen sets RESULT_OK on both of its back
     * paths, so returning from it reloads the list here.
     */
    public void clickActionBarRight(View view)
    {
        Intent intent = new Intent(this, MyCardActivityEdit.class);
        startActivityForResult(intent, 1);
    }

    private void findView()
    {
        ListView mycard_list = (ListView) findViewById(R.id.mycard_list);

        mListAdapter = new ListAdapter(this);

        mycard_list.setAdapter(mListAdapter);

        mycard_list.setOnItemClickListener(this);

        // The add button starts the bind screen, and a RESULT_OK from it triggers a reload in
        // onActivityResult.
        findViewById(R.id.addCard).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(MyCardActivity.this, BindMyCardActivity.class);
                startActivityForResult(intent, REQUESTCODE_BINDSUCCESS);
            }
        });
    }

    private void test()
    {
        JSONArray jobjList = new JSONArray();
        int[] types = {0, 1, 2, 2, 2};
        try
        {
            for (int i = 0; i < types.length; i++)
            {
                JSONObject jobj = new JSONObject();
                jobj.put("type", types[i]);
                jobj.put("cardId", "415166311212414182");
                jobj.put("address", "我是地址我是地址地址是地址地");
                jobjList.put(jobj);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        mListAdapter.addData(jobjList);
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        // Stores the row's raw type on the application object before opening details. The same raw
        // value goes in the "type" extra, whereas getView folds 0 into 1 only for display.
        NMApplication.getInstance().setCurrentType(JsonUtil.getInt(mListAdapter.getItem(position), "type"));

        Intent intent = new Intent(MyCardActivity.this, MyCardDetailsActivity.class);
        intent.putExtra("cardId", JsonUtil.getString(mListAdapter.getItem(position), "cardId"));
        intent.putExtra("type", JsonUtil.getInt(mListAdapter.getItem(position), "type"));
        startActivity(intent);
    }

    /**
     * Adapter over the list of card objects, where positions are indexes into mJobjs. getItemId
     * returns 0 for every row, so callers go by position.
     */
    private class ListAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<JSONObject> mJobjs;

        public ListAdapter(Context context)
        {
            mInflater = LayoutInflater.from(context);
            mJobjs = new ArrayList<JSONObject>();
        }

        public void resetData()
        {
            mJobjs.clear();
        }

        /**
         * Appends without clearing. An element that is not a JSON object throws, is logged and is
         * skipped, so an array of three with one such element adds two rows.
         */
        public void addData(JSONArray jobjs)
        {
            for (int i = 0; i < jobjs.length(); i++)
            {
                try
                {
                    mJobjs.add(jobjs.getJSONObject(i));
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount()
        {
            return mJobjs.size();
        }

        @Override
        public JSONObject getItem(int position)
        {
            return mJobjs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated and its child views are cached in a
            // ViewHolder tag once, and later calls reuse that tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_mycard_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.mycard_item_name);
                holder.phonenum = (TextView) convertView.findViewById(R.id.mycard_item_phonenum);
                holder.address = (TextView) convertView.findViewById(R.id.mycard_item_address);
                holder.bind = (TextView) convertView.findViewById(R.id.mycard_item_bind);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject jobj;
            try
            {
                jobj = mJobjs.get(position);
                // Type 0 is shown like type 1; for example, type 2 reads index 1, the second label
                // and icon. A missing field throws JSONException, which is logged, and the
                // recycled row keeps whatever it showed before.
                int type = jobj.getInt("type");
                if (type == 0)
                {
                    type = 1;
                }
                holder.name.setText(userTypeNames[type - 1] + ":" + jobj.getString("cusName"));
                holder.name.setCompoundDrawablesWithIntrinsicBounds(userTypeIcons[type - 1], 0, 0, 0);
                holder.phonenum.setText("卡号：" + jobj.getString("cardId"));
                holder.address.setText("地址：" + jobj.getString("address"));
                holder.bind.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                // A new listener is set on every bind because recycled views move between
                // positions; the listener uses the position captured for this call.
                holder.bind.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        doNotBind(position);
                    }
                });
            } catch (JSONException e)
            {

                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Asks the server to unbind the card at position, reading its cardId from the row; on
         * result "0" the row is removed locally.
         */
        private void doNotBind(final int position)
        {
            JSONObject params = new JSONObject();
            try
            {
                params.put("uuId", NMApplication.getInstance().getUuId());
                params.put("cardId", JsonUtil.getString(mJobjs.get(position), "cardId"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The tag is taken from the outer activity rather than this inner adapter, so it
            // matches the name onDestroy cancels.
            requestData(params, Constant.ServerURL + Constant.MYCARD_NOTBIND, MyCardActivity.this.getClass().getSimpleName(),
                    new RequestCallBack()
                    {

                        @Override
                        public void onResponse(JSONObject response)
                        {

                            String result = JsonUtil.getString(response, "result");
                            String msg = JsonUtil.getString(response, "msg");

                            if (result.equals("0"))
                            {
                                // Removing shifts later rows down by one. notifyDataSetChanged
                                // makes getView rebind each row, so the click listeners pick up
                                // the new positions.
                                mJobjs.remove(position);
                                notifyDataSetChanged();
                            } else if (result.equals("1"))
                            {

                            }
                        }

                        @Override
                        public void onErrorResponse(String errorInfo)
                        {

                            Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        public final class ViewHolder
        {
            public TextView name;
            public TextView phonenum;
            public TextView address;
            public TextView bind;
        }
    }

    /**
     * Clears before adding, so a reload replaces the rows instead of appending a second copy.
     */
    private void setData(JSONArray jsonArray)
    {
        mListAdapter.resetData();
        mListAdapter.addData(jsonArray);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取用户卡列表信息
     *
     * @param uuId
     */
    private void doRequestData(final String uuId)
    {
        try
        {
            JSONObject params = new JSONObject();
            params.put("uuId", uuId);
            requestData(params, Constant.ServerURL + Constant.MYCARD, getClass().getSimpleName(),
                    new RequestCallBack()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            LogUtil.LogD(response.toString());
                            try
                            {
                                // If "result", "data" or "msg" is missing, getString or
                                // getJSONArray throws and the list is left unchanged.
                                if (response.getString("result").equals("0"))
                                {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    setData(jsonArray);
                                } else
                                {
                                    String msg = response.getString("msg");
                                    Toast.makeText(MyCardActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorInfo)
                        {
                            Toast.makeText(MyCardActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy()
    {
        // Cancels requests under the same tag that doRequestData and doNotBind used.
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code or result passes through to the superclass without a reload.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == REQUESTCODE_BINDSUCCESS))
        {
            doRequestData(NMApplication.getInstance().getUuId());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
