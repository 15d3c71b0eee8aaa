/*
 * Shows one user's profile screen and its actions. `init` reads the target jid from the "aim_user"
 * extra and picks a mode: self (2), friend (0) or stranger (1). It loads the matching `User`,
 * binds the views and wires the chat, call, add, remark and per-channel send buttons, then hands
 * off to `updateUserInfo`, which fills every section through the smaller `update*` helpers. Fresh
 * stranger data arrives through EventBus: `onEventAsync` fetches and saves the user, then posts
 * `UserInfoChangedEvent`, and the main-thread handler redraws when the names match. Security
 * changes and `onResume` refresh the call buttons, and the add and remark screens report back
 * through `onActivityResult`.
 */
package ak.im.ui.activity;

import ak.task.ControlTask;
import ak.common.AppConstants;
import ak.common.R;
import ak.group.event.ActivityFinishEvent;
import ak.group.event.ActivityOpenedEvent;
import ak.group.event.QueryUserInfoEvent;
import ak.group.event.UserDeleteEvent;
import ak.group.event.UserInfoChangedEvent;
import app.im.module.GroupUser;
import app.im.module.User;
import ak.im.modules.display_name.DisplayNameUtils;
import ak.im.modules.mimotalk.MimoTalkManager;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.AvatarManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.service.AKCoreService;
import ak.im.ui.adapter.LabelAdapter;
import ak.im.utils.ActivityUtils;
import ak.im.utils.CallTask;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Logger;
import ak.im.utils.StringUtils;
import ak.rx.BaseObserver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import com.asim.protobuf.Akeychat;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * Only one instance stays open, because each new one announces itself through
 * `ActivityOpenedEvent` and the others finish. A start with saved state finishes at once and skips
 * all setup and teardown.
 */
public class UserInfoActivity extends SwipeBackActivity {

	// 0: friend, 1: stranger, 2: me
	private int userMode = 0;

	/**
	 * The profile being shown. `onEventAsync` replaces it on a background thread while the UI
	 * methods read it on the main thread. Every method after the early return in `init` assumes it
	 * is non-null.
	 */
	User user = null;
	/**
	 * Target jid from the "aim_user" extra. Stranger lookups use only the part before '@', so
	 * "u1@host" becomes "u1".
	 */
	String jid = null;
	/**
	 * Group jid from "group_name_key". When it is set, `onEventAsync` also refreshes that group
	 * member's pinyin after a server fetch.
	 */
	private String groupName = null;
	protected ControlTask controlTask = null;
	protected boolean serviceFlag = false;
	/**
	 * Bound to `AKCoreService` at the end of `init` and unbound in `onDestroy`, but only when
	 * `serviceBound` is set and the start was normal.
	 */
	protected ServiceConnection serviceConnection = new UserServiceConnection(this);
	private boolean serviceBound = false;

	private LinearLayout friendOperLayout, serverLayout ;
	private View llView;
	private Button addUserBtn, chatBtn, videoCallBtn;
	private TextView titleText, signatureText, locationText, cellphoneText,serverText,jctAccountText;
	private LinearLayout labelContainer, addressLayout, userOrgLayout, labelLayout;
	private ImageView authIcon, sexIcon, modIcon, otherOptIcon;
	private RelativeLayout phoneLayout,emailLayout;
	private LinearLayout mimoTalkLayout;
	private LinearLayout asimIdLayout;
	private final int sourceType = 1;
	private RecyclerView labelRecycler;
	private LabelAdapter labelAdapter;
    private Button voipBtn, unstableBtn, unstableGrayBtn;

	boolean initDone = false;
	/**
	 * avatar ,nickname ,remark and others
	 */
	private View headView;
	private ImageView avatarImg;
	private TextView nicknameText,remarkText,userOrgText,emailText,wechatText,bdsIdText,thurayaIdText,whatsAppIdText;
	private LinearLayout remarkLayout;

	/**
	 * One observer shared by both unstable-call buttons. It is disposed before `init` builds a new
	 * one, because `onNewIntent` runs `init` again, and it is disposed again in `onDestroy`.
	 */
	private BaseObserver iconObserver;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new MainHandler(this);
	/**
	 * Registered in `onResume` for the video-call-status and voice-VPN actions, and unregistered
	 * in `onPause`. It therefore only receives while the screen is in the foreground.
	 */
	private BroadcastReceiver actionReceiver = new ActionReceiver(this);

	/**
	 * Starts a call to the shown user through a `CallTask` with mode argument 1. `user` must
	 * already be loaded.
	 */
	final void makeCall() {
		CallTask mCallTask = new CallTask(getIBaseActivity(), user, 1);
		mCallTask.makeCall();
	}

