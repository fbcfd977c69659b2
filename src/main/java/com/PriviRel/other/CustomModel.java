package com.PriviRel.other;

/**
 * Lets a screen ask HomeActivity, through the listener it registers, to recount its tabs.
 */
public class CustomModel {

	public interface OnSetTabCountCallListener {
		void onSetTabCountCall();
	}

	private static CustomModel instance;
	private OnSetTabCountCallListener listener;

	private CustomModel() {
	}

	public static synchronized CustomModel getInstance() {
		if (instance == null) {
			instance = new CustomModel();
		}
		return instance;
	}

	public void setOnSetTabCountCallListener(OnSetTabCountCallListener listener) {
		this.listener = listener;
	}

	public void setTabCountCall() {
		if (listener != null) {
			listener.onSetTabCountCall();
		}
	}
}
