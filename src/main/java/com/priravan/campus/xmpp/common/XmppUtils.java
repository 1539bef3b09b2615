package com.priravan.campus.xmpp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The app's XMPP connection (Smack 3.2.1). _Login connects and logs in on its own thread and then
 * sends Constants.LOGIN_SUCCESS or LOGIN_FAILED to the caller's Handler. When the server ends the
 * session because the same account logged in elsewhere (stream error "conflict"), it broadcasts
 * LOGGED_OUT with type 1, which the home screens answer with the repeated-login dialog.
 */
public class XmppUtils {
	private static final String TAG = "XmppUtils";
	private Context mContext;
	private volatile XMPPConnection mConnection;

	public XmppUtils(Context context) {
		mContext = context.getApplicationContext();
	}

	/** An empty serviceName means the host names the XMPP domain. */
	public void _Login(final Handler handler, final String host, final int port, final String serviceName,
			final String user, final String password) {
		new Thread() {
			@Override
			public void run() {
				ConnectionConfiguration config = serviceName == null || serviceName.equals("")
						? new ConnectionConfiguration(host, port)
						: new ConnectionConfiguration(host, port, serviceName);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				XMPPConnection connection = new XMPPConnection(config);
				mConnection = connection;
				int what = Constants.LOGIN_SUCCESS;
				try {
					connection.connect();
					connection.addConnectionListener(new ConflictListener());
					connection.login(user, password);
				} catch (Exception e) {
					Log.w(TAG, "login failed: " + e);
					if (connection.isConnected()) {
						connection.disconnect();
					}
					what = Constants.LOGIN_FAILED;
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	public XMPPConnection getConnection() {
		return mConnection;
	}

	public boolean isConneted() {
		return mConnection != null && mConnection.isConnected();
	}

	/** True while no session is logged in. */
	public boolean isLogout() {
		return mConnection == null || !mConnection.isAuthenticated();
	}

	private class ConflictListener implements ConnectionListener {
		@Override
		public void connectionClosedOnError(Exception e) {
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				Intent intent = new Intent("com.priravan.campus.intent.action.LOGGED_OUT");
				intent.putExtra("type", 1);
				mContext.sendBroadcast(intent);
			}
		}

		@Override
		public void connectionClosed() {
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}
	}
}
