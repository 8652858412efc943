/*
 * Shows and toggles the user's Twitter and Facebook links. GetConnectionsRequest is the base
 * request, and its reply turns each switch on or off from the returned status. A switch click
 * records accountType and then either starts authorization or fires a DisconnectSocialRequest.
 * When access is granted, onAccessGranted fires a ConnectSocialRequest, which turns that service's
 * switch on when the server answers SC_OK.
 */
package com.ls.dailysteals.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.api.ConnectionStatusCode;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.ui.view.ConnectionManagerView;

import org.scribe.model.Token;

public class AccountConnectionsFragment extends ConnectionFragment {

	private ConnectionManagerView manager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate, so it overrides the options menu that BaseFragment turns
		// on.
		setHasOptionsMenu(false);
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_account_connections;
	}

	@Override
	protected void findViews(View view) {
		// BaseFragment calls findViews before initViews, so manager is set before the listener is
		// attached to it.
		manager = (ConnectionManagerView) getView().findViewById(R.id.connectionManager);
	}

	@Override
	protected RestfulRequest getBaseResourceRequest() {
		return new GetConnectionsRequest();
	}
	
	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		manager.setOnCompoundButtonClickListener(new OnCompoundButtonClickListener());
	}

	@Override
	protected void fillData() {
		
	}

	@Override
	protected void onAccessGranted(Token token) {
		// ConnectSocialRequest takes accountType when it is built, so it connects the service
		// whose switch started the authorization.
		fireRequest(new ConnectSocialRequest());
	}

	@Override
	protected void restoreData() {
		
	}

	/**
	 * Runs after OAuth access is granted and connects the account chosen by the last button click,
	 * using accountType as it was then and the field tokenAccess.
	 */
	private class ConnectSocialRequest extends RestfulRequest {

		// The account chosen when access was granted; a later click on the other switch changes the
		// field, not this request.
		private final AccountType type = accountType;

		/**
		 * An account type other than Twitter or Facebook throws IllegalArgumentException.
		 */
		public long doRequest() {
			switch (type) {
			case Twitter:
				return serviceHelper.connectTwitter(tokenAccess);
			case Facebook:
				return serviceHelper.connectFacebook(tokenAccess);
			default:
				throw new IllegalArgumentException();
			}
		}

		protected void handleSuccess(int code, String msg) {
			super.handleSuccess(code, msg);

			// SC_OK turns the switch on and status 2 shows the server message as a toast; any
			// other code changes nothing.
			switch (code) {
			case RestStatusCode.SC_OK:
				setChecked();
				break;
			case 2:
				showToast(msg);
				break;
			default:
				break;
			}
		}

		/**
		 * The same event type, 10, is returned by all three requests in this fragment.
		 */
		public int eventType() {
			return 10;
		}

		private void setChecked() {
			// Looks the view up again, so the fragment's view must still exist when the reply
			// arrives.
			ConnectionManagerView manager = (ConnectionManagerView) getView().findViewById(R.id.connectionManager);
			switch (type) {
			case Twitter:
				manager.setConnected(ConnectionManagerView.ConnectionType.TWITTER, true);
				break;
			case Facebook:
				manager.setConnected(ConnectionManagerView.ConnectionType.FACEBOOK, true);
				break;
			default:
				throw new IllegalArgumentException("Wrong event type");
			}
		}
	}

	private class GetConnectionsRequest extends RestfulRequest {
		
		protected void handleSuccess(int status, String msg) {
			
			ConnectionManagerView manager = (ConnectionManagerView) getView().findViewById(R.id.connectionManager);
			// Both switches are set on or off every time, so the screen matches the server's
			// answer after each refresh.
			if (ConnectionStatusCode.hasValue(status, ConnectionStatusCode.TWITTER)) {
				manager.setConnected(ConnectionManagerView.ConnectionType.TWITTER, true);
			}
			else {
				manager.setConnected(ConnectionManagerView.ConnectionType.TWITTER, false);
			}
			
			if (ConnectionStatusCode.hasValue(status, ConnectionStatusCode.FACEBOOK)) {
				manager.setConnected(ConnectionManagerView.ConnectionType.FACEBOOK, true);
			}
			else {
				manager.setConnected(ConnectionManagerView.ConnectionType.FACEBOOK, false);
			}
		}

		public long doRequest() {
			return serviceHelper.getSocialConnections();
		}

		public int eventType() {
			return 10;
		}

	}

	private class DisconnectSocialRequest extends RestfulRequest {
		/**
		 * The account is passed in at construction instead of being read from the shared
		 * accountType field.
		 */
		private final AccountType accountType;

		DisconnectSocialRequest(AccountType accountType) {
			this.accountType = accountType;
		}

		public long doRequest() {
			switch (accountType) {
			case Twitter:
				return serviceHelper.disconnectTwitter();
			case Facebook:
				return serviceHelper.disconnectFacebook();
			default:
				throw new IllegalArgumentException();
			}
		}

		protected void handleSuccess(int code, String msg) {
			super.handleSuccess(code, msg);

			// Unlike connecting, any successful reply turns the switch off, whatever the code.
			setUnchecked();
		}

		public int eventType() {
			return 10;
		}

		private void setUnchecked() {
			ConnectionManagerView manager = (ConnectionManagerView) getView().findViewById(R.id.connectionManager);
			switch (accountType) {
			case Twitter:
				manager.setConnected(ConnectionManagerView.ConnectionType.TWITTER, false);
				break;
			case Facebook:
				manager.setConnected(ConnectionManagerView.ConnectionType.FACEBOOK, false);
				break;
			default:
				throw new IllegalArgumentException("Wrong event type");
			}
		}
	}

	private class OnCompoundButtonClickListener implements ConnectionManagerView.OnCompoundButtonClickListener {
		
		@Override
		public void onCompoundButtonClick(ConnectionManagerView.ConnectionType connectionType,
				ConnectionManagerView.EventType eventType) {
			switch (connectionType) {
			case FACEBOOK:
				// Set before the action so that a later onAccessGranted connects this service.
				accountType = AccountType.Facebook;
				facebookAction(eventType);
				break;
			case TWITTER:
				accountType = AccountType.Twitter;
				twitterAction(eventType);
				break;
			default:
				throw new IllegalArgumentException("Wrong type");
			}
			// Logs with the service name as the tag and the click kind as the message.
			Log.d(connectionType.name(), eventType.name());
		}
		
		
		private void facebookAction(ConnectionManagerView.EventType eventType) {
			switch (eventType) {
			case CONNECT:
				openFacebook();
				// The result of authorization comes back through onAccessGranted.
				authorize(AuthorizeTask.GET_ACCESS);
				break;
			case DISCONNECT:
				fireRequest(new DisconnectSocialRequest(AccountType.Facebook));
				break;
			default:
				throw new IllegalArgumentException("Wrong event type");
			}
		}
		
		private void twitterAction(ConnectionManagerView.EventType eventType) {
			switch (eventType) {
			case CONNECT:
				openTwitter();
				authorize(AuthorizeTask.GET_ACCESS);
				break;
			case DISCONNECT:
				fireRequest(new DisconnectSocialRequest(AccountType.Twitter));
				break;
			default:
				throw new IllegalArgumentException("Wrong event type");
			}
		}		
	}
}
