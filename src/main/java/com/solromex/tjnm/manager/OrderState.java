/*
 * Sets one order row's status label and the visibility of its six action buttons from a numeric
 * order status. Each handled status (1–5, 7, 8, 9) sets the label through CommonTools.setState and
 * shows or hides every one of the six buttons. Any other value leaves the label and all buttons as
 * they were. A row view that is reused from an earlier order can therefore still show that order's
 * label and buttons.
 */
package com.solromex.tjnm.manager;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.solromex.tjnm.R;
import com.solromex.tjnm.util.CommonTools;

public class OrderState {
	/**
	 * Status 1 shows cancel and pay. Statuses 2 and 3 show only the gray delete and gray comment
	 * buttons. Status 4 shows delete and comment. Statuses 5, 7, 8 and 9 show only delete. The
	 * boolean passed to setState is true for 1, 2, 3, 4 and 9 and false for 5, 7 and 8. Example:
	 * status 7 sets trade_close_offed with false and leaves delOrderBtn as the only visible
	 * button.
	 */
	public static void showOrderState(Context mContext, int orderStatus,
			TextView itemStatusTV, Button delOrderBtn, Button cancelOrderBtn,
			Button commentOrderBtn, Button payOrderBtn,
			Button delOrderGrayBtn, Button commentOrderGrayBtn) {
		// 显示状态
		if (orderStatus == 1) {
			CommonTools
					.setState(mContext, itemStatusTV, true, R.string.trade_nopay);
			CommonTools.setButtonVisible(delOrderBtn, false);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, true);
			CommonTools.setButtonVisible(payOrderBtn, true);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		} else if (orderStatus == 2) {
			CommonTools.setState(mContext, itemStatusTV, true,
					R.string.trade_no_delivery);
			CommonTools.setButtonVisible(delOrderBtn, false);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, true);
			CommonTools.setButtonVisible(commentOrderGrayBtn, true);
		} else if (orderStatus == 3) {
			CommonTools.setState(mContext, itemStatusTV, true,
					R.string.trade_yes_delivery);
			CommonTools.setButtonVisible(delOrderBtn, false);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, true);
			CommonTools.setButtonVisible(commentOrderGrayBtn, true);
		} else if (orderStatus == 4) {
			CommonTools.setState(mContext, itemStatusTV, true,
					R.string.trade_success);
			CommonTools.setButtonVisible(delOrderBtn, true);
			CommonTools.setButtonVisible(commentOrderBtn, true);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		} else if (orderStatus == 5) {
			CommonTools.setState(mContext, itemStatusTV, false,
					R.string.trade_close_overed);
			CommonTools.setButtonVisible(delOrderBtn, true);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		} else if (orderStatus == 7) {
			CommonTools.setState(mContext, itemStatusTV, false,
					R.string.trade_close_offed);
			CommonTools.setButtonVisible(delOrderBtn, true);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		} else if (orderStatus == 8) {
			CommonTools.setState(mContext, itemStatusTV, false,
					R.string.trade_close_priced);
			CommonTools.setButtonVisible(delOrderBtn, true);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		} else if (orderStatus == 9) {
			CommonTools.setState(mContext, itemStatusTV, true,
					R.string.trade_commented);
			CommonTools.setButtonVisible(delOrderBtn, true);
			CommonTools.setButtonVisible(commentOrderBtn, false);
			CommonTools.setButtonVisible(cancelOrderBtn, false);
			CommonTools.setButtonVisible(payOrderBtn, false);
			CommonTools.setButtonVisible(delOrderGrayBtn, false);
			CommonTools.setButtonVisible(commentOrderGrayBtn, false);
		}
	}
}