	/**
	 * Hides the server row when the user has no server id. Otherwise it looks the id up in app
	 * config and shows the server name, or "error status" when no config entry matches that id.
	 */
	private void updateServerInfo(){
		if (user == null||TextUtils.isEmpty(user.getServerId())) {
			serverLayout.setVisibility(View.GONE);
			return;
		}else{
			serverLayout.setVisibility(View.VISIBLE);
			Akeychat.ServerSyncResponse info = AppConfigManager.getInstance().getServerById(user.getServerId());
			if (info != null){
				serverText.setText(info.getName());
			}else{
				serverText.setText("error status");
			}
		}
	}

	/**
	 * In security mode, a non-assistant user gets the active unstable button when video is
	 * supported and the gray variant when it is not. The assistant instead loses the video button,
	 * and the VoIP button is shown for everyone. Outside security mode, all three video buttons
	 * are hidden and VoIP stays visible only for the assistant.
	 */
	private void updateSecurityButtons() {
		if (AKeyManager.isSecurity()) {
			if(!ActivityUtils.isAKeyAssistant(jid)) {
				if (isVideoCallSupported()) {
					unstableBtn.setVisibility(View.VISIBLE);
					unstableGrayBtn.setVisibility(View.GONE);
				} else {
					unstableBtn.setVisibility(View.GONE);
					unstableGrayBtn.setVisibility(View.VISIBLE);
				}
			} else {
				videoCallBtn.setVisibility(View.GONE);
			}
			voipBtn.setVisibility(View.VISIBLE);
		} else {
			unstableBtn.setVisibility(View.GONE);
			videoCallBtn.setVisibility(View.GONE);
			unstableGrayBtn.setVisibility(View.GONE);
            if (!ActivityUtils.isAKeyAssistant(jid)) {
                voipBtn.setVisibility(View.GONE);
            }else if(ActivityUtils.isAKeyAssistant(jid)){
				voipBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		jid = getIntent().getStringExtra("aim_user");
		// The title bar must be bound first. The mode branches below write `titleText`, and the
		// assistant and self check later hides `otherOptIcon`.
		initTitleBar();
		Logger.d
				("UserInfoActivity", "modify user key,jid:" + jid);
		// Self is checked before friendship, so your own jid always yields mode 2 even if the
		// friend check would also pass.
		if (UserManager.getInstance().checkIsMe(jid)) {
			userMode = 2;
		} else if (UserManager.getInstance().isMyFriend(jid, null)) {
			userMode = 0;
		} else {
			userMode = 1;
		}
		groupName = getIntent().getStringExtra("group_name_key");
		if (userMode == 0) {
			// The assistant's friend record is fetched by the fixed name "customerservice" rather
			// than by its jid.
			if(ActivityUtils.isAKeyAssistant(jid)) {
				user = UserManager.getInstance().getFriend("customerservice", null);
			} else {
				user = UserManager.getInstance().getFriend(jid, null);
			}
			titleText.setText(getString(R.string.friend_profile));
		} else if (userMode == 1) {
			user = UserManager.getInstance().getOneStrangerByName(jid.split("@")[0], true, null, false);
			titleText.setText(getString(R.string.users_info));
		} else if (userMode == 2) {
			titleText.setText(getString(R.string.users_info));
			user = UserManager.getInstance().getUserMe();
			if (user == null) {
				Logger.d("UserInfoActivity", "me mode, user is null .");
			}
		} else {
			Logger.i("UserInfoActivity", "other situation");
			user = UserManager.getInstance().getUserInfoByJid(jid, null);
		}
		// With no user in any mode the screen cannot render, so it finishes and returns before any
		// view is bound.
		if(user == null){
			Logger.w("UserInfoActivity", "null user finish activity");
			finish();
			return;
		}

		UserManager.getInstance().doQueryJctUser(user.getName());
		Logger.d("UserInfoActivity", "user:" + user.toString() + ", mode: " + userMode);
		avatarImg = (ImageView) findViewById(R.id.user_avatar_img);
		remarkText = (TextView)findViewById(R.id.nickname_remark_txt);

		headView = findViewById(R.id.fl_head);
		nicknameText = (TextView)findViewById(R.id.user_nickname_txt);
		sexIcon = (ImageView)findViewById(R.id.sex_icon);
        modIcon = (ImageView) findViewById(R.id.mod_icon);
		signatureText=(TextView) findViewById(R.id.tv_signature);
		locationText = (TextView) findViewById(R.id.user_location_txt);
		cellphoneText = (TextView) findViewById(R.id.user_cellphone_txt);
		authIcon = (ImageView)findViewById(R.id.iv_auth);
		remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		phoneLayout = (RelativeLayout) findViewById(R.id.ll_phone);
		userOrgLayout = (LinearLayout) findViewById(R.id.ll_user_org);
		serverLayout = (LinearLayout) findViewById(R.id.userServerLayout);
		serverText = (TextView) findViewById(R.id.userServerTV);
		labelContainer = (LinearLayout) findViewById(R.id.ll_label_layout);
        asimIdLayout = (LinearLayout) findViewById(R.id.layout_asimid);
		emailLayout = (RelativeLayout) findViewById(R.id.ll_email_address);
		mimoTalkLayout = (LinearLayout) findViewById(R.id.ll_mimotalk);
        unstableGrayBtn = (Button) findViewById(R.id.btn_unstable_gray);
        // Tapping the phone number opens the call/SMS popup only when the user allows their number
        // to be shown. Otherwise the tap does nothing.
        cellphoneText.setOnClickListener(v -> {
			if(user.isShowPhoneNumber()) {
				popupWindow();
			}
		});
		jctAccountText = (TextView) findViewById(R.id.tvJctAccount);
		// Other ordinary users show the account and unit rows instead of the address row. Self and
		// the assistant show only the address row.
		if (!ActivityUtils.isAKeyAssistant(jid) && !UserManager.getInstance().checkIsMe(jid)) {
		    findViewById(R.id.jctAccountLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.jctUnitLayout).setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        } else {
		    addressLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.jctAccountLayout).setVisibility(View.GONE);
            findViewById(R.id.jctUnitLayout).setVisibility(View.GONE);
        }
        friendOperLayout = (LinearLayout) findViewById(R.id.friend_oper_layout);
		addUserBtn = ((Button) findViewById(R.id.adduser_btn));
		chatBtn = ((Button) findViewById(R.id.btn_chat));
        videoCallBtn = (Button) findViewById(R.id.btn_video_call);
		llView = findViewById(R.id.ll_view);
        unstableBtn = (Button) findViewById(R.id.btn_unstable);
        voipBtn = (Button)findViewById(R.id.btn_voip);
		userOrgLayout = (LinearLayout) findViewById(R.id.ll_user_org);
		userOrgText = (TextView)findViewById(R.id.user_org_txt);
		emailText = (TextView) findViewById(R.id.user_email_address);
		wechatText = (TextView) findViewById(R.id.user_wechat_txt);
		bdsIdText = (TextView)findViewById(R.id.user_bds_id);
		thurayaIdText = (TextView) findViewById(R.id.user_thuraya_id);
		whatsAppIdText =(TextView) findViewById(R.id.user_whatsapp_id);
		// Must run before the assistant and self check below, which hides `labelLayout`, and
		// before `updateLabels` fills the adapter.
		initLabels();

		if (user == null) {
			if (userMode == 0) {
				user = UserManager.getInstance().getFriend(jid, null);
			} else if (userMode == 1) {
				user = UserManager.getInstance().getOneStrangerByName(jid.split("@")[0], true, null, false);
				if (getIntent().getBooleanExtra("query_his_info", true)) {
					EventBus.getDefault().post(new QueryUserInfoEvent(jid));
				}
			} else if (userMode == 2) {
				user = UserManager.getInstance().getUserMe();
				if (user == null) {
					Logger.d("UserInfoActivity", "me mode, user is null .");
				}
			} else {
				Logger.i("UserInfoActivity", "other situation");
				user = UserManager.getInstance().getUserInfoByJid(jid, null);
			}
		}

		// Self and the assistant get a reduced profile: no more-options icon, org, labels or
		// mimoTalk row. The assistant also loses the email row.
		if(ActivityUtils.isAKeyAssistant(jid) || UserManager.getInstance().isUserMebyJID(jid)) {
			Logger.i("UserInfoActivity", "is CustomerService jid!");
			otherOptIcon.setVisibility(View.GONE);
			userOrgLayout.setVisibility(View.GONE);
			labelLayout.setVisibility(View.GONE);
			mimoTalkLayout.setVisibility(View.GONE);
			if(ActivityUtils.isAKeyAssistant(jid)) {
				emailLayout.setVisibility(View.GONE);
			}
		}

		if(user != null) {
			if (StringUtils.isEmptyString(user.getAkeyId())) {
				jctAccountText.setText(R.string.item_info_not_set);
			} else {
				jctAccountText.setText(user.getAkeyId());
			}
		}

		chatBtn.setOnClickListener(v -> startChat(jid));

		// The video-call click handler is attached only when both VoIP server flags are true.
		// Otherwise both video buttons are hidden, and the gray placeholder is shown unless the
		// user is the assistant.
		if (isVideoCallSupported()) {
			videoCallBtn.setOnClickListener((v -> ActivityUtils.prepareAVCall(UserInfoActivity.this, user.getName(), true, true)));
		} else {
			videoCallBtn.setVisibility(View.GONE);
			unstableBtn.setVisibility(View.GONE);
			if (!ActivityUtils.isAKeyAssistant(user.getName()))
                unstableGrayBtn.setVisibility(View.VISIBLE);
		}

		if (iconObserver != null) {
			iconObserver.dispose();
		}
		iconObserver = new IconClickObserver(this);
		// `throttleFirst(500 ms)` passes the first tap and drops any further taps within the next
		// half second, which keeps double taps from starting two calls.
		RxView.clicks(unstableBtn)
				.throttleFirst(500, TimeUnit.MILLISECONDS)
				.subscribe(iconObserver);
		RxView.clicks(unstableGrayBtn)
				.throttleFirst(500, TimeUnit.MILLISECONDS)
				.subscribe(iconObserver);
		voipBtn.setOnClickListener(new VoipClickListener(this));
		View ivSendWechat = findViewById(R.id.ivSendWechat);
		// Each send-icon subscription is tied to the activity lifecycle through `bindAutoDispose`,
		// and each passes the jid on to `MimoTalkManager`. All six icons are set to GONE right
		// after wiring.
		RxView.clicks(ivSendWechat).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendWeChatMessage(jid, getIBaseActivity())
		);
		View ivSendBD = findViewById(R.id.ivSendBD);
		RxView.clicks(ivSendBD).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendBDMessage(jid, getIBaseActivity())
		);
		View ivSendThuraya = findViewById(R.id.ivSendThuraya);
		RxView.clicks(ivSendThuraya).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendThurayaMessage(jid, getIBaseActivity())
		);
		View ivSendWhatsApp = findViewById(R.id.ivSendWhatsapp);
		RxView.clicks(ivSendWhatsApp).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendWhatsAppMessage(jid, getIBaseActivity())
		);
		View ivSendSMS = findViewById(R.id.ivSendPhone);
		RxView.clicks(ivSendSMS).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendSMSMessage(jid, getIBaseActivity())
		);
		View ivSendEmail = findViewById(R.id.ivSendEmail);
		RxView.clicks(ivSendEmail).throttleFirst(500, TimeUnit.MILLISECONDS).as(bindAutoDispose()).subscribe(
				o -> MimoTalkManager.obtainInstance().prepareSendEmailMessage(jid, getIBaseActivity())
		);
		ivSendWechat.setVisibility(View.GONE);
		ivSendBD.setVisibility(View.GONE);
		ivSendThuraya.setVisibility(View.GONE);
		ivSendWhatsApp.setVisibility(View.GONE);
		ivSendSMS.setVisibility(View.GONE);
		ivSendEmail.setVisibility(View.GONE);
		// Strangers and self cannot be chatted with from here, so the chat button and its divider
		// are hidden.
		if (userMode == 1
				|| userMode == 2) {
			chatBtn.setVisibility(View.GONE);
			llView.setVisibility(View.GONE);
		}
		addUserBtn.setOnClickListener(new AddClickListener(this));
		avatarImg.setOnClickListener(new AvatarClickListener(this));
		remarkLayout.setOnClickListener(new RemarkClickListener(this));

		if (user == null) {
			mHandler.post(() -> {
				if (jid == null || !jid.contains("customerservice")) {
					String serverId = AppConfigManager.getInstance().getServerIdByJid(jid);
					String userName = UserManager.getNameByStrJid(jid);
					user = UserManager.getInstance().getUserByName(userName, true,
							serverId);
				}
				mHandler.sendEmptyMessage(1);
			});
		} else {
			updateUserInfo();
		}
		// The explicit package keeps this bind inside the app. `serviceBound` records the bind so
		// that `onDestroy` unbinds it.
		Intent intent = new Intent();
		intent.setClass(context, AKCoreService.class);
		intent.setPackage(getPackageName());
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		serviceBound = true;

	}

	/**
	 * Called from `onResume` and from the security-change listener, so button visibility follows
	 * the current security state.
	 */
	private void refreshSecurityState() {
		modIcon.setVisibility(View.GONE);
		updateSecurityButtons();
	}

	/**
	 * Builds "phone (contact name)", for example "123 (Bob)", and leaves out the suffix when there
	 * is no contact name. Self always sees the number. Other users show it only when
	 * `isShowPhoneNumber` is true and otherwise show the not-set text.
	 */
	private void updatePhoneText() {
		String phoneInfo = "";
		if (user != null) {
			phoneInfo = user.getPhone();
			if (user.getContactName() != null) {
				phoneInfo += " (" + user.getContactName() + ")";
			}
		}
		if (userMode == 2) {
			cellphoneText.setText(phoneInfo);
		} else {
			if (user != null && user.isShowPhoneNumber()) {
				cellphoneText.setText(phoneInfo);
			} else {
				cellphoneText.setText(getResources().getString(R.string.item_info_not_set));
			}
		}
	}

	/**
	 * A set remark is shown in dark text with the edit arrow hidden. An empty remark shows gray
	 * placeholder text with the arrow, which prompts the user to set one.
	 */
	private void updateRemark() {
		if (user != null) {
			ImageView ivArrow = (ImageView) findViewById(R.id.iv_remark_arrow);
			//设置备注
			if (!StringUtils.isEmptyString(user.getRemarkNickName())) {
				remarkText.setText(user.getRemarkNickName());
				remarkText.setTextColor(ContextCompat.getColor(this, R.color.black_33));
				ivArrow.setVisibility(View.GONE);
			} else {
				remarkText.setText(getResources().getText(R.string.unset_nickname_remark));
				remarkText.setTextColor(ContextCompat.getColor(this, R.color.gray_99));
				ivArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requires a non-null `user`. Each of the four ids falls back to the not-set text when it is
	 * empty.
	 */
	private void updateOtherIds() {
		if (StringUtils.isEmptyString(user.getWeChatNick())) {
			wechatText.setText(R.string.item_info_not_set);
		} else {
			wechatText.setText(user.getWeChatNick());
		}
		if (StringUtils.isEmptyString(user.getBdsId())) {
			bdsIdText.setText(R.string.item_info_not_set);
		} else {
			bdsIdText.setText(user.getBdsId());
		}
		if (StringUtils.isEmptyString(user.getThurayaId())) {
			thurayaIdText.setText(R.string.item_info_not_set);
		} else {
			thurayaIdText.setText(user.getThurayaId());
		}
		if (StringUtils.isEmptyString(user.getWhatsAppId())) {
			whatsAppIdText.setText(R.string.item_info_not_set);
		} else {
			whatsAppIdText.setText(user.getWhatsAppId());
		}
	}

	/**
	 * Opens a full-window dialog with call, SMS and cancel buttons. Each button dismisses the
	 * dialog first, and tapping the background also dismisses it.
	 */
	private void popupWindow(){
		View contentView = getLayoutInflater().inflate(R.layout.popup_user_info, null);
		Button btnCall = (Button) contentView.findViewById(R.id.btn_call);
		Button btnSendSMS = (Button) contentView.findViewById(R.id.btn_send_sms);
		btnCall.setOnClickListener(v -> {
			getIBaseActivity().dismissFullWindowDialog();
			ActivityUtils.startCallPhone(getIBaseActivity(), user.getPhone());
		});

		contentView.setOnClickListener(v -> {
			getIBaseActivity().dismissFullWindowDialog();
		});

		btnSendSMS.setOnClickListener(v -> {
			getIBaseActivity().dismissFullWindowDialog();
			ActivityUtils.startSendSMS(this, user.getPhone(), null);
		});

		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		//退出按钮
		btnCancel.setOnClickListener(v -> {
			getIBaseActivity().dismissFullWindowDialog();
		});
		getIBaseActivity().showFullWindowDialog(contentView);
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 50:
			if (resultCode == RESULT_OK) {
				String tips = intent.getStringExtra("ver_tips_key");
				// An empty tips string is turned into null, so "" and a missing extra are handled
				// the same way.
				addUserWithTips((tips==null||tips.length()==0)?null:tips, true);
				EventBus.getDefault().post(new ActivityFinishEvent());
				finish();
				break;
			}
			break;
		case 51:
			if (resultCode == RESULT_OK) {
				String tips = intent.getStringExtra("ver_tips_key");
				Logger.i("UserInfoActivity", "presence tips :" + tips);

				addUserWithTips((tips==null||tips.length()==0)?null:tips, false);
				EventBus.getDefault().post(new ActivityFinishEvent());
				finish();
				break;
			}
			break;
		case 8:
				if (resultCode == RESULT_OK) {
					String nickAndRemark = intent.getStringExtra("nicknameremark");
					// A null or empty remark becomes "" so that `equals` below cannot fail on
					// null. Clearing a remark then compares "" with the stored value.
					if (StringUtils.empty(nickAndRemark)) {
						nickAndRemark = "";
					}
					// The update task runs only when the remark actually changed, and it receives
					// the same string for both of its text arguments.
					if(!nickAndRemark.equals(user.getRemarkNickName())) {
						new RemarkUpdateTask(this, context, user.getJID(), nickAndRemark, nickAndRemark).execute();
					}
				}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before `super.onCreate` and `setContentView`, or the
		// request has no effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getIBaseActivity().requestFullScreenAndLayoutStable(false);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Logger.d("UserInfoActivity", "savedInstanceState!=null");
			// A recreated instance, for example after process death, closes without inflating or
			// registering. The flag makes `onDestroy` skip the matching teardown.
			mAbnormalStart = true;
			finish();
		} else {
			mAbnormalStart = false;
			setContentView(R.layout.activity_user_info);
			EventBusHelper.register(this);
			// Sent after registering, so this instance also receives its own event but ignores it
			// in `onEventMainThread(ActivityOpenedEvent)`.
			EventBusHelper.sendEvent(new ActivityOpenedEvent(this));
			init();
			getIBaseActivity().registerSecurityChangedListener(() -> refreshSecurityState());
		}
	}

	@Override
	public void onDestroy() {
		// Teardown mirrors a normal `onCreate`. An abnormal start never registered with EventBus
		// or bound the service, so both steps are skipped for it.
		if (!mAbnormalStart) {
			EventBus.getDefault().unregister(this);
		}
		if (!mAbnormalStart && serviceBound) {
			iconObserver.dispose();
			this.unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	/**
	 * Runs off the main thread, following EventBus's `onEventAsync` convention. It fetches the
	 * stranger from the server by the part before '@' and leaves everything unchanged when the
	 * fetch returns null. Otherwise it saves the user to the database, replaces `user` and posts
	 * `UserInfoChangedEvent` so the main thread redraws.
	 */
	public void onEventAsync(QueryUserInfoEvent info) {
		User u = UserManager.getInstance().getOneStrangerFormServer(info.jid.split("@")[0], null);
		if (u == null) {
			Logger.w("UserInfoActivity", "user info doesn't change.");
			return;
		}
		UserManager.getInstance().saveStrangerIntoDB(u);
		user = u;
		if(groupName != null) {
			// Refreshes the pinyin of the group member's display name. A missing group or member
			// throws, and the catch only prints the error, so the event is still posted.
			try {
				GroupUser guser = GroupManager.getInstance().getGroupBySimpleName(groupName.split("@")[0]).getMemberByJID(jid);
				String name = guser.getDisplayName();
				guser.updatePinYin(name);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		EventBus.getDefault().post(new UserInfoChangedEvent(false, user));
	}

	public void onEventMainThread(final UserInfoChangedEvent info) {
		// Redraws only when the changed user has the same name as the shown one, which ignores
		// changes to other users.
		if (user != null && info.user != null && info.user.getName().equals(user.getName())) {
			updateUserInfo();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent before `init` runs, because `init` reads its extras through
		// `getIntent()`.
		setIntent(intent);
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in `onResume`.
		unregisterReceiver(actionReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.VIDEO_CALL_STATUS_ACTION);
		filter.addAction(AppConstants.VOICE_VPN_ACTION);
		// Registered on every resume, and `refreshSecurityState` runs too, so a state change made
		// while the screen was paused still shows.
		registerReceiver(actionReceiver, filter);
		refreshSecurityState();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initLabels() {
		labelLayout = (LinearLayout) findViewById(R.id.ll_label_layout);
		labelRecycler = (RecyclerView) findViewById(R.id.rv_labels);
		FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
		// `WRAP` lets the label chips flow onto further lines instead of staying in one row.
		flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
		labelRecycler.setLayoutManager(flexboxLayoutManager);
		labelAdapter = new LabelAdapter(this, false);
		labelRecycler.setAdapter(labelAdapter);
	}

	private void initTitleBar() {
		doNotRefreshTitle = true;
		// Tapping the back icon or the title closes the screen. The more-options icon opens
		// `MoreUserInfoActivity` for the same jid.
		findViewById(R.id.iv_back_translucent).setOnClickListener(v -> finish());
		titleText = (TextView) findViewById(R.id.tv_title_main_translucent);
		titleText.setOnClickListener((v -> finish()));
		otherOptIcon = (ImageView) findViewById(R.id.iv_other_opt_translucent);
		otherOptIcon.setOnClickListener(v -> {
			Intent intent = new Intent();
			intent.putExtra("aim_user", jid);
			intent.setClass(this, MoreUserInfoActivity.class);
			startActivity(intent);
		});
	}


    private boolean isVideoCallSupported() {
		// Both VoIP flags must be true. If either is false, the video-call buttons stay hidden or
		// gray.
		return VoIpManager.getInstance().isSupportVideoMcu() && VoIpManager.getInstance().isThreeTeeVideoServer();
	}

	public void onEventMainThread(ActivityOpenedEvent event) {
		// Every other open profile screen finishes when a new one opens, so only the newest stays
		// alive.
		if(event.getActivity() != this) {
			finish();
		}
	}

	private void updateLabels() {
		if (user == null) {
			Logger.e("UserInfoActivity", "user label is not set mUser == null");
			return;
		}
		TextView tvUnset = (TextView) findViewById(R.id.tv_labels_unset);
		// A null label list and an empty one both show the not-set text and hide the recycler
		// view.
		if (user.getLabelArray() == null) {
			labelRecycler.setVisibility(View.GONE);
			tvUnset.setVisibility(View.VISIBLE);
			Logger.w("UserInfoActivity", "mUser.getLabelArray() == null ");
			return;
		}

		if (!user.getLabelArray().isEmpty()) {
			labelRecycler.setVisibility(View.VISIBLE);
			tvUnset.setVisibility(View.GONE);
			// `addData` is given the whole label list each time this runs.
			labelAdapter.addData(user.getLabelArray());
		} else {
			labelRecycler.setVisibility(View.GONE);
			tvUnset.setVisibility(View.VISIBLE);
		}
	}

	protected void updateUserInfo() {
		Drawable male = getResources().getDrawable(R.drawable.ic_male_white);
		male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
		Drawable female = getResources().getDrawable(R.drawable.ic_female_white);
		female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());

		// A null nickname hides the view, while an empty one keeps it visible with blank text.
		if (user == null || user.getNickName() == null) {
			nicknameText.setVisibility(View.GONE);
		} else {
			if (!StringUtils.isEmptyString(user.getNickName())) {
				nicknameText.setText(user.getNickName());
				// Selecting the view lets a marquee ellipsis scroll the text, if the layout
				// enables one.
				nicknameText.setSelected(true);
			} else {
				nicknameText.setText("");
			}
		}

		View jctUserTypeLayout = findViewById(R.id.jctUserTypeLayout);
		if (!ActivityUtils.isAKeyAssistant(jid)&&!UserManager.getInstance().checkIsMe(jid)) {
			jctUserTypeLayout.setVisibility(View.VISIBLE);
		} else {
			jctUserTypeLayout.setVisibility(View.GONE);
		}
		// auth text by member type; type 20 also depends on the audit state
		int authTextRes;
		switch (user.getMemberType()) {
			case 20:
				authTextRes = user.getAuditState() == 30 ? R.string.enterprise_auth_user : R.string.not_auth_user;
				break;
			case 30:
				authTextRes = R.string.army2_auth_user;
				break;
			case 40:
				authTextRes = R.string.army_auth_user;
				break;
			case 50:
				authTextRes = R.string.expert_user;
				break;
			case 60:
				authTextRes = R.string.special_user;
				break;
			case 120:
				authTextRes = R.string.army2_auth_user;
				break;
			default:
				authTextRes = R.string.person_auth_user;
				break;
		}

		ImageView authImg = ((ImageView) findViewById(R.id.ivUserAuth));
		// Type 20 shows the verified icon only when the audit state is 30 and the unverified icon
		// otherwise. Every other type shows the verified icon.
		if (user.getMemberType() == 20) {
			if (user.getAuditState() == 30) {
				authImg.setImageResource(R.drawable.ic_jct_had_auth);
			} else {
				authImg.setImageResource(R.drawable.ic_jct_not_auth);
			}
		} else {
			authImg.setImageResource(R.drawable.ic_jct_had_auth);
		}
		TextView authView = ((TextView) findViewById(R.id.tvAuth));
		authView.setText(authTextRes);

		String server = AppConfigManager.getInstance().getServerIdByJid(jid);

		if (user == null) {
			if (userMode == 0) {
				user = UserManager.getInstance().getFriend(jid, server);
			} else if (userMode == 1) {
				user = UserManager.getInstance().getOneStrangerByName(jid.split("@")[0], true, server, false);
				if (getIntent().getBooleanExtra("query_his_info", true)) {
					EventBusHelper.sendEvent(new QueryUserInfoEvent(jid));
				}
			} else if (userMode == 2) {
				user = UserManager.getInstance().getUserMe();
				if (user == null) {
					Logger.d("UserInfoActivity", "me mode, user is null .");
				}
			} else {
				Logger.i("UserInfoActivity", "other situation");
				user = UserManager.getInstance().getUserInfoByJid(jid, server);
			}
		}

		if (user != null) {
			if (StringUtils.isEmptyString(user.getRemark())) {
				signatureText.setText(R.string.remark_not_set);
			} else {
				signatureText.setText(user.getRemark());
			}
			if (StringUtils.isEmptyString(user.getRegion())) {
				locationText.setText(R.string.item_info_not_set);
			} else {
				locationText.setText(user.getRegion());
			}

			//设置界别和职务
			if (StringUtils.isEmptyString(DisplayNameUtils.getDetailOrgNameWithGroupDuty(user))) {
				userOrgText.setText(getResources().getText(R.string.item_info_not_set));
			} else {
				userOrgText.setText(DisplayNameUtils.getDetailOrgNameWithGroupDuty(user));
				userOrgText.setSelected(true);
			}

			//设置email
			String email = user.getJctEmail();
			if (TextUtils.isEmpty(email)) {
				email = user.getEmailAddress();
			}
			if (StringUtils.isEmptyString(email)) {
				emailText.setText(R.string.item_info_not_set);
			} else {
				emailText.setText(email);
			}
			//隐藏头部
			LinearLayout infoTopLayout = (LinearLayout) findViewById(R.id.ll_info_top);
			infoTopLayout.setVisibility(View.GONE);
			// Other ordinary users hide the sex and mod icons and show their unit name. Self and
			// the assistant keep the icons visible.
			if (!ActivityUtils.isAKeyAssistant(jid) && !UserManager.getInstance().checkIsMe(jid)) {
				sexIcon.setVisibility(View.GONE);
                modIcon.setVisibility(View.GONE);
				TextView unitName = (TextView) findViewById(R.id.tvJctUnitName);
				unitName.setText(user.getDisplayLargeUnitName());
			} else {
				sexIcon.setVisibility(View.VISIBLE);
                modIcon.setVisibility(View.VISIBLE);
			}

			//设置微讯或微信ID、邦定身份ID等信息
			updateOtherIds();
		}

		//设置手机号码
		updatePhoneText();
		//设置备注
		updateRemark();
		//加载用户头像
		updateAvatar(user);
		//设置标签
		updateLabels();

		// Friend layout: the chat, call and remark controls are shown and the add button is
		// hidden. When the friend is the assistant or self, the VoIP button text changes to the
		// wheel_im string and the remark, more-options, id and top rows are hidden.
		if (userMode == 0) {
			voipBtn.setText(getString(R.string.voice_call));
			friendOperLayout.setVisibility(View.VISIBLE);
            unstableBtn.setVisibility(View.VISIBLE);//默认打开
            addUserBtn.setVisibility(View.GONE);
			remarkLayout.setVisibility(View.VISIBLE);
			otherOptIcon.setVisibility(View.VISIBLE);
			jctAccountText.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.GONE);
			if (!ActivityUtils.isAKeyAssistant(jid) && !UserManager.getInstance().checkIsMe(jid)) {
                remarkLayout.setVisibility(View.VISIBLE);//可以显示昵称备注设置
                findViewById(R.id.rl_bottom).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			} else {
				phoneLayout.setVisibility(View.GONE);
                unstableBtn.setVisibility(View.GONE);
                voipBtn.setText(getString(R.string.wheel_im));
				asimIdLayout.setVisibility(View.GONE);
				remarkLayout.setVisibility(View.GONE);
				otherOptIcon.setVisibility(View.GONE);
				LinearLayout infoTopLayouts = (LinearLayout) findViewById(R.id.ll_info_top);
				infoTopLayouts.setVisibility(View.GONE);

                TextView address = (TextView) findViewById(R.id.tv_hint_address);
				address.setText(getString(R.string.address));
			}
			} else {
			// Non-friend layout: strangers also lose the label section. Self hides the add button.
			// A stranger shows it, labelled as chat when auto-add is allowed and as add otherwise.
			if (userMode == 1) {
				labelLayout.setVisibility(View.GONE);//陌生人不显示标签
			}
			friendOperLayout.setVisibility(View.GONE);
            unstableBtn.setVisibility(View.GONE);
            if (user != null && UserManager.getInstance().checkIsMe(jid)) {
				addUserBtn.setVisibility(View.GONE);
			} else {
                if (user.getAkeyId() == null)
                    asimIdLayout.setVisibility(View.GONE);
				phoneLayout.setVisibility(View.GONE);
				sexIcon.setVisibility(View.GONE);
                addUserBtn.setVisibility(View.VISIBLE);//陌生人显示添加按钮
                if (AppConfigManager.getInstance().isAllowAutoAddFriend()) {
                    addUserBtn.setText(getString(R.string.chat_btn));
			} else {
                    addUserBtn.setText(getString(R.string.adduser_btn));
			}
			}
			otherOptIcon.setVisibility(View.GONE);
			remarkLayout.setVisibility(View.GONE);
		}

		// Runs last, after all mode-specific visibility changes, so the server row is set from the
		// final `user`.
		updateServerInfo();
	}

	public void onEventMainThread(UserDeleteEvent event) {
		User user = event.user;
		// Ignores a delete event when either user is missing. Otherwise the screen closes only if
		// the deleted user has the same name as the shown one.
		if (user == null || this.user == null) {
			return;
		}
		if (user.getName().equals(this.user.getName())) {
			finish();
		}
	}

	private void addUserWithTips(String tips, boolean interactive) {
		try {
			Logger.i("UserInfoActivity", "adduser tips:" + tips);
			// Sends the request with the jid, display name and tips, which may be null. Any
			// exception is caught and shown as a failure toast.
			UserManager.getInstance().createSubscriber(jid, user.getDisplayName(), tips);
			getIBaseActivity().showToast(getResources().getString(R.string.add_new_user));
		} catch (Exception e) {
			e.printStackTrace();
			getIBaseActivity().showToast(getResources().getString(R.string.add_new_user_failure));
		}
	}

	protected void startChat(String toJid) {
		// Opens a single chat only for friends. Any other jid is just logged and nothing opens.
		if (UserManager.getInstance().isMyFriend(toJid, null)) {
			ActivityUtils.startChatActivity(this, toJid, null, "single", null);
		} else {
			Logger.w("UserInfoActivity", "create chat with unknow name " + toJid);
		}
	}

	private void updateAvatar(User u) {
		// Hands the avatar loading off to `AvatarManager` for the given user and image view.
		AvatarManager.getInstance().displayUserAvatar(u, avatarImg);
	}
}
