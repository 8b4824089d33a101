/*
 * Shows a device's security threat events as cards in a RecyclerView, with an optional summary row
 * of analysed apps at the top and an inline feedback form that can stand in for one card.
 * getItemCount inserts a null placeholder at index 0 of the shared event list whenever analysis
 * apps are set. This keeps adapter positions equal to list indices, so every bind and click
 * handler reads mEvents.get(position) directly. Card text, button labels and button visibility
 * come from the event type and the current Shield policy. Clicks are passed to the
 * ThreatAdapterCallback, to ActiveShieldEventRoutines for on-disk changes, or to ViolationService
 * for reporting.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.WiFiUtils;
import com.zennorex.active.shield.view.SummaryAppsView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ThreatAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context mContext;
	private int mRiskColor;
	private List<App> mAnalysisApps;
	/**
	 * Held by reference, so the null placeholder inserted by getItemCount also appears in the list
	 * the caller passed in.
	 */
	private ArrayList<ActiveShieldEvent> mEvents;
	private ThreatAdapterCallback mThreatAdapterCallback;
	private String osVersion;
	private String deviceUid;
	/**
	 * When false, the header row still takes position 0 but is bound hidden, so event indices stay
	 * the same.
	 */
	private boolean showApps = true;
	/**
	 * Adapter position whose threat card is replaced by the feedback form, or -1 when no form is
	 * open.
	 */
	private int feedbackRowIndex = -1;
	/**
	 * Feedback rating chosen in the open form: 1 for thumbs up, -1 for thumbs down, 0 when nothing
	 * has been picked yet.
	 */
	private int rating = 0;
	
	/**
	 * Implemented by the hosting screen, which carries out navigation, dialogs and feedback
	 * submission for the cards.
	 */
	interface ThreatAdapterCallback
	{
		void threatSelected(ActiveShieldEvent event);
		void openSecuritySettings();
		void openDeviceAdministratorsSettings();
		void openSettings();
		void openAboutDevice();
		void openDevMod();
		void openAirplaneMode();
		void openUnknownSourceInstallationSettings();
		void showWifiSettingsDialog();
		void showUninstallDialog(String packageName);
		void feedbackStarted(int index);
		void cancelFeedback();
		void submitFeedback(String threatId, String comments, int rating);
	}
	
	/**
	 * Reads the OS release and device UUID once here, because every threat card's title and
	 * message is built from them.
	 */
	ThreatAdapter(
			Context context, ThreatAdapterCallback callback, ArrayList<ActiveShieldEvent> events, int color,
			boolean showApps)
	{
		this.mContext = context;
		this.mEvents = events;
		this.mRiskColor = color;
		this.showApps = showApps;
		this.mThreatAdapterCallback = callback;
		this.osVersion = android.os.Build.VERSION.RELEASE;
		this.deviceUid = BetterDevice.GetDeviceUUID(context);
	}

	void setRiskColor(int color)
	{
		mRiskColor = color;
	}

	/**
	 * A null list is ignored, so once apps are set the header row cannot be removed through this
	 * method.
	 */
	void setAnalysisApps(List<App> apps)
{
	if(apps != null)
	{
		mAnalysisApps = apps;
		this.notifyDataSetChanged();
	}
}

	/**
	 * Returns true only for a non-null, non-empty list; an empty list still makes getItemCount add
	 * the header row.
	 */
	boolean hasAnalysisPendingApps()
	{
		if(mAnalysisApps == null)
			return false;

		if(mAnalysisApps.size() == 0)
			return false;

		return true;
	}


/**
 * Holds the summary view shown in the header row at position 0.
 */
private static class AppCollectionViewHolder extends RecyclerView.ViewHolder
{
	SummaryAppsView mSummaryAppsView;
	View container;
	
