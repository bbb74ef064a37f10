/*
 * Lets the user write a post with a title, a body and pictures, then sends it to the server in two
 * requests. Pictures come from the camera, which writes into a MediaStore row inserted beforehand,
 * or from the gallery picker. onActivityResult reads each file path from the returned content URI,
 * adds it to imgPaths, builds a thumbnail into thumbnailCache and refreshes the grid. On publish,
 * onClick checks the fields, then uploadImageInThread downsamples and Base64-encodes the first
 * path and uploads it; on a "0" result it passes the returned pictureId to sendPostInThread, which
 * posts the text, relays the reply to the application handler and closes the screen. The grid
 * adapter, the remove listeners and the upload all work on the same imgPaths list.
 */
package com.solromex.tjnm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.datastructs.MessageInfoBean;
import com.solromex.tjnm.datastructs.UICommands;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.StringUtil;
import com.solromex.tjnm.util.ToastUtil;
import com.solromex.tjnm.util.UIUtil;
import com.solromex.tjnm.util.ViewHolder;
import com.solromex.tjnm.util.WeakReferenceHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <br>
 * 功能简述: 发帖功能 <br>
 * 
 */
public class PublishPostActivity extends BaseActivity implements View.OnClickListener, WeakReferenceHandler.HandlerInterface
{
    /**
     * Request code for the camera; onActivityResult switches on it to tell a capture result from a
     * gallery pick.
     */
    private static final int CAPTURE_PHOTO = 1;

    private static final int CHOICE_PHOTO = 2;

    /**
     * Built once in initPopWindow; showPopAtLocation dims the window to 0.7 and the dismiss
     * listener restores alpha 1.
     */
    private PopupWindow popupWindow;

    private ImageButton imgBtn;

    private GridView gridView;

    /**
     * sendPostInThread posts its request through this handler, and handleMessage receives its
     * messages.
     */
    private WeakReferenceHandler<Context> handler;

    private EditText postTitleEditText;

    private EditText postContentEditText;

    /**
     * Picked image file paths in the order they were added; the adapter holds this same list
     * object, so changes show after notifyDataSetChanged, and only element 0 is uploaded.
     */
    private ArrayList<Object> imgPaths = new ArrayList<Object>();

    /**
     * Thumbnails keyed by file path; with weak keys an entry can vanish once its path string is no
     * longer held elsewhere, and getView rebuilds any missing entry.
     */
    private WeakHashMap<String, Bitmap> thumbnailCache = new WeakHashMap<String, Bitmap>();

    /**
     * Content URI of the MediaStore row made for a capture; it is set before the camera starts and
     * queried in onActivityResult.
     */
    private Uri photoUri = null;

    private static final int ON_UPLOAD_SUCCESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addNetworkFonction();
        setContentView(R.layout.activity_publish_post);
        initView();
        // A screen made again while the camera was open gets back the row the camera writes into
        if (savedInstanceState != null)
        {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable, so it goes into the bundle directly and onCreate reads it back under
        // the same key.
        outState.putParcelable("photoUri", photoUri);
    }

