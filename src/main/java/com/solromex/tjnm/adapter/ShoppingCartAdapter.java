/*
 * Binds each shopping-cart entry, a JSONObject with number, checked, itemPic, itemTitle, itemCoast
 * and stockNum, into a shopping_cart_item row and forwards taps to a CartClickListener. getView
 * fills the image, title, price and stock labels. It then sets the shown quantity and the state of
 * the minus and plus buttons by comparing number with stockNum and MAX_NUMBER, and later checks
 * override earlier ones. Each bound row gets its own OnClickImpl holding the row position, which
 * maps a tap to check, plus, minus or del by view id. The adapter only reads the JSON and leaves
 * any change to the listener.
 */
package com.solromex.tjnm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.datastructs.Constant;
import com.solromex.tjnm.util.ImgCacheUtil;
import com.solromex.tjnm.util.LogUtil;
import com.solromex.tjnm.util.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车适配器
 */

public class ShoppingCartAdapter extends BaseAdapter{
	
	Context mContext;
	/**
	 * The caller's own list, kept by reference; getCount and getItem read it directly, so entries
	 * the caller adds or edits show on the next bind.
	 */
	List<JSONObject> list;
	/**
	 * Cap on the shown quantity: a number at or above it disables the plus button, and a number
	 * above it is shown as 20.
	 */
	int MAX_NUMBER = 20;
	
	/**
	 * Width in pixels given to the delete label on every bind.
	 */
	int rightViewWidth = 0;
	
	CartClickListener mCartClickListener;
	
	public interface CartClickListener{
		public void check(int position);
		public void plus(int position);
		public void minus(int position);
		public void del(int position);
		public void click(int position);
	}
	
	
	public ShoppingCartAdapter(Context context ,List<JSONObject> list , int rightViewWidth , CartClickListener mCartClickListener ){
		this.mContext = context;
		this.list = list;
		this.rightViewWidth = rightViewWidth;
		this.mCartClickListener = mCartClickListener;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id belongs to a slot, not to an item, and shifts
		// if entries are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the images, enabled flags and colours of the row it showed before,
		// which is why the steps below set these on every path rather than rely on layout
		// defaults.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_cart_item, parent, false);
		}
		final int clickPosition = position;
		// A fresh handler per bind, so a recycled row reports the position it shows now and not
		// the one it was first built for.
		OnClickImpl onClickImpl = new OnClickImpl(clickPosition);
		
		ImageView radioIV = ViewHolder.get(convertView, R.id.iv_radio);
		LinearLayout radioLayout = ViewHolder.get(convertView, R.id.layout_radio);
		
		ImageView logoIV = ViewHolder.get(convertView , R.id.iv_logo);
		TextView contentTV = ViewHolder.get(convertView , R.id.tv_content);
		TextView stockTV = ViewHolder.get(convertView , R.id.tv_stock_num);
		TextView costTV = ViewHolder.get(convertView , R.id.tv_cost);
		LinearLayout numberLayout = ViewHolder.get( convertView , R.id.layout_number );
		ImageView minusIV = ViewHolder.get(convertView , R.id.iv_minus);
		ImageView plusIV = ViewHolder.get(convertView , R.id.iv_plus);
		EditText numberET = ViewHolder.get(convertView , R.id.et_number);
		TextView delTV = ViewHolder.get(convertView , R.id.tv_del);
		