	/**
	 * The apps passed at creation are replaced on every bind, which either hides the row or sets
	 * the current list.
	 */
	AppCollectionViewHolder(View view, List<App> apps)
	{
		super(view);
		container = view;
		mSummaryAppsView = view.findViewById(R.id.app_view_1);
		mSummaryAppsView.setApps(apps);
	
	}
	
	public void setApps(List<App> apps) {
		mSummaryAppsView.setApps(apps);
	}
}

/**
 * Holds the input box, the cancel and submit buttons and the two rating arrows of the feedback
 * form.
 */
private static class FeedbackViewHolder extends RecyclerView.ViewHolder
{
	AppCompatEditText feedbackBox;
	AppCompatButton cancel;
	AppCompatButton submit;
	ImageView upArrow;
	ImageView downArrow;
	
	FeedbackViewHolder(View view)
	{
		super(view);
		this.feedbackBox = view.findViewById(R.id.feedback_edit);
		this.submit = view.findViewById(R.id.submit_feedback);
		this.cancel = view.findViewById(R.id.cancel_feedback);
		this.upArrow = view.findViewById(R.id.up_arrow);
		this.downArrow = view.findViewById(R.id.down_arrow);
	}
}

/**
 * Holds the views of one threat card: its title, message, action button, accept-risk button and
 * feedback icon.
 */