    private void initView()
    {
        // Created before any click listener is set, since publishing posts its request through
        // this handler.
        handler = new WeakReferenceHandler<Context>(this);
        handler.setHandler(this);
        TextView back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView publish = (TextView) findViewById(R.id.publish);
        publish.setOnClickListener(this);
        imgBtn = (ImageButton) findViewById(R.id.imgBtn);
        imgBtn.setOnClickListener(this);
        postTitleEditText = (EditText) findViewById(R.id.publish_post_title);
        postContentEditText = (EditText) findViewById(R.id.publish_post_content);
        // Touches on the outer layout hide the soft keyboard; returning false lets the touch
        // continue on to other handling.
        findViewById(R.id.layout_outside).setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    UIUtil.showSoftInput(PublishPostActivity.this, false);
                    return false;
                }
            });
        // The popup must exist before an imgBtn click reaches showPopAtLocation.
        initPopWindow();
        gridView = (GridView) findViewById(R.id.girdView);
        // The adapter gets the imgPaths list itself, not a copy, so later adds and removes are
        // seen by it.
        gridView.setAdapter(new GridViewAdapter(this, imgPaths));
    }

    /**
     * refreshGridView switches to the grid and notifies the adapter only when the count is between
     * 1 and this value.
     */
    private static final int PREVIEW_IMG_MAX_NUM = 8;

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with inSampleSize
     * equal to height divided by 600, rounded down and at least 1. A 3000 pixel tall photo gives
     * 5; a 400 pixel tall one gives 0, raised to 1. When the file can't be decoded, decodeFile
     * returns null and null is stored under the path.
     */
    private void buildThumb(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int be = options.outHeight / 600;
        if (be <= 0)
        {
            be = 1;
        }
        options.inSampleSize = be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        thumbnailCache.put(path, bitmap);
    }

    /**
     * Count 0 hides the grid and shows the add button; 1 to 8 shows the grid and rebinds it; above
     * 8 the views are left as they are.
     */
    private void refreshGridView()
    {
        int count = imgPaths.size();
        if (count > 0 && count <= PREVIEW_IMG_MAX_NUM)
        {
            imgBtn.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if (imgPaths.size() < PREVIEW_IMG_MAX_NUM)
            {
            }
            ((GridViewAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        if (imgPaths.size() == 0)
        {
            gridView.setVisibility(View.GONE);
            imgBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the popup and wires its three buttons, each of which dismisses the popup after
     * acting.
     */
    private void initPopWindow()
    {
        View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.img_pop_win, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    backgroundAlpha(1f);
                }
            });
        popView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The MediaStore row is inserted first and its URI is passed as EXTRA_OUTPUT,
                    // so the camera writes into that row. onActivityResult then queries photoUri
                    // to find the file path, so the field must still hold it when the result
                    // arrives; onSaveInstanceState keeps it if the screen is made again meanwhile.
                    Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues();
                    // The display name comes from the current time in milliseconds, so captures in
                    // different milliseconds get different names.
                    String path = String.valueOf(System.currentTimeMillis()) + ".jpg";
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, path);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    photoIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                    photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(photoIntent, CAPTURE_PHOTO);
                    dismissPopupWindow();
                }
            });
        popView.findViewById(R.id.choice_photo).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ACTION_PICK on the images collection returns the chosen item's content URI
                    // in data.getData().
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, CHOICE_PHOTO);
                    dismissPopupWindow();
                }
            });
        popView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismissPopupWindow();
                }
            });

    }

    /**
     * Builds the post JSON from title, body, picture id and the application's uuId. The request
     * goes through handler.post rather than being made directly. On success the reply is wrapped
     * in a MessageInfoBean, sent to the application handler as ON_SEND_RESPONSE, and the screen
     * closes; on error a toast appears, progress stops and the screen stays open for another try.
     */
    private void sendPostInThread(final String pictureId, final String postTitle, final String postContent)
    {
        final JSONObject params = new JSONObject();
        try
        {
            params.put("noteTitle", postTitle);
            params.put("noteClob", postContent);
            params.put("imageId", pictureId);
            params.put("uuId", NMApplication.getInstance().getUuId());
            LogUtil.LogD("params=" + params);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    requestData(params, Constant.ServerURL + Constant.SEND_POST, "SEND_POST", new BaseActivity.RequestCallBack()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                LogUtil.LogD("【发帖】:" + response.toString());
                                Message message = Message.obtain();
                                message.what = UICommands.ON_SEND_RESPONSE;
                                MessageInfoBean info = new MessageInfoBean();
                                info.setJsonObject(response);
                                message.obj = info;
                                NMApplication.getInstance().getHandler().sendMessage(message);
                                // The screen closes right after the message is queued, so the
                                // reply is handled by the application-level handler, not by this
                                // activity.
                                PublishPostActivity.this.finish();
                            }

                            @Override
                            public void onErrorResponse(String error)
                            {
                                // Only the failure path stops progress here; on success the screen
                                // closes and onDestroy stops it.
                                ToastUtil.showShort(PublishPostActivity.this, "发帖失败，请稍后再试");
                                stopProgress();
                            }
                        });

                }
            });

    }

    /**
     * Decodes, compresses and encodes the first picture on the calling thread, uploads it, and
     * chains into sendPostInThread on success. With an empty list it posts at once with an empty
     * picture id; onClick rejects an empty list before calling this.
     */
    private void uploadImageInThread(final String postTitle, final String postContent)
    {
        if (imgPaths.size() == 0)
        {
            sendPostInThread("", postTitle, postContent);
            stopProgress();
            return;
        }

        // Only the first picked path is uploaded; the rest of imgPaths is not sent.
        String path = imgPaths.get(0).toString();
        Bitmap bit;
        LogUtil.LogD(path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        // The sample size is taken from the longer side against a 480 by 800 box. A 1920 by 1080
        // photo gives 1920 / 480 = 4; a square image is taken by its width.
        int w = opts.outWidth;
        int h = opts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        int be = 1;// be=1表示不缩放
        if (w >= h && w > ww)
        {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (opts.outWidth / ww);
        }
        else
            if (w < h && h > hh)
            {
                // 如果高度高的话根据高度固定大小缩放
                be = (int) (opts.outHeight / hh);
            }
            
        if (be <= 0)
        {
            be = 1;
        }
        opts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        opts.inJustDecodeBounds = false;
        // decodeFile returns null for a path it can't decode, which ends the flow with a toast and
        // stops progress.
        bit = BitmapFactory.decodeFile(path, opts);
        if (bit == null)
        {
            stopProgress();
            ToastUtil.showShort(this, "请选择本地资源!");
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 100, then Base64 with DEFAULT flags, which breaks the text
        // into lines; the whole string goes in the "content" field.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        String content = Base64.encodeToString(bytes, Base64.DEFAULT);
        Log.e(">>>", "Size=" + bytes.length / 1024);
        final JSONObject params = new JSONObject();
        try
        {
            params.put("content", content);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        requestData(params, Constant.ServerURL + Constant.IMG_UPLOAD, "UPLOAD_IMG", new BaseActivity.RequestCallBack()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    // Progress stops here, before sendPostInThread, so the text request runs
                    // without the progress indicator.
                    stopProgress();
                    try
                    {
                        String result = response.getString("result");
                        Log.e("", "response=" + response);
                        String msg = response.getString("msg");
                        // Only result "0" moves on to posting the text; any other result ends the
                        // flow with no message shown. A missing "result", "msg" or "pictureId" key
                        // throws JSONException, which is caught and printed.
                        if (result.equals("0"))
                        {
                            String pictureId = response.getString("pictureId");
                            sendPostInThread(pictureId, postTitle, postContent);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onErrorResponse(String error)
                {
                    stopProgress();
                }
            });
    }

    /**
     * Shows the popup at the given gravity and offsets and dims the activity window to 0.7; the
     * dismiss listener from initPopWindow brings it back to 1.
     */
    public void showPopAtLocation(View parent, int gravity, int x, int y)
    {
        popupWindow.showAtLocation(parent, gravity, x, y);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.7f);// 0.0-1.0
    }

    /**
     * Skips the dismiss when the popup is null or already closed.
     */
    private void dismissPopupWindow()
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度 <br>
     * 
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // The alpha is applied to the attributes of the whole activity window, not just one view.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case ON_UPLOAD_SUCCESS:
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
            switch (requestCode)
            {
                case CAPTURE_PHOTO:
                    // With no photoUri, as when the insert failed or it wasn't restored, no query
                    // is made and nothing is added.
                    Cursor cursor0 = photoUri == null ? null : getContentResolver().query(photoUri, null, null, null, null);
                    if (cursor0 == null)
                    {
                        break;
                    }
                    cursor0.moveToFirst();
                    // The second column of the row is read as the file path handed to
                    // BitmapFactory.
                    String imgPath = cursor0.getString(1);
                    // Once two or more paths are held, the last one is replaced instead of added
                    // to. Tracing it: 0 paths gives 1, 1 gives 2, and 2 stays at 2 after remove
                    // then add.
                    if (imgPaths.size() > 1)
                    {
                        imgPaths.remove(imgPaths.size() - 1);
                    }
                    System.out.println(imgPath);
                    imgPaths.add(imgPath);
                    buildThumb(imgPath);
                    cursor0.close();
                    refreshGridView();
                break;
                case CHOICE_PHOTO:

                    // data.getData() gives the URI of the chosen image.
                    Uri uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null)
                    {
                        cursor.moveToFirst();
                        imgPath = cursor.getString(1);
                        System.out.println(imgPath);
                        if (imgPaths.size() > 1)
                        {
                            imgPaths.remove(imgPaths.size() - 1);
                        }

                        imgPaths.add(imgPath);
                        buildThumb(imgPath);
                        cursor.close();
                        refreshGridView();
                    }
                    else
                    {
                        // When the query returns no cursor, a toast is shown and a stack trace
                        // logged; imgPaths is left unchanged.
                        Toast.makeText(getApplicationContext(), "请选择本地资源!", Toast.LENGTH_LONG).show();
                        try
                        {
                            throw new FileNotFoundException("改图片不是本地图片");
                        }
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }

                break;
                default:
                break;
            }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                stopProgress();
            break;
            case R.id.publish:
                String postTitle = postTitleEditText.getText().toString();
                String postContent = postContentEditText.getText().toString();
                if (StringUtil.isBlank(postTitle))
                {
                    Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtil.isBlank(postContent))
                {
                    Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (postContent.length() < 10)
                {
                    Toast.makeText(this, "内容最少10个字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (imgPaths.size() < 1)
                {
                    Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProgress();
                uploadImageInThread(postTitle, postContent);
            break;
            case R.id.imgBtn:
                // The popup is anchored at the bottom centre of the view with id main.
                showPopAtLocation(findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            break;
            default:
            break;
        }
    }

    /**
     * 
     * <br>
     * 功能简述: gridView布局<br>
     */
    class GridViewAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        private ArrayList<Object> datas;

        /**
         * Keeps the list passed in, which is the activity's imgPaths, so counts and items always
         * match what the activity holds.
         */
        public GridViewAdapter(Context context, ArrayList<Object> datas)
        {
            this.datas = datas;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new item view is inflated on every call, and its listeners are bound to the
            // position it has at that moment.
            View view = mInflater.inflate(R.layout.post_upload_img_item, parent, false);
            ImageView image = ViewHolder.get(view, R.id.image);
            ImageView cross = ViewHolder.get(view, R.id.cross);
            image.setOnClickListener(new PreviewImgOnClickListener(position));
            String path = datas.get(position).toString();
            // A path missing from the cache, as after its weak entry was dropped, is decoded again
            // here before being shown.
            if (!thumbnailCache.containsKey(path))
            {
                buildThumb(path);
            }
            image.setImageBitmap(thumbnailCache.get(path));
            cross.setOnClickListener(new CrossOnClickListener(position));
            return view;
        }
    }

    /**
     * Removes the picture at the position captured when its item view was built.
     */
    class CrossOnClickListener implements View.OnClickListener
    {
        private int position;

        public CrossOnClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            imgPaths.remove(position);
            // refreshGridView rebinds the grid, so surviving items get listeners with their new
            // positions; when the list becomes empty it hides the grid and shows the add button
            // instead of rebinding.
            refreshGridView();
        }
    }

    class PreviewImgOnClickListener implements View.OnClickListener
    {
        public PreviewImgOnClickListener(int position)
        {
        }

        @Override
        public void onClick(View v)
        {
            Log.d("TAG", "放大图片");
        }

    }

    /**
     * Drops the path list, the thumbnail cache and the capture URI, and stops progress before the
     * base class teardown.
     */
    @Override
    protected void onDestroy()
    {
        thumbnailCache = null;
        imgPaths = null;
        photoUri = null;
        stopProgress();
        super.onDestroy();

    }
}
