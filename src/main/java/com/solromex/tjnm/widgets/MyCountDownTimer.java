package com.solromex.tjnm.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时：计时中 TextView 不可点并显示剩余秒数，结束后恢复原文字
 */
public class MyCountDownTimer extends CountDownTimer {

	private TextView tv;
	private CharSequence text;

	public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView tv) {
		super(millisInFuture, countDownInterval);
		this.tv = tv;
		this.text = tv.getText();
	}

	/** 开始倒计时 */
	public void startCount() {
		tv.setEnabled(false);
		start();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		tv.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		tv.setText(text);
		tv.setEnabled(true);
	}
}
