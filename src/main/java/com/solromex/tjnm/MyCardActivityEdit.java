/*
 * Lets the user manage their cards. It loads the same card list as the main card screen, and each
 * row offers unbinding and, for the first user type, a password change screen. Tapping a row sends
 * the current default card and the tapped card to the update service. Once the service answers, it
 * returns the tapped card's fields to the caller with RESULT_OK and closes. Unbinding goes through
 * a confirmation dialog that reads the row index from currentItemPosition, and a successful unbind
 * or either back path also sets RESULT_OK.
 */
package com.solromex.tjnm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class MyCardActivityEdit extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Tag for the update request in onItemClick; the list and unbind requests use
     * getClass().getSimpleName() instead.
     */
    private static final String TAG = "MyCardActivityEdit";
    private ListAdapter mListAdapter;
    private boolean isEdit;
    private int[] userTypeIcons = {R.drawable.mycard_icon_headofhousehold, R.drawable.mycard_icon_family,
            R.drawable.mycard_icon_tenant};
    private String[] userTypeNames = {"户主", "家属", "租户"};

    private static final int REQUESTCODE_BINDSUCCESS = 0;

    /**
     * Carries the tapped row's index from its unbind control to the dialog's confirm button, which
     * passes it to doNotBind.
     */
    private int currentItemPosition;

    /**
     * Set on each click from the listed row that has status 1, or "" if no row has it.
     */
    private String cardIdOld = "";
    private String cardIdNew = "";// 点击的item的cardId

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the main card screen's layout, so the same mycard_list and addCard views are
        // present.
        this.setContentView(R.layout.activity_mycard);

        initActionBar();

        findView();

        addNetworkFonction();

        doRequestData(NMApplication.getInstance().getUuId());
    }

    private void initActionBar()
    {
        setTitleByStr("用户卡管理");
        hideView(R.id.actionbar_right);
    }

    public void clickActionBarRight(View view)
    {
        setIsEdit();
    }

    /**
     * Toggles isEdit, sets the right label to the matching string and redraws every row through
     * notifyDataSetChanged in both branches.
     */
    private void setIsEdit()
    {
        if (!isEdit)
        {
            isEdit = true;
            setRightTextStr("保存");
            mListAdapter.notifyDataSetChanged();
        } else
        {
            isEdit = false;
            setRightTextStr("编辑");
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void findView()
    {
        ListView mycard_list = (ListView) findViewById(R.id.mycard_list);

        mListAdapter = new ListAdapter(this);

        mycard_list.setAdapter(mListAdapter);

        mycard_list.setOnItemClickListener(this);

        // Same add flow as the main screen: a RESULT_OK from the bind screen under
        // REQUESTCODE_BINDSUCCESS reloads this list.
        findViewById(R.id.addCard).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent(MyCardActivityEdit.this, BindMyCardActivity.class);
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

    /**
     * Sends the previous default card (cardIdOld) and the tapped card (cardIdNew) to the update
     * service.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row object is held in a final local, so the response callback returns this row's
        // fields even if the adapter's list is replaced meanwhile.
        final JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
        cardIdNew = JsonUtil.getString(jsonObject, "cardId");
        // Cleared before the scan. When several rows have status 1, the last one scanned wins; for
        // example, statuses 0, 1, 1 take the third row's cardId.
        cardIdOld = "";
        for (int i = 0; i < mListAdapter.getCount(); i++)
        {
            if (JsonUtil.getInt(mListAdapter.getItem(i), "status") == 1)
            {
                cardIdOld = JsonUtil.getString(mListAdapter.getItem(i), "cardId");
            }
        }
        JSONObject params = new JSONObject();
        try
        {
            params.put("uuId", NMApplication.getInstance().getUuId());
            params.put("cardIdOld", cardIdOld);
            params.put("cardIdNew", cardIdNew);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        String url = Constant.ServerURL + Constant.USERCARD_UPDATE;

        requestData(params, url, TAG, new RequestCallBack()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // The response is only logged. Any answer, whatever its result field, sets
                // RESULT_OK with the tapped row's fields and finishes, and MyCardActivity then
                // reloads its list for request code 1.
                LogUtil.LogE("[update result]" + response);
                Intent intent = new Intent();
                // 修改默认为当前选中的卡号
                intent.putExtra("cardId", JsonUtil.getString(jsonObject, "cardId"));
                intent.putExtra("cusId", JsonUtil.getString(jsonObject, "cusId"));
                intent.putExtra("address", JsonUtil.getString(jsonObject, "address"));
                intent.putExtra("type", JsonUtil.getInt(jsonObject, "type"));
                intent.putExtra("cusState", JsonUtil.getString(jsonObject, "cusState"));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onErrorResponse(String errorInfo)
            {
                // On failure the screen stays open and no row is changed locally.
                Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same adapter shape as in MyCardActivity, plus removeData for deleting a row by index and
     * extra row controls.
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
         * Appends without clearing; elements that are not JSON objects are logged and skipped.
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

        /**
         * Shifts later rows down by one, so callers must follow it with notifyDataSetChanged for
         * rows to rebind with fresh positions.
         */
        public void removeData(int position)
        {
            mJobjs.remove(position);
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
            // Each new view caches all seven child views in its ViewHolder, and recycled views
            // reuse them.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_mycard_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.mycard_item_name);
                holder.phonenum = (TextView) convertView.findViewById(R.id.mycard_item_phonenum);
                holder.address = (TextView) convertView.findViewById(R.id.mycard_item_address);
                holder.bind = (TextView) convertView.findViewById(R.id.mycard_item_bind);
                holder.modify = (TextView) convertView.findViewById(R.id.mycard_item_modify);
                holder.mycard_item_default = (TextView) convertView.findViewById(R.id.mycard_item_default);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final JSONObject jobj;
            try
            {
                jobj = mJobjs.get(position);
                int type = jobj.getInt("type");
                // Type 0 is shown like type 1, so both 0 and 1 use index 0 of the name and icon
                // arrays.
                if (type == 0)
                {
                    type = 1;
                }

                // Besides setting the badge, drawing a default row records that row's card as
                // cardIdOld; onItemClick sets it again from the rows before each update request.
                if (JsonUtil.getInt(jobj, "status") == 1)// 当前是默认卡
                {
                    holder.mycard_item_default.setVisibility(View.VISIBLE);
                    cardIdOld = JsonUtil.getString(jobj, "cardId");
                } else
                {
                    holder.mycard_item_default.setVisibility(View.GONE);
                }

                // Looked up on every bind because the ViewHolder does not cache this view.
                convertView.findViewById(R.id.layout_right).setVisibility(View.VISIBLE);

                holder.name.setText(userTypeNames[type - 1] + ":" + jobj.getString("cusName"));
                holder.name.setCompoundDrawablesWithIntrinsicBounds(userTypeIcons[type - 1], 0, 0, 0);
                holder.phonenum.setText("卡号：" + jobj.getString("cardId"));
                holder.address.setText("地址：" + jobj.getString("address"));
                // The unbind control is visible on every row here, whereas the main screen lets
                // isEdit decide.
                holder.bind.setVisibility(View.VISIBLE);
                holder.modify.setVisibility(View.VISIBLE);

                holder.arrow.setVisibility(View.GONE);

                // Only rows whose label is the first entry of userTypeNames, types 0 and 1, keep
                // the modify control; for example, type 3 reads index 2 and hides it.
                String identity = userTypeNames[type - 1];

                // 用户卡的用户身份判断,户主等身份
                if ("户主".equalsIgnoreCase(identity))
                {
                    holder.modify.setVisibility(View.VISIBLE);
                } else
                {
                    // 用户身份:家属、租户
                    holder.modify.setVisibility(View.GONE);
                }

                // Listeners are replaced on every bind because rows are recycled; each one
                // captures this call's position and row object.
                holder.bind.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Stored in the field because the dialog's confirm listener is created in
                        // confirmNotBind, which takes no position.
                        currentItemPosition = position;
                        confirmNotBind();

                    }
                });

                holder.modify.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Reads cusId from the row captured at bind time and passes it to the
                        // password screen under the key cusCode.
                        String cusCode = JsonUtil.getString(jobj, "cusId");

                        Intent intent = new Intent(MyCardActivityEdit.this, MyCardDetailsModifyPwdActivity.class);
                        intent.putExtra("cusCode", cusCode);
                        startActivity(intent);
                    }
                });

            } catch (JSONException e)
            {

                e.printStackTrace();
            }

            return convertView;
        }

        public final class ViewHolder
        {
            public TextView name;
            public TextView phonenum;
            public TextView address;
            public TextView bind;
            public TextView modify;
            public TextView mycard_item_default;
            public ImageView arrow;
        }
    }

    /**
     * Posts the uuId and the row's cardId to the unbind service behind a progress indicator, which
     * both callbacks stop.
     */
    private void doNotBind(final int position)
    {
        JSONObject params = new JSONObject();
        try
        {
            params.put("uuId", NMApplication.getInstance().getUuId());
            params.put("cardId", JsonUtil.getString(mListAdapter.getItem(position), "cardId"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        LogUtil.LogD("position" + position);
        LogUtil.LogD("params" + params);
        showProgress();
        requestData(params, Constant.ServerURL + Constant.MYCARD_NOTBIND, getClass().getSimpleName(),
                new RequestCallBack()
                {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        stopProgress();
                        String result = JsonUtil.getString(response, "result");
                        String msg = JsonUtil.getString(response, "msg");

                        // Only result "0" removes the row and sets RESULT_OK; the server's msg is
                        // shown for every result.
                        if (result.equals("0"))
                        {
                            mListAdapter.removeData(position);
                            mListAdapter.notifyDataSetChanged();
                            setResult(RESULT_OK);
                        } else if (result.equals("1"))
                        {

                        }
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onErrorResponse(String errorInfo)
                    {
                        stopProgress();
                        Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog, so only its confirm or cancel button closes it. Confirm
     * dismisses it first, then unbinds the row at currentItemPosition.
     */
    private void confirmNotBind()
    {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit_edit, null);
        ((TextView) view.findViewById(R.id.title)).setText("确认要解除绑定吗？");

        final Dialog dialog = new Dialog(this, R.style.exit_edit_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                doNotBind(currentItemPosition);
            }
        });

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Clears before adding, so each reload replaces the rows instead of appending.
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
            // Progress is shown before the request and stopped at the start of both callbacks.
            showProgress();
            requestData(params, Constant.ServerURL + Constant.MYCARD, getClass().getSimpleName(),
                    new RequestCallBack()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            stopProgress();
                            LogUtil.LogD(response.toString());
                            try
                            {
                                // If "result", "data" or "msg" is missing, the exception is logged
                                // and the previous rows stay.
                                if (response.getString("result").equals("0"))
                                {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    setData(jsonArray);
                                } else
                                {
                                    String msg = response.getString("msg");
                                    Toast.makeText(MyCardActivityEdit.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(String errorInfo)
                        {
                            stopProgress();
                            Toast.makeText(MyCardActivityEdit.this, errorInfo, Toast.LENGTH_SHORT).show();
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
        cancelRequest(getClass().getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the bind screen's result reloads here; the password screen is started without
        // asking for a result.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_BINDSUCCESS)
        {
            doRequestData(NMApplication.getInstance().getUuId());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        back();
    }

    @Override
    public void clickActionBarBack(View view)
    {
        back();
    }

    /**
     * Both the system back key and the action-bar back button route here, so leaving by either
     * path returns RESULT_OK and MyCardActivity reloads its list.
     */
    private void back()
    {
        setResult(RESULT_OK);
        finish();
    }

}
