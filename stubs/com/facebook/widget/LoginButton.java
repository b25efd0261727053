// Stand-in for the Facebook SDK 3.x, not the real SDK: a button that signs the stand-in session in
// and out. It reads "Log in with Facebook" while no session is open and "Log out" while one is.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

public class LoginButton extends Button {

	/**
	 * Only the constructor used by XML inflation is here; the SDK's widget also has one taking
	 * just a Context.
	 */
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.closeAndClearTokenInformation();
					updateText();
				} else {
					Session.openActiveSession(getContext(), new Session.StatusCallback() {

						@Override
						public void call(Session session, SessionState state, Exception exception) {
							updateText();
						}
					});
				}
			}
		});

		updateText();
	}

	private void updateText() {
		Session session = Session.getActiveSession();
		setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
	}
}