		JSONObject jObject = (JSONObject) getItem(position);
		try {
			
			int number = jObject.getInt("number");
			boolean checked = jObject.getBoolean("checked");
			
			ImgCacheUtil.getInstance().displayImage(Constant.ServerURL + Constant.PIC + jObject.getString("itemPic") + Constant.PIC_SIZE_80_80, logoIV);
			
			contentTV.setText(jObject.getString("itemTitle"));
			String cost = "￥" + jObject.getString("itemCoast");
			costTV.setText(cost);
			numberET.setText( jObject.getString("number"));
			
			int stockNum = jObject.getInt("stockNum");
			
			// Both buttons start enabled and at full look here; the checks below may then dim or
			// disable them.
			if( number < MAX_NUMBER ){
				minusIV.setEnabled(true);
	        	minusIV.setImageResource(R.drawable.btn_minus_thick);
	        	
	        	plusIV.setEnabled(true);
	        	plusIV.setImageResource(R.drawable.btn_plus);
			}
			
			// True when number is at least 20, or below 20 but not below stockNum; e.g. number 5
			// with stock 3 enters, number 2 with stock 3 does not.
			if( (number == MAX_NUMBER) || ( number < MAX_NUMBER && (number >= stockNum)) ||( number > MAX_NUMBER) ){
				// 如果数量达到最大数或不小于库存
				LogUtil.LogE("[shoppingcart adapter]" + number);
				
				//如果数量已经是最大，但是库存小于最大，就设置为库存
				if( number == MAX_NUMBER && stockNum < MAX_NUMBER){
					// E.g. number 20 with stock 8 shows 8.
					numberET.setText( String.valueOf(stockNum) );
				}
				// 如果数大于库存，就设置为库存
				if( number < MAX_NUMBER ){
					// E.g. number 5 with stock 3 shows 3, the stock, not the stored number.
					numberET.setText( String.valueOf(stockNum) );
				}
				
				// E.g. number 25 shows 20; stockNum plays no part in the shown value on this path.
				if(number > MAX_NUMBER){
					numberET.setText( String.valueOf(MAX_NUMBER) );
				}
				
					// Needed because when number is above 20 the first block is skipped and a
					// recycled row may still have minus disabled.
					minusIV.setEnabled(true);
					minusIV.setImageResource(R.drawable.btn_minus_thick);
					
				plusIV.setImageResource(R.drawable.btn_plus_light);
				plusIV.setEnabled(false);
			}
			
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(rightViewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			delTV.setLayoutParams(layoutParams);
			
			// With no listener, no click handlers are attached in this bind.
			if(mCartClickListener != null){
				radioLayout.setOnClickListener( onClickImpl );
				minusIV.setOnClickListener( onClickImpl );
				plusIV.setOnClickListener(onClickImpl);
				delTV.setOnClickListener( onClickImpl );
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCartClickListener.click(clickPosition);
					}
				});
			}
			
			
        	if(stockNum < 1){
        		stockTV.setText("无货");
        	}else{
        		stockTV.setText("库存" + stockNum + "件");
        	}
			
        	// Out of stock: e.g. price 12.5 and number 2 show "￥12.5x2" in gray and the quantity
        	// controls are hidden; the else branch resets the colour for recycled rows.
        	if( stockNum < 1 ){
        		costTV.setText( cost + "x" + number );
        		costTV.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        		numberLayout.setVisibility(View.GONE);
        	}else{
        		costTV.setTextColor(mContext.getResources().getColor(R.color.red_cost));
        	}
        	
        	// A quantity of 1 only swaps the minus button to its light image; it stays enabled and
        	// taps still reach minus().
        	if( stockNum > 0 && number > 1 ){
        		numberLayout.setVisibility(View.VISIBLE);
        		minusIV.setImageResource(R.drawable.btn_minus_thick);
			}
        	
        	if( stockNum > 0 && number == 1 ){
        		numberLayout.setVisibility(View.VISIBLE);
        		minusIV.setImageResource(R.drawable.btn_minus_light);
			}
        	
			// Runs after the other quantity checks, so it wins: with one item in stock the field
			// shows 1 and both buttons are dimmed and disabled, whatever number is.
			if(stockNum == 1){
				LogUtil.LogE("[stock is 1]");
				numberET.setText( String.valueOf(stockNum) );
				
				minusIV.setImageResource(R.drawable.btn_minus_light);
				minusIV.setEnabled(false);
				
				plusIV.setImageResource(R.drawable.btn_plus_light);
				plusIV.setEnabled(false);
				
			}
        	
        	if(checked)
        		radioIV.setImageResource(R.drawable.check1);
        	else
        		radioIV.setImageResource(R.drawable.unchecked);
        	
			
		} catch (JSONException e) {
			// A missing key or wrong type stops binding at that field, so the returned row is only
			// partly filled and may still show values from a recycled row.
			e.printStackTrace();
		}
		
		
		return convertView;
	}
	
	
	
	/**
	 * Maps a tap to the listener by the tapped view's id; only the four listed ids call back. It
	 * is attached only when mCartClickListener is non-null, so the calls need no null check.
	 */
	class OnClickImpl implements View.OnClickListener{
		
		private int position;
		
		public OnClickImpl(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
				case R.id.tv_del:
					mCartClickListener.del(position);
					break;
				case R.id.iv_minus:
					mCartClickListener.minus(position);
					break;
				case R.id.iv_plus:
					mCartClickListener.plus(position);
					break;
				case R.id.layout_radio:
					mCartClickListener.check(position);
					break;
				default:
					break;
			}
			
		}
		
	}
	
	
}