private static class ThreatViewHolder extends RecyclerView.ViewHolder
	{
		Button acceptRisk;

		TextView mTitle;
		
		TextView mMessage;
		
		AppCompatButton mThreatAction;
		
		View mContainer;
		
		ImageView threatFeedback;
		
		ThreatViewHolder(View view)
		{
			super(view);

			mContainer = view;

			acceptRisk = view.findViewById(R.id.threat_suppress_button);

			mTitle = view.findViewById(R.id.threat_main_header);

			mMessage = view.findViewById(R.id.malicious_detail);

			mThreatAction = view.findViewById(R.id.threat_action_button);
			
			threatFeedback = view.findViewById(R.id.threat_feedback);
		}
	}
	
	/**
	 * The view type is a layout resource id returned by getItemViewType, so it is passed straight
	 * to the inflater; any unmatched type falls back to a threat card.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			@NonNull ViewGroup parent, int viewType)
	{
		if(viewType == R.layout.collection_app_view)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.collection_app_view, parent, false);

			return new AppCollectionViewHolder(view, this.mAnalysisApps);
		}
		
		if(viewType == R.layout.feedback_layout_row)
		{
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.feedback_layout_row, parent, false);

			return new FeedbackViewHolder(view);
		}
		
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.threat_card, parent, false);

		return new ThreatViewHolder(view);
	}
	
	/**
	 * Binds one of three row kinds; every event lookup uses the raw position, which lines up with
	 * mEvents because of the null placeholder at index 0.
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		if(getItemViewType(position) == R.layout.collection_app_view)
		{
			AppCollectionViewHolder appCollectionViewHolder = (AppCollectionViewHolder)holder;

			// Clearing the apps and hiding both the view and its container collapses the header
			// row when apps are not to be shown.
			if(!this.showApps)
			{
				appCollectionViewHolder.mSummaryAppsView.setApps(null);
				appCollectionViewHolder.mSummaryAppsView.setVisibility(View.GONE);
				appCollectionViewHolder.container.setVisibility(View.GONE);
			}
			else
			{
				appCollectionViewHolder.container.setVisibility(View.VISIBLE);
				appCollectionViewHolder.mSummaryAppsView.setApps(mAnalysisApps);
			}

			return;
		}
		else if(getItemViewType(position) == R.layout.feedback_layout_row)
		{
			// The event at this position is the one whose card this form replaced, so its id is
			// the one sent with the feedback.
			final FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder)holder;
			
			feedbackViewHolder.submit.setOnClickListener(
					v -> {
						// With no arrow tapped, the rating already stored for this event is
						// submitted instead of 0.
						if(ThreatAdapter.this.rating == 0)
							ThreatAdapter.this.rating = ActiveShieldEventRoutines.GetThreatRating(mEvents.get(position).getEventId());

						mThreatAdapterCallback.submitFeedback(mEvents.get(position).getEventId(), feedbackViewHolder.feedbackBox.getText().toString(), ThreatAdapter.this.rating);
						// Resetting the index and the rating closes the form, so the full rebind
						// below draws a normal threat card at this position again.
						feedbackRowIndex = -1;
						rating = 0;
						// The soft keyboard opened for the text box stays up after the form closes
						// unless it is hidden here.
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(feedbackViewHolder.submit.getWindowToken(), 0);
						notifyDataSetChanged();
					}
			);
			
			feedbackViewHolder.cancel.setOnClickListener(
					v -> {
						feedbackRowIndex = -1;
						rating = 0;
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(feedbackViewHolder.cancel.getWindowToken(), 0);
						notifyDataSetChanged();
					}
			);
			
			// Tapping an arrow only stores the rating; nothing is sent until Submit is pressed,
			// and tapping the other arrow overwrites the choice.
			feedbackViewHolder.upArrow.setOnClickListener(
					v -> {
						Toast.makeText(mContext, "Thumbs up!", Toast.LENGTH_SHORT).show();
						rating = 1;
					}
			);
			
			feedbackViewHolder.downArrow.setOnClickListener(
					v -> {
						Toast.makeText(mContext, "Thumbs down!", Toast.LENGTH_SHORT).show();
						rating = -1;
					}
			);

			return;
		}
		else
		{
			// Reads the global Shield policy on every bind, so a policy change shows up on the
			// next rebind of the card.
			final ThreatViewHolder threatViewHolder = (ThreatViewHolder)holder;
			
			Policy policy = Shield.getInstance().getPolicy();
			
			// Each event type maps to its own threat policy, which sets both the accept-risk
			// visibility and the action button behaviour.
			Threat threatPolicy = policy.getThreatPolicy(mEvents.get(position).getEventType());
			
			// The feedback icon is shown on every card or on none, depending on a single policy
			// flag.
			if(policy.isFeedBackAllowed())
				threatViewHolder.threatFeedback.setVisibility(View.VISIBLE);
			else
				threatViewHolder.threatFeedback.setVisibility(View.GONE);
			
			// Hide risk accept button if action is not ENFORCE
			if(Threat.Action.ENFORCE.toString().equals(threatPolicy.action))
			{
				// Hide risk accept button if override is not set to true
				if(threatPolicy.override)
				{
					threatViewHolder.acceptRisk.setVisibility(View.VISIBLE);
				}
				else
				{
					threatViewHolder.acceptRisk.setVisibility(View.GONE);
				}
			}
			else
			{
				threatViewHolder.acceptRisk.setVisibility(View.GONE);
			}

			// The button text follows the event's suppression state, so a suppressed card reads as
			// accepted and an unsuppressed one offers to accept.
			if(mEvents.get(position).isSuppressed())
			{
				threatViewHolder.acceptRisk.setText(
						mContext.getResources().getString(R.string.risk_accepted));
			}
			else
			{
				threatViewHolder.acceptRisk.setText(
						mContext.getResources().getString(R.string.accept_risk));
			}

			// Listener for a single threat card.
			threatViewHolder.mContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Hands the whole event to the host, which decides what to show for the
					// selected card.
					mThreatAdapterCallback.threatSelected(mEvents.get(position));
				}
			});

			// Generate the card titles and descriptions
			Calendar cal = Calendar.getInstance(Locale.US);
			cal.setTimeInMillis(mEvents.get(position).getTimestamp());

			// Title and message are both built from the event type and name together with the
			// device's OS version and UUID.
			String title = ThreatMessage.GetThreatTitle(mContext, mEvents.get(position).getEventType(),
					mEvents.get(position).getName(), mEvents.get(position).getName(), deviceUid, osVersion);

			String body = ThreatMessage.GetThreatMessage(mContext,  mEvents.get(position).getEventType(),
					mEvents.get(position).getName(), mEvents.get(position).getName(), osVersion, deviceUid);

			threatViewHolder.mTitle.setText(title);
			threatViewHolder.mMessage.setText(body);
			// The label matches what the action button's click handler does for the type: network
			// threats read Disconnect, app threats Uninstall, device settings Disable, Encrypt or
			// Update.
			if(mEvents.get(position).getEventType() == EventType.NETWORK_MITM)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.ARP_SPOOFING)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.ICMP_REDIRECT)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.NETWORK_SSL_STRIPPING)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.UNSECURE_WIFI)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.CAPTIVE_PORTAL)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.WIFI_CONNECTION)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.FAKE_CORPORATE_WIFI)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.MALICIOUS_IP)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.uninstall));
			}
			else if(mEvents.get(position).getEventType() == EventType.PINEAPPLE_WIFI)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.APP_REPACKAGED
					|| mEvents.get(position).getEventType() == EventType.MALWARE
					|| mEvents.get(position).getEventType() == EventType.EXCESSIVE_PERMISSION
					|| mEvents.get(position).getEventType() == EventType.LEAKY_APP)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.uninstall));
			}
			else if(mEvents.get(position).getEventType() == EventType.APP_BLACK_LIST)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.uninstall));
			}
			else if(mEvents.get(position).getEventType() == EventType.FAKE_SSL_CERTIFICATES)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.remove));
			}
			else if(mEvents.get(position).getEventType() == EventType.ROOT)
			{
				// Root events get a label naming apps with root access, and the click handler has
				// no branch for ROOT, so tapping this button does nothing.
				threatViewHolder.mThreatAction.setText(
						mContext.getString(R.string.apps_with_root_access));
			}
			else if(mEvents.get(position).getEventType() == EventType.UNKNOWN_SOURCE_INSTALLATION)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disable));
			}
			else if(mEvents.get(position).getEventType() == EventType.USB_DEBUGGING_ENABLED)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disable));
			}
			else if(mEvents.get(position).getEventType() == EventType.DEV_MODE_ENABLED)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disable));
			}
			else if(mEvents.get(position).getEventType() == EventType.THIRD_PARTY_STORES)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.uninstall));
			}
			else if(mEvents.get(position).getEventType() == EventType.DEVICE_ADMIN_LIST)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disable));
			}
			else if(mEvents.get(position).getEventType() == EventType.DEVICE_ENCRYPTED)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.encrypt));
			}
			else if(mEvents.get(position).getEventType() == EventType.SCREEN_PASS_CODE_NOT_PRESENT)
			{
				// The missing screen lock label leads to the security settings, the same place the
				// click handler opens for encryption and fake certificates.
				threatViewHolder.mThreatAction.setText(mContext.getString(R.string.set_passcode));
			}
			else if(mEvents.get(position).getEventType() == EventType.ROUGE_WIFI)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.disconnect));
			}
			else if(mEvents.get(position).getEventType() == EventType.OUT_OF_DATE_OS)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.update));
			}
			else if(mEvents.get(position).getEventType() == EventType.DEVICE_ACCESSIBILITY_OPTION)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.uninstall));
			}
			else if(mEvents.get(position).getEventType() == EventType.PORT_SCANNING)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getString(R.string.airplane_mode));
			}
			else if(mEvents.get(position).getEventType() == EventType.STAGE_FRIGHT)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.update));
			}
			else if(mEvents.get(position).getEventType() == EventType.SE_LINUX_SECURITY)
			{
				threatViewHolder.mThreatAction.setText(
						mContext.getResources().getString(R.string.update));
			}

			// Listener for the risk accept button.
			threatViewHolder.acceptRisk.setOnClickListener(
					v -> {
						// If the threat is not suppressed, suppress it. If it's
						// suppressed, unsuppress it.
						if(!mEvents.get(position).isSuppressed())
						{
							// The current date and time. This will be the date
							// the threat is suppressed.
							Date suppressedDate = Calendar.getInstance(Locale.US).getTime();
							// Update the threat as being suppressed
							mEvents.get(position).setSuppressed(true);
							mEvents.get(position).setSuppressedDate(Calendar.getInstance(Locale.US).getTime());

							// Update the suppression status on disk as well.
							ActiveShieldEventRoutines.UpdateSuppressStatus(
									mEvents.get(position).getEventId(), true, suppressedDate);
						}
						else
						{
							// Update the threat as being unsuppressed. Set the
							// suppressed date to the current time.
							mEvents.get(position).setSuppressed(false);
							mEvents.get(position).setSuppressedDate(Calendar.getInstance(Locale.US).getTime());

							// Update the suppression status on disk.
							ActiveShieldEventRoutines.UpdateSuppressStatus(
									mEvents.get(position).getEventId(), false, null);
						}

						// Send the new suppression status data to the server.
						ViolationService.SendViolationStatusForced(
								mContext, mEvents.get(position).getEventId());

						// Indicate that the card data set has changed, so the
						// card button text of this card can be changed also.
						notifyDataSetChanged();
					}
			);
			
			threatViewHolder.threatFeedback.setOnClickListener(
					v -> {
						// The feedback form takes over this card's current position; the rating is
						// reset so an earlier choice does not carry over.
						feedbackRowIndex = threatViewHolder.getAdapterPosition();
						rating = 0;
						mThreatAdapterCallback.feedbackStarted(feedbackRowIndex);
						// A full rebind is needed because getItemViewType now returns the feedback
						// layout for this position.
						notifyDataSetChanged();
					}
			);
			
			// Listener for the action button on threats
			threatViewHolder.mThreatAction.setOnClickListener(
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							// The policy is read again at click time, so a policy that changed
							// after the card was bound is still obeyed.
							Policy policy = Shield.getInstance().getPolicy();
							Threat threatPolicy = policy.getThreatPolicy(mEvents.get(position).getEventType());
							
							// Uninstall the package
							if(mEvents.get(position).getEventType() == EventType.APP_REPACKAGED
									|| mEvents.get(position).getEventType() == EventType.MALWARE
									|| mEvents.get(position).getEventType() == EventType.LEAKY_APP
									|| mEvents.get(position).getEventType() == EventType.EXCESSIVE_PERMISSION
									|| mEvents.get(position).getEventType() == EventType.APP_BLACK_LIST
									|| mEvents.get(position).getEventType() == EventType.MALICIOUS_IP
									|| mEvents.get(position).getEventType() == EventType.THIRD_PARTY_STORES
									|| mEvents.get(position).getEventType() == EventType.DEVICE_ACCESSIBILITY_OPTION)
							{
								// The uninstall dialog opens only when the event's first extra
								// data field is present and non-empty; the dialog itself is given
								// the package name.
								if(mEvents.get(position).getExtraDataOne() != null && !mEvents.get(position).getExtraDataOne().isEmpty())
								{
									if(mEvents.get(position).getEventType() == EventType.MALICIOUS_IP)
									{
										mThreatAdapterCallback.showUninstallDialog(mEvents.get(position).getPackageName());
									}
									else
									{
										mThreatAdapterCallback.showUninstallDialog(mEvents.get(position).getPackageName());
									}
								}
							}
							// Disconnect from the Wi-Fi network
							else if(mEvents.get(position).getEventType() == EventType.NETWORK_MITM
									|| mEvents.get(position).getEventType() == EventType.NETWORK_SSL_STRIPPING
									|| mEvents.get(position).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION
									|| mEvents.get(position).getEventType() == EventType.PINEAPPLE_WIFI
									|| mEvents.get(position).getEventType() == EventType.WIFI_CONNECTION
									|| mEvents.get(position).getEventType() == EventType.FAKE_CORPORATE_WIFI
									|| mEvents.get(position).getEventType() == EventType.ROUGE_WIFI
									|| mEvents.get(position).getEventType() == EventType.CAPTIVE_PORTAL
									|| mEvents.get(position).getEventType() == EventType.UNSECURE_WIFI)
							{
								// A policy action of DISCONNECT turns Wi-Fi off directly; any
								// other or missing action only opens the Wi-Fi settings dialog for
								// the user.
								if(threatPolicy.action != null && threatPolicy.action.equals(Threat.Action.DISCONNECT.toString()))
								{
									WiFiUtils.SwitchWiFi(mContext, false);
								}
								else
								{
									mThreatAdapterCallback.showWifiSettingsDialog();
								}
							}
							// Open the 'About Device' section in Settings.
							else if(mEvents.get(position).getEventType() == EventType.OUT_OF_DATE_OS
									|| mEvents.get(position).getEventType() == EventType.STAGE_FRIGHT)
							{
								mThreatAdapterCallback.openAboutDevice();
							}
							// Open the 'Dev Mod' section in Settings.
							else if(mEvents.get(position).getEventType() == EventType.DEV_MODE_ENABLED
									|| mEvents.get(position).getEventType() == EventType.USB_DEBUGGING_ENABLED)
							{
								mThreatAdapterCallback.openDevMod();
							}
							// Open the 'Device Administrators' section in Settings.
							else if(mEvents.get(position).getEventType() == EventType.DEVICE_ADMIN_LIST)
							{
								mThreatAdapterCallback.openDeviceAdministratorsSettings();
							}
							// Open the security settings.
							else if(mEvents.get(position).getEventType() == EventType.FAKE_SSL_CERTIFICATES
									|| mEvents.get(position).getEventType() == EventType.DEVICE_ENCRYPTED
									|| mEvents.get(position).getEventType() == EventType.SCREEN_PASS_CODE_NOT_PRESENT
									|| mEvents.get(position).getEventType() == EventType.SE_LINUX_SECURITY)
							{
								mThreatAdapterCallback.openSecuritySettings();
							}
							// Airplane Mode.
							else if(mEvents.get(position).getEventType() == EventType.PORT_SCANNING)
							{
								mThreatAdapterCallback.openAirplaneMode();
							}
							else if(mEvents.get(position).getEventType() == EventType.UNKNOWN_SOURCE_INSTALLATION)
							{
								// Below Android O, use the security settings
								if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
									mThreatAdapterCallback.openSecuritySettings();
								else
									mThreatAdapterCallback.openUnknownSourceInstallationSettings();
							}
						}
					}	
			);
		}
	}
	
	/**
	 * Before returning the size, this inserts a null placeholder at index 0 for the header row
	 * when analysis apps are set. Example: with apps set and events [A, B], the list becomes
	 * [null, A, B] and 3 is returned; later calls see the null at index 0 and add nothing more.
	 */
	@Override
	public int getItemCount()
	{
		if(mAnalysisApps != null)
		{
			// An empty list also gets the placeholder, so the header row can show even when there
			// are no threats.
			if(mEvents.isEmpty() || mEvents.get(0) != null)
			{
				mEvents.add(0, null);
			}
		}

		return mEvents.size();
	}
	
	/**
	 * The header check comes first, so when apps are set position 0 stays the header even if
	 * feedbackRowIndex is 0.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// The layout id doubles as the view type, which lets onCreateViewHolder inflate it without
		// a separate mapping.
		if(position == 0 && mAnalysisApps != null)
			return R.layout.collection_app_view;
		
		else if(feedbackRowIndex != -1 && feedbackRowIndex == position)
			return R.layout.feedback_layout_row;
		
		return R.layout.threat_card;
	}
}
